// Stand-in de BlockState (Minecraft 1.21.1): el estado de un bloque colocado.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Blocks;

public final class BlockState {
    private final Blocks block;

    public BlockState(Blocks block) {
        this.block = block;
    }

    public boolean is(Blocks other) {
        return block == other;
    }
}
