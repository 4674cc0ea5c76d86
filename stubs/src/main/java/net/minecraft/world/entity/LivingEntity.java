// Stand-in de LivingEntity (Minecraft 1.21.1): salud, efectos, postura y objeto en la mano.
package net.minecraft.world.entity;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public final Set<MobEffects> effects = EnumSet.noneOf(MobEffects.class);
    public float health = 20f;
    public boolean fallFlying;
    public boolean sleeping;
    public ItemStack mainHand = ItemStack.EMPTY;

    public LivingEntity(EntityType type, Level level) {
        super(type, level);
    }

    public boolean hasEffect(MobEffects effect) { return effects.contains(effect); }
    public float getHealth() { return health; }
    /**
     * Fixed at 20 here; Minecraft reads the max-health attribute.
     */
    public float getMaxHealth() { return 20f; }
    public boolean isFallFlying() { return fallFlying; }
    public boolean isSleeping() { return sleeping; }
    public ItemStack getMainHandItem() { return mainHand; }
}
