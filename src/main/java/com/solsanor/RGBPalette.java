package com.solsanor;

/**
 * Colores en espacio perceptual sRGB (RGB convencional), en orden R,G,B.
 * El ChromaClient los codifica a 0x00BBGGRR al enviar por el SDK.
 */
public final class RGBPalette {
    /**
     * Holds constants only; it is never instantiated.
     */
    private RGBPalette() {}

    // --- Estado base / eventos ---
    /** Gris oscuro. */
    public static final int[] GRIS_OSCURO    = { 80, 80, 80 };
    public static final int[] VIOLETA        = { 126, 80, 230 };
    /** Rosa claro. */
    public static final int[] ROSA           = { 255, 171, 200 };

    // --- Biomas ---
    public static final int[] NOCHE_LUNA_NUEVA = { 28, 42, 96 };
    public static final int[] NOCHE_LUNA_LLENA = { 48, 66, 144 };
    public static final int[] NOCHE_INDIGO    = { 28, 42, 120 };
    public static final int[] AGUA_SUPERFICIE = { 45, 115, 220 };
    public static final int[] AGUA_PROFUNDA   = { 12, 35, 105 };
    public static final int[] NETHER          = { 205, 62, 24 };
    public static final int[] END             = { 142, 58, 176 };

    // --- Climas ---
    public static final int[] DESIERTO = { 215, 170, 95 };
    public static final int[] NEVADO   = { 195, 205, 225 };
    public static final int[] LLUVIA   = { 80, 95, 130 };
    // --- Estados efimeros ---
    public static final int[] NIEVE = { 200, 215, 235 };
    public static final int[] TORMENTA = { 40, 45, 75 };
    /**
     * White encodes to 0x00FFFFFF (16777215), which is still distinct from the -1 "release to
     * Synapse" value.
     */
    public static final int[] DESTELLO = { 255, 255, 255 };
    /** Cyan frio al empezar a congelarse. */
    public static final int[] CONGELADO_PARCIAL = { 120, 180, 220 };
    /** Blanco azulado brillante al congelarse por completo. */
    public static final int[] CONGELADO_TOTAL = { 210, 236, 255 };
    // --- Efectos de pocion ---
    public static final int[] FUEGO          = { 255, 160, 25 };
    public static final int[] VENENO         = { 58, 228, 45 };
    public static final int[] WITHER         = { 30, 28, 38 };
    public static final int[] CONFUSION      = { 185, 95, 235 };
    /** Baja salud: rojo sangre. */
    public static final int[] SALUD_BAJA     = { 255, 28, 28 };

    // --- Muerte de boss ---
    public static final int[] ENDER_DRAGON   = { 190, 45, 235 };
    public static final int[] WITHER_BOSS    = { 18, 18, 26 };

    // --- Portales ---
    public static final int[] PORTAL_END     = { 115, 45, 195 };
    public static final int[] PORTAL_NETHER  = { 150, 45, 200 };

    // --- Eventos del mundo ---
    public static final int[] SPAWNER        = { 30, 220, 80 };
    public static final int[] BEACON         = { 200, 200, 230 };
    public static final int[] LAVA           = { 255, 150, 20 };

    // --- Minado ---
    public static final int[] DIAMANTE       = { 100, 220, 255 };
    public static final int[] ESMERALDA      = { 60, 235, 110 };
    public static final int[] ORO            = { 255, 220, 60 };
    public static final int[] HIERRO         = { 185, 195, 200 };
    public static final int[] ENCANTADO      = { 190, 110, 255 };

    // --- Parkour / estados de cuerpo ---
    public static final int[] ELYTRA         = { 130, 185, 235 };
    public static final int[] DORMIR         = { 150, 95, 45 };
    public static final int[] MONTANDO       = { 150, 125, 85 };
}
