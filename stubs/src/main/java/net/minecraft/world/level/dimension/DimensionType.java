// Stand-in de DimensionType (Minecraft 1.21.1): luz del cielo y fases de la luna.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight) {
    public static final float[] MOON_BRIGHTNESS_PER_PHASE =
            {1.0f, 0.75f, 0.5f, 0.25f, 0.0f, 0.25f, 0.5f, 0.75f};

    /** Fase 0..7: una por cada dia de 24000 ticks. */
    public int moonPhase(long dayTime) {
        return (int) (dayTime / 24000L % 8L + 8L) % 8;
    }
}
