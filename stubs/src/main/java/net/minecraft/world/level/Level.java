// Stand-in de Level (Minecraft 1.21.1): un mundo del cliente o del servidor con sus bloques (aire
// donde no hay ninguno), block entities y entidades; hora, clima, luz y bioma son ajustes propios.
package net.minecraft.world.level;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = dimensionKey("overworld");
    public static final ResourceKey<Level> NETHER = dimensionKey("the_nether");
    public static final ResourceKey<Level> END = dimensionKey("the_end");

    private static final int MAX_BUILD_HEIGHT = 320;

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<BlockPos, Blocks> blocks = new ConcurrentHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    public volatile Holder<Biome> biome;
    public volatile long dayTime;
    public volatile boolean raining;
    public volatile boolean thundering;
    /** Brillo crudo 0..15 en todo el mundo. */
    public volatile int light = 15;

    public Level(ResourceKey<Level> dimension, boolean clientSide, Holder<Biome> biome) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.biome = biome;
    }

    private static ResourceKey<Level> dimensionKey(String path) {
        return new ResourceKey<>(ResourceLocation.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() { return dimension; }

    /** El Overworld tiene luz del cielo; el Nether y el End, no. */
    public DimensionType dimensionType() { return new DimensionType(dimension == OVERWORLD); }

    public boolean isClientSide() { return clientSide; }

    /**
     * Only stores the block; Minecraft's setBlock takes a state and flags, returns a result and
     * notifies neighbours.
     */
    public void setBlock(BlockPos pos, Blocks block) {
        blocks.put(pos, block);
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR).defaultBlockState();
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntities.put(blockEntity.getBlockPos(), blockEntity);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    /** Las entidades cuya caja toca box, menos except. */
    public List<Entity> getEntities(Entity except, AABB box) {
        return entities.stream().filter(e -> e != except && box.intersects(e.getBoundingBox())).toList();
    }

    /** Ningun bloque que tape el cielo encima de pos. */
    public boolean canSeeSky(BlockPos pos) {
        for (int y = pos.getY() + 1; y < MAX_BUILD_HEIGHT; y++) {
            if (blocks.getOrDefault(new BlockPos(pos.getX(), y, pos.getZ()), Blocks.AIR).blocksSky()) return false;
        }
        return true;
    }

    /**
     * Ignores pos: every position shares one biome, unlike Minecraft, where biomes vary by
     * position.
     */
    public Holder<Biome> getBiome(BlockPos pos) { return biome; }
    public boolean isRaining() { return raining; }
    public boolean isThundering() { return thundering; }
    public long getDayTime() { return dayTime; }
    /**
     * Ignores pos and returns the fixed light field, unlike Minecraft, which combines block and
     * sky light at pos.
     */
    public int getMaxLocalRawBrightness(BlockPos pos) { return light; }
    public int getSeaLevel() { return 63; }
}
