// Stand-in del cargador de FML (NeoForge): aqui el juego corre siempre como cliente.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLLoader {
    private FMLLoader() {}

    public static Dist getDist() {
        return Dist.CLIENT;
    }
}
