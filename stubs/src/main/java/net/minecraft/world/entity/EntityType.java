// Stand-in de EntityType (Minecraft 1.21.1): cada tipo de entidad con su categoria.
package net.minecraft.world.entity;

public final class EntityType {
    public static final EntityType PLAYER = new EntityType(MobCategory.MISC);
    public static final EntityType ZOMBIE = new EntityType(MobCategory.MONSTER);
    public static final EntityType WITHER_SKELETON = new EntityType(MobCategory.MONSTER);
    public static final EntityType ENDER_DRAGON = new EntityType(MobCategory.MONSTER);
    public static final EntityType WITHER = new EntityType(MobCategory.MONSTER);

    private final MobCategory category;

    /**
     * Keeps only the category; Minecraft's EntityType also holds size and factory.
     */
    private EntityType(MobCategory category) {
        this.category = category;
    }

    public MobCategory getCategory() {
        return category;
    }
}
