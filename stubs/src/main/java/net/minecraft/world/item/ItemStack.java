// Stand-in de ItemStack (Minecraft 1.21.1): un objeto, encantado o no.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, false);

    private final Items item;
    private final boolean enchanted;

    public ItemStack(Items item, boolean enchanted) {
        this.item = item;
        this.enchanted = enchanted;
    }

    /**
     * Minecraft also treats zero-count stacks as empty.
     */
    public boolean isEmpty() { return item == Items.AIR; }
    public boolean is(Items other) { return item == other; }
    public boolean isEnchanted() { return enchanted; }
}
