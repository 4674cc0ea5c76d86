// Stand-in de ResourceKey (Minecraft 1.21.1): la clave de un valor en un registro del juego.
package net.minecraft.resources;

public final class ResourceKey<T> {
    private final ResourceLocation location;

    public ResourceKey(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation location() {
        return location;
    }
}
