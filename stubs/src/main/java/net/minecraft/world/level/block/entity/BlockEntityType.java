// Stand-in de los tipos de block entity de Minecraft 1.21.1 que el mod busca.
package net.minecraft.world.level.block.entity;

public enum BlockEntityType {
    BEACON
}
