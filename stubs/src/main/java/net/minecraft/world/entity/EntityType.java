// Stand-in de EntityType (Minecraft 1.21.1): nombre y categoria de cada tipo de entidad.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;

public final class EntityType {
    public static final EntityType PLAYER = new EntityType("Player", MobCategory.MISC);
    public static final EntityType ZOMBIE = new EntityType("Zombie", MobCategory.MONSTER);
    public static final EntityType ENDER_DRAGON = new EntityType("Ender Dragon", MobCategory.MONSTER);
    public static final EntityType WITHER = new EntityType("Wither", MobCategory.MONSTER);

    private final String name;
    private final MobCategory category;

    private EntityType(String name, MobCategory category) {
        this.name = name;
        this.category = category;
    }

    public MobCategory getCategory() {
        return category;
    }

    public Component getDescription() {
        return Component.literal(name);
    }
}
