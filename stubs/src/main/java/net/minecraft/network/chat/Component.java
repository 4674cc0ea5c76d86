// Stand-in de Component (Minecraft 1.21.1): un texto del juego.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static Component literal(String text) {
        return () -> text;
    }
}
