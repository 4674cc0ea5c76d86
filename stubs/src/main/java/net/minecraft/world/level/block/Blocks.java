// Stand-in de los bloques de Minecraft 1.21.1 que el mod busca, mas piedra para construir.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public enum Blocks {
    AIR, STONE, WATER, LAVA,
    NETHER_PORTAL, END_PORTAL, END_PORTAL_FRAME, SPAWNER,
    OAK_LEAVES, BIRCH_LEAVES, SPRUCE_LEAVES, JUNGLE_LEAVES, ACACIA_LEAVES, DARK_OAK_LEAVES,
    MANGROVE_LEAVES, CHERRY_LEAVES, AZALEA_LEAVES, FLOWERING_AZALEA_LEAVES;

    private final BlockState state = new BlockState(this);

    public BlockState defaultBlockState() {
        return state;
    }

    /** Tapa el cielo: todo menos aire, agua y hojas. */
    public boolean blocksSky() {
        return this != AIR && this != WATER && !name().endsWith("_LEAVES");
    }
}
