// Stand-in de los efectos de pocion de Minecraft 1.21.1 que el mod consulta.
package net.minecraft.world.effect;

public enum MobEffects {
    POISON, WITHER, CONFUSION, BLINDNESS, DARKNESS, NIGHT_VISION
}
