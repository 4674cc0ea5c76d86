// Stand-in de GuiGraphics (renderer de Minecraft 1.21.1): no dibuja; imprime y guarda cada orden
// que recibe, para poder leer el overlay.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {
    /** Las ordenes recibidas, en orden. */
    public final List<String> drawn = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        print(String.format("fill (%d,%d)-(%d,%d) #%08X", x1, y1, x2, y2, argb));
    }

    public void drawString(Font font, String text, int x, int y, int argb) {
        print(String.format("text (%d,%d) #%08X %s", x, y, argb, text));
    }

    private void print(String line) {
        drawn.add(line);
        System.out.println("[GUI] " + line);
    }
}
