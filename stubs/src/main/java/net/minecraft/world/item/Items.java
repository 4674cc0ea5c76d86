// Stand-in de los objetos de Minecraft 1.21.1 que el mod reconoce en la mano.
package net.minecraft.world.item;

public enum Items {
    AIR,
    DIAMOND, DIAMOND_SWORD, DIAMOND_PICKAXE, DIAMOND_AXE, DIAMOND_SHOVEL, DIAMOND_HOE,
    EMERALD,
    NETHERITE_SWORD, NETHERITE_PICKAXE, NETHERITE_AXE,
    GOLD_INGOT, GOLDEN_SWORD, GOLDEN_PICKAXE, GOLDEN_AXE,
    IRON_SWORD, IRON_PICKAXE, IRON_INGOT
}
