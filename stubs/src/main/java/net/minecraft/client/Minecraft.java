// Stand-in del cliente de Minecraft 1.21.1: solo el mundo, el jugador y la fuente en uso.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** El mundo del cliente; null fuera de una partida. */
    public volatile Level level;
    public volatile LocalPlayer player;
    public final Font font = new Font();

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}
