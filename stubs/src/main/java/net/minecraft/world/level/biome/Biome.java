// Stand-in de Biome (Minecraft 1.21.1): colores de hierba y agua (0xRRGGBB) y precipitacion.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public final class Biome {
    public enum Precipitation { NONE, RAIN, SNOW }

    private final int grassColor;
    private final int waterColor;
    private final Precipitation precipitation;

    public Biome(int grassColor, int waterColor, Precipitation precipitation) {
        this.grassColor = grassColor;
        this.waterColor = waterColor;
        this.precipitation = precipitation;
    }

    /**
     * Ignores x and z, unlike Minecraft, where grass color can depend on climate and position.
     */
    public int getGrassColor(double x, double z) { return grassColor; }
    public int getWaterColor() { return waterColor; }
    public Precipitation getPrecipitationAt(BlockPos pos) { return precipitation; }
}
