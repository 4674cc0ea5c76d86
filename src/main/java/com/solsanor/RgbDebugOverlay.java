package com.solsanor;

import java.util.LinkedList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Overlay de debug. Muestra en pantalla las ultimas entradas registradas con
 * add() (fuente, color y posicion), para diagnosticar que actualiza el Chroma Link.
 *
 * Solo se dibuja si esta activado; se alterna con la tecla F9.
 */
public final class RgbDebugOverlay {

    /** Tecla para mostrar/ocultar el overlay. */
    public static final KeyMapping KEY_DEBUG = new KeyMapping(
            "key.solsanor.debug", GLFW.GLFW_KEY_F9, "key.categories.solsanor");

    /** Si el overlay se dibuja. */
    private static boolean enabled = false;

    /** Una entrada del log: cuando, que color, por que fuente y donde. */
    public static final class Entry {
        public final long timeMs;
        public final String tag;
        public final int r;
        public final int g;
        public final int b;
        public final int x;
        public final int y;
        public final int z;
        public final boolean evento;

        Entry(long timeMs, String tag, int r, int g, int b, int x, int y, int z, boolean evento) {
            this.timeMs = timeMs;
            this.tag = tag;
            this.r = r;
            this.g = g;
            this.b = b;
            this.x = x;
            this.y = y;
            this.z = z;
            this.evento = evento;
        }
    }

    /**
     * Newest entries go first. The list is capped at MAX by trimming from the tail.
     */
    private static final LinkedList<Entry> log = new LinkedList<>();
    private static final int MAX = 10;

    private RgbDebugOverlay() {}

    public static void registerKeyBindings(RegisterKeyMappingsEvent event) {
        event.register(KEY_DEBUG);
    }

    /** Toggle de F9. */
    public static void handleTick() {
        if (KEY_DEBUG.consumeClick()) {
            // consumeClick() takes one queued press per call, so each press flips the state once.
            enabled = !enabled;
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** Registra una fuente que acaba de pintar. */
    public static void add(String tag, int r, int g, int b, int x, int y, int z, boolean evento) {
        log.addFirst(new Entry(System.currentTimeMillis(), tag, r, g, b, x, y, z, evento));
        while (log.size() > MAX) log.removeLast();
    }

    public static void render(RenderGuiEvent.Post event) {
        if (!enabled) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;

        GuiGraphics g = event.getGuiGraphics();
        Font font = mc.font;

        // Log rows are 3 px taller than the font; the header and "AHORA" rows use lineHeight + 2.
        int lineH = font.lineHeight + 3;
        int pad = 7;

        // calcular el ancho necesario del panel.
        String header = "RGB MOD DEBUG   [F9 = apagar]";
        int w = font.width(header);
        // Las filas empiezan 10 px tras el swatch, y la mas reciente lleva ademas "AHORA: ".
        for (Entry e : log) {
            w = Math.max(w, font.width(formatEntry(e)) + 10);
        }
        if (!log.isEmpty()) w = Math.max(w, font.width("AHORA: " + formatEntry(log.getFirst())) + 10);

        // The rows below are drawn from this copy; the width above was measured on the live list.
        List<Entry> view = List.copyOf(log);
        int panelW = w + pad * 2;
        int header1Line = font.lineHeight + 2;
        int bodyLines = view.isEmpty() ? 0 : 1;
        // linea extra del headline AHORA si hay entradas
        int panelH = pad * 2 + header1Line + (bodyLines * (font.lineHeight + 2)) + (view.size() * lineH) + 8;
        int leftPos = 6;
        int topPos = 6;

        g.fill(leftPos, topPos, leftPos + panelW, topPos + panelH, 0xC0000000);
        int curY = topPos + pad - 3;
        g.drawString(font, header, leftPos + pad, curY, 0xFF8AD2FF);
        curY += font.lineHeight + 2;
        // 1) Renglon "AHORA" con el swatch del color de la entrada mas reciente.
        if (!view.isEmpty()) {
            Entry latest = view.get(0);
            g.fill(leftPos + pad, curY + 2, leftPos + pad + 6, curY + font.lineHeight - 2, argb(latest));
            g.drawString(font, "AHORA: " + formatEntry(latest), leftPos + pad + 10, curY, 0xFFFFFFFF);
            curY += font.lineHeight + 2;
        }

        // 2) cola completa del log (los mas recientes arriba).
        for (Entry e : view) {
            g.fill(leftPos + pad, curY + 2, leftPos + pad + 6, curY + font.lineHeight - 2, argb(e));
            g.drawString(font, formatEntry(e), leftPos + pad + 10, curY, 0xFFE0E0E0);
            curY += lineH;
        }
    }

    private static int argb(Entry e) {
        // The screen uses ARGB with red in the high bits, the opposite of the SDK's BGR order. For
        // example, (255, 0, 0) gives 0xFFFF0000.
        return 0xFF000000 | (e.r << 16) | (e.g << 8) | e.b;
    }

    private static String formatEntry(Entry e) {
        // Whole seconds, truncated. The value is recomputed every frame, so it grows while shown.
        long ago = (System.currentTimeMillis() - e.timeMs) / 1000;
        String tipo = e.evento ? "EVENTO" : "AMBIENTE";
        return "[" + e.tag + "] " + tipo
                + " RGB(" + e.r + "," + e.g + "," + e.b + ")"
                + " pos(" + e.x + "," + e.y + "," + e.z + ")"
                + " hace " + ago + "s";
    }
}
