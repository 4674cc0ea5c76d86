// Stand-in de Entity (Minecraft 1.21.1): tipo, mundo, posicion y estado de una entidad. La caja
// mide 0.6 x 1.8 x 0.6 y los ojos estan a 1.62 sobre los pies, como los de un jugador.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final EntityType type;
    private final Level level;
    private Vec3 position = new Vec3(0, 0, 0);

    public boolean onFire;
    public boolean crouching;
    public int ticksFrozen;
    public Entity vehicle;

    public Entity(EntityType type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType getType() { return type; }
    public Level level() { return level; }
    public Vec3 position() { return position; }
    public double getY() { return position.y; }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public AABB getBoundingBox() {
        return new AABB(position.x - 0.3, position.y, position.z - 0.3,
                position.x + 0.3, position.y + 1.8, position.z + 0.3);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = position.x - x, dy = position.y - y, dz = position.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 v) {
        return distanceToSqr(v.x, v.y, v.z);
    }

    public boolean isOnFire() { return onFire; }
    public boolean isCrouching() { return crouching; }
    public Entity getVehicle() { return vehicle; }

    /** Los pies estan en un bloque de agua. */
    public boolean isInWater() {
        return level.getBlockState(blockPosition()).is(Blocks.WATER);
    }

    /** Los ojos estan en un bloque de agua. */
    public boolean isUnderWater() {
        return level.getBlockState(BlockPos.containing(new Vec3(position.x, position.y + 1.62, position.z)))
                .is(Blocks.WATER);
    }

    public int getTicksFrozen() { return ticksFrozen; }
    public int getTicksRequiredToFreeze() { return 140; }
    public boolean isFullyFrozen() { return getTicksFrozen() >= getTicksRequiredToFreeze(); }
}
