// Stand-in de Font (Minecraft 1.21.1): fuente monoespaciada de 6 px por caracter y 9 px de alto.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }
}
