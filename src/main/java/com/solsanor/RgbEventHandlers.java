/*
 * Turns the local player's surroundings into one RGB color on each client tick and hands it to
 * RGBEngine.INSTANCE. onClientTick refreshes a cached scan of nearby entities and blocks every 20
 * ticks. It then takes an event color from computePriorityColor or, when none applies, builds an
 * ambient color from dimension, water, cave, shade or open sky, biome and weather, plus held-item,
 * passive-mob and posture tints. Either result is eased into the shared displayed array, and
 * vision effects darken or brighten a copy of it before it is sent. The three event handlers skip
 * this path and request short flashes from the engine instead.
 */
package com.solsanor;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

public final class RgbEventHandlers {

    private RgbEventHandlers() {}

    /**
     * Counts ticks while a world is loaded. It drives the sine pulses in computePriorityColor,
     * which reads it before it is incremented, and it sets the logging interval.
     */
    private static int tickCount = 0;
    /**
     * Ticks left until the next proximity scan. Because it starts at 0, the first tick with a
     * world scans at once.
     */
    private static int proximityTick = 0;
    /**
     * The has...Nearby flags form the proximity cache. Only updateProximityCache writes them and
     * computePriorityColor and applyPassiveTouch read them, so they can lag the world by up to 20
     * ticks.
     */
    private static boolean hasPassiveNearby = false;
    private static boolean hasPortalNearby = false;
    private static boolean hasEndPortalNearby = false;
    private static boolean hasSpawnerNearby = false;
    private static boolean hasBeaconNearby = false;
    private static boolean hasEnderDragonNearby = false;
    private static boolean hasWitherNearby = false;

    /**
     * The eased color carried from tick to tick. smooth moves it in place toward each tick's
     * target, and it starts as a dim blue before the first target arrives.
     */
    private static final int[] displayed = {60, 90, 120};

    /**
     * Label set as a side effect of computeAmbientColor and read only for debug display and
     * logging. On event ticks it keeps its last ambient value.
     */
    private static String ambientTag = "AMBIENTE";
    /**
     * Label of the winning event, set by computePriorityColor; "-" means no event applied.
     */
    private static String priorityTag = "-";

    // ═══════════════════════════════════════════════════════════════════
    // TICK PRINCIPAL
    // ═══════════════════════════════════════════════════════════════════

    public static void onClientTick(ClientTickEvent.Post event) {
        // Runs before the world check, so it is called on every tick even when no world or player
        // exists.
        RgbDebugOverlay.handleTick();

        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Without a world or a player there is nothing to sample, so the engine is stopped and the
        // tick ends. The next tick that has both reaches ensureStarted below.
        if (mc.level == null || player == null) {
            RGBEngine.INSTANCE.stop();
            return;
        }

        RGBEngine.INSTANCE.ensureStarted();

        Level level = mc.level;
        BlockPos pos = player.blockPosition();

        // Recalcular cache de proximidad cada 20 ticks
        if (proximityTick <= 0) {
            // Trace: proximityTick starts at 0, so tick 1 scans and sets 20, and the decrement
            // leaves 19. Ticks 2 to 20 count it down to 0, and tick 21 scans again, which gives
            // one scan every 20 ticks.
            updateProximityCache(level, player, pos);
            proximityTick = 20;
        }
        proximityTick--;

        // ── 1. Color ambiental ────────────────────────────────────────
        int[] priority = computePriorityColor(level, player, pos);

        // A non-null event color replaces the whole ambient pipeline. Its faster factor of 0.4
        // moves a channel from 60 toward 255 to 138 in one tick, while the ambient factor of 0.12
        // reaches only 83.
        if (priority != null) {
            // Evento activo: transicion rapida, oculta ambiente
            smooth(displayed, priority, 0.4f);
        } else {
            // Ambiente normal + modificadores
            int[] ambient = computeAmbientColor(level, player, pos);
            // Each modifier edits ambient in place and blends from whatever the previous step
            // left, so the order matters: held item, then passive mobs, then posture and riding.
            applyItemModifiers(player, ambient);
            applyPassiveTouch(ambient);
            applySituationModifiers(player, ambient);
            smooth(displayed, ambient, 0.12f);
        }

        // ── 2. Overlays de vision (se aplican encima, sin suavizado) ──
        int[] color = {displayed[0], displayed[1], displayed[2]};
        // Overlays work on a copy, so blindness or night vision never feeds back into displayed.
        // When the effect ends, the output jumps straight back to the eased color.
        applyVisionOverlays(player, color);

        // Enviar al engine
        RGBEngine.INSTANCE.request(color[0], color[1], color[2]);

        // Debug
        if (RgbDebugOverlay.isEnabled()) {
            // The tag follows the branch taken above, because priorityTag only means something
            // when an event color was returned.
            boolean esEvento = (priority != null);
            String tag = esEvento ? priorityTag : ambientTag;
            RgbDebugOverlay.add(tag, color[0], color[1], color[2],
                    pos.getX(), pos.getY(), pos.getZ(), esEvento);
        }

        // tickCount is incremented before the test, so the first tick with a world logs (1 % 60 ==
        // 1), and after that every 60th tick logs: 61, 121 and so on.
        tickCount++;
        if (tickCount % 60 == 1) {
            String tag = (priority != null) ? priorityTag : ambientTag;
            SolsaNor.LOGGER.info("RGB tag={} pos=({}, {}, {}) color=({}, {}, {})",
                    tag, pos.getX(), pos.getY(), pos.getZ(), color[0], color[1], color[2]);
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    // CACHE DE PROXIMIDAD — solo escanea cada 20 ticks
    // ═══════════════════════════════════════════════════════════════════

    private static void updateProximityCache(Level level, Player player, BlockPos pos) {
        // Entities are searched in the player's bounding box grown by 16 blocks on every side. The
        // player itself is excluded because it is passed to getEntities.
        AABB box = player.getBoundingBox().inflate(16);
        // Each group of flags is reset before its scan, so a flag is true only if the latest scan
        // saw a match.
        hasPassiveNearby = false;
        hasEnderDragonNearby = false;
        hasWitherNearby = false;
        List<Entity> entities = level.getEntities(player, box);
        for (Entity e : entities) {
            // Any CREATURE-category entity counts as passive. One match is enough, but the loop
            // keeps going so the boss flags are still checked.
            if (e.getType().getCategory() == MobCategory.CREATURE) hasPassiveNearby = true;
            // Bosses are matched by type, whatever the game's language.
            if (e.getType() == EntityType.ENDER_DRAGON) hasEnderDragonNearby = true;
            if (e.getType() == EntityType.WITHER) hasWitherNearby = true;
        }
        hasPortalNearby = false;
        hasEndPortalNearby = false;
        hasSpawnerNearby = false;
        hasBeaconNearby = false;
        // Blocks are checked in an 11x11x11 cube (1331 positions), five blocks each way from the
        // feet. This cost is why the result is cached.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-5, -5, -5), pos.offset(5, 5, 5))) {
            BlockState bs = level.getBlockState(p);
            if (bs.is(Blocks.NETHER_PORTAL)) hasPortalNearby = true;
            if (bs.is(Blocks.END_PORTAL) || bs.is(Blocks.END_PORTAL_FRAME)) hasEndPortalNearby = true;
            if (bs.is(Blocks.SPAWNER)) hasSpawnerNearby = true;
            // Beacons are found by their block entity type, not their block state. Positions with
            // no block entity return null and are skipped.
            BlockEntity be = level.getBlockEntity(p);
            if (be != null && be.getType() == BlockEntityType.BEACON) hasBeaconNearby = true;
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    // COLOR AMBIENTAL BASE
    // ═══════════════════════════════════════════════════════════════════

    private static int[] computeAmbientColor(Level level, Player player, BlockPos pos) {
        // Branches are tried in order and the first match wins: dimension, then water, then no
        // visible sky, then leaf cover, then open surface. A player swimming in a flooded cave
        // gets AGUA, not CUEVA.
        int[] color;

        // Dimension: Nether, End — tienen prioridad sobre todo
        if (level.dimension() == Level.NETHER) {
            ambientTag = "NETHER";
            color = netherBase(level, pos);
        } else if (level.dimension() == Level.END) {
            ambientTag = "END";
            color = endBase(level, pos);
        }
        // Underwater: player.isUnderWater() solo es verdadero cuando el ojo
        // esta sumergido. El jugador puede estar dentro del agua sin llegar
        // al ojo — chequeamos manualmente.
        else if (isInOrOnWater(level, player, pos)) {
            ambientTag = "AGUA";
            color = waterBase(level, pos);
        }
        // ─── CUEVA (sin cielo visible) ───
        else if (!level.canSeeSky(pos)) {
            ambientTag = "CUEVA";
            color = caveBase(level, pos);
        }
        // ─── SOMBRA (bajo hojas o cobertura encima de la cabeza) ───
        else if (isUnderTree(level, pos)) {
            ambientTag = "SOMBRA";
            color = shadeBase(level, pos);
        }
        // ─── Superficie directa (cielo visible, sin hojas encima) ───
        else {
            ambientTag = "SUPERFICIE";
            color = surfaceBase(level, pos);
        }

        // Agregar info de hora del dia y tiempo al tag
        float dayFactor = getDayFactor(level);
        // The tag uses its own cutoffs, 0.7 and 0.25, separate from the 0.6 and 0.3 used by the
        // base color methods. In the Nether and End getDayFactor returns 0.5, so those dimensions
        // are labeled AMANECER/ATARDECER.
        String dayS;
        if (dayFactor >= 0.7f) dayS = "DIA";
        else if (dayFactor >= 0.25f) dayS = "AMANECER/ATARDECER";
        else dayS = "NOCHE";

        // Thunder is tested before rain, so a storm shows only TORMENTA.
        String clima = "";
        if (level.isThundering()) clima = " TORMENTA";
        else if (level.isRaining()) clima = " LLUVIA";

        // The final tag reads like "SUPERFICIE DIA LLUVIA". Biome tint and then weather run after
        // it, so weather dims a color that is already tinted.
        ambientTag = ambientTag + " " + dayS + clima;

        // Tintes por bioma (solo en overworld)
        applyBiomeTint(level, pos, color);

        // Clima (modifica color segun lluvia/nieve/tormenta)
        applyWeather(level, pos, color);

        return color;
    }

    // ═══════════════════════════════════════════════════════════════════
    // DIAS Y NOCHES
    // ═══════════════════════════════════════════════════════════════════

    /**
     * Factor de dia: 0.0 = noche profunda, 1.0 = dia brillante.
     * Calcula un ciclo a partir de la hora del dia.
     */
    private static float getDayFactor(Level level) {
        // Dimensions without skylight get a fixed midpoint of 0.5, so every caller treats them as
        // twilight.
        if (!level.dimensionType().hasSkyLight()) return 0.5f; // Nether, End

        // Day time keeps growing past 24000 across days, so the remainder keeps only the position
        // within the current day.
        long time = level.getDayTime() % 24000L;
        double t = time / 24000.0;
        // Seno para smooth transition
        double sun = Math.sin(t * 2.0 * Math.PI);
        // The sine maps the day to 0..1. Time 0 gives 0.5, 6000 gives 1.0, 12000 gives 0.5 and
        // 18000 gives 0.0, so the factor peaks at noon and bottoms out at midnight.
        return (float) ((sun + 1.0) / 2.0);
    }

    /**
     * Brillo lunar 0.0-1.0 segun la fase de la luna actual.
     */
    private static float getMoonBrightness(Level level) {
        // The phase index from the dimension type selects that phase's entry in the
        // brightness-per-phase table.
        int phase = level.dimensionType().moonPhase(level.getDayTime());
        return DimensionType.MOON_BRIGHTNESS_PER_PHASE[phase];
    }

    // ═══════════════════════════════════════════════════════════════════
    // SUPERFICIE EXPUESTA
    // ═══════════════════════════════════════════════════════════════════

    private static int[] surfaceBase(Level level, BlockPos pos) {
        float dayFactor = getDayFactor(level);
        // La manana va de la medianoche (18000) al mediodia (6000): ahi cae el amanecer (0).
        boolean morning = ((level.getDayTime() + 6000L) % 24000L) < 12000L;

        // The base is the biome's grass color at this column. It is packed as 0xRRGGBB and split
        // into 0..255 channels by the shifts and masks below.
        Biome biome = level.getBiome(pos).value();
        int grass = biome.getGrassColor(pos.getX(), pos.getZ());
        int r = (grass >> 16) & 0xFF;
        int g = (grass >> 8) & 0xFF;
        int b = grass & 0xFF;

        // DIA: saturacion normal
        if (dayFactor >= 0.6f)
            return scaleColor(r, g, b, 0.85f);

        // AMANECER / ATARDECER: transicion
        if (dayFactor >= 0.3f) {
            // t runs from 0 at dayFactor 0.3 to 1 at 0.6, fading from the fixed dawn or dusk color
            // into the biome color. At dayFactor 0.45, t is 0.5 and each channel sits halfway
            // before the 0.72 dimming.
            float t = (dayFactor - 0.3f) / 0.3f;
            if (morning) {
                // Amanecer: cian-azul suave
                return scaleColor(
                        lerpInt(0x55, r, t),
                        lerpInt(0x6E, g, t),
                        lerpInt(0xAF, b, t),
                        0.72f);
            }
            // Atardecer: naranja-ambar
            return scaleColor(
                    lerpInt(0xD7, r, t),
                    lerpInt(0x7D, g, t),
                    lerpInt(0x41, b, t),
                    0.72f);
        }

        // NOCHE: sensible a las fases lunares
        // Luna nueva = azul muy oscuro, luna llena = azul mas claro
        float moon = getMoonBrightness(level);
        // The night color moves from the new-moon palette entry to the full-moon one by moon
        // brightness. It then shifts only 5% toward the grass color, so biomes barely differ at
        // night.
        int nr = lerpInt(RGBPalette.NOCHE_LUNA_NUEVA[0], RGBPalette.NOCHE_LUNA_LLENA[0], moon);
        int ng = lerpInt(RGBPalette.NOCHE_LUNA_NUEVA[1], RGBPalette.NOCHE_LUNA_LLENA[1], moon);
        int nb = lerpInt(RGBPalette.NOCHE_LUNA_NUEVA[2], RGBPalette.NOCHE_LUNA_LLENA[2], moon);
        // Leve influencia del bioma
        nr = lerpInt(nr, r, 0.05f);
        ng = lerpInt(ng, g, 0.05f);
        nb = lerpInt(nb, b, 0.05f);
        return new int[]{nr, ng, nb};
    }

    // ═══════════════════════════════════════════════════════════════════
    // SOMBRA (bajo hojas con cielo visible, pero debajo de arboles)
    // El color del bioma PERSISTE segun la hora del dia
    // ═══════════════════════════════════════════════════════════════════

    private static int[] shadeBase(Level level, BlockPos pos) {
        // Shade uses the same grass color, scaled to 0.32 by day and 0.18 at twilight. A grass
        // channel of 120 becomes 38 and 21 after truncation.
        float dayFactor = getDayFactor(level);

        Biome biome = level.getBiome(pos).value();
        int grass = biome.getGrassColor(pos.getX(), pos.getZ());
        int r = (grass >> 16) & 0xFF;
        int g = (grass >> 8) & 0xFF;
        int b = grass & 0xFF;

        // DIA: sombra = versión oscurecida del color del bioma
        if (dayFactor >= 0.6f)
            return scaleColor(r, g, b, 0.32f);

        // AMANECER / ATARDECER: oscurecido con un toque del bioma
        if (dayFactor >= 0.3f)
            return scaleColor(r, g, b, 0.18f);

        // NOCHE: mas oscuro, con leve influencia lunar
        float moon = getMoonBrightness(level);
        // At night the biome is dropped and only the moon matters: moon brightness 1.0 gives (28,
        // 38, 86) and 0.0 gives (16, 24, 60).
        return new int[]{
                clamp((int) (16 + 12 * moon)),
                clamp((int) (24 + 14 * moon)),
                clamp((int) (60 + 26 * moon))
        };
    }

    // ═══════════════════════════════════════════════════════════════════
    // CUEVA
    // ═══════════════════════════════════════════════════════════════════

    private static int[] caveBase(Level level, BlockPos pos) {
        // Raw brightness 0..15 is scaled to 0..1.
        float light = level.getMaxLocalRawBrightness(pos) / 15f;
        // depth is 0 at or above sea level and reaches 1 forty blocks below it. With a sea level
        // of 63, y = 43 gives 0.5.
        float depth = clamp01((level.getSeaLevel() - pos.getY()) / 40f);

        // Three light bands pick the base palette. Each base is darkened with depth and then
        // scaled by a brightness that rises with light. At light 15 and depth 0 the brightness is
        // 1.0, so the result is (50, 60, 70).
        if (light > 0.4f) {
            // Cerca de luz: azul-gris
            int baseR = lerpInt(50, 30, depth);
            int baseG = lerpInt(60, 35, depth);
            int baseB = lerpInt(70, 45, depth);
            return scaleColor(baseR, baseG, baseB, 0.4f + 0.6f * light);
        }
        if (light > 0.15f) {
            int baseR = lerpInt(30, 15, depth);
            int baseG = lerpInt(40, 20, depth);
            int baseB = lerpInt(55, 30, depth);
            return scaleColor(baseR, baseG, baseB, 0.25f + 0.5f * light);
        }
        // Oscuridad profunda: negro azulado
        int darkR = lerpInt(20, 10, depth);
        int darkG = lerpInt(30, 15, depth);
        int darkB = lerpInt(50, 30, depth);
        // The 0.15 floor keeps the darkest band from reaching zero: at light 0 and depth 0 the
        // result is (3, 4, 7).
        float minBrightness = 0.15f;
        float brightness = minBrightness + 0.3f * light;
        return scaleColor(darkR, darkG, darkB, brightness);
    }

    // ═══════════════════════════════════════════════════════════════════
    // SUBMARINO — sumersión simple
    // ═══════════════════════════════════════════════════════════════════

    private static int[] waterBase(Level level, BlockPos pos) {
        // Counts water blocks stacked above the feet, capped at 48 so the loop is bounded. Any
        // other block ends the count.
        int depth = 0;
        BlockPos cursor = pos.above();
        while (depth < 48 && level.getBlockState(cursor).is(Blocks.WATER)) {
            depth++;
            cursor = cursor.above();
        }
        // deep saturates at 16 blocks of water above the feet; 8 blocks give 0.5.
        float deep = clamp01(depth / 16f);
        float dayFactor = getDayFactor(level);

        Biome biome = level.getBiome(pos).value();
        int wc = biome.getWaterColor();
        int wR = (wc >> 16) & 0xFF;
        int wG = (wc >> 8) & 0xFF;
        int wB = wc & 0xFF;

        // DIA: color del bioma, mas claro arriba, mas oscuro abajo
        if (dayFactor >= 0.35f) {
            // By day the biome water color fades toward dark blue-green as deep rises. Blue starts
            // at no less than 210, so shallow water is strongly blue even when the biome water
            // color is dull.
            int r = lerpInt(wR, 8, deep);
            int g = lerpInt(wG, 34, deep);
            int b = lerpInt(Math.max(wB, 210), 120, deep);
            return scaleColor(r, g, b, 0.62f);
        }

        // NOCHE: con leve influencia lunar
        float moon = getMoonBrightness(level);
        // At night the shallow end scales with moon brightness and the deep end is fixed, so deep
        // water looks the same under any moon.
        int nr = lerpInt((int) (20 + 16 * moon), 6, deep);
        int ng = lerpInt((int) (42 + 20 * moon), 20, deep);
        int nb = lerpInt((int) (115 + 45 * moon), 72, deep);
        return new int[]{nr, ng, nb};
    }

    // ═══════════════════════════════════════════════════════════════════
    // NETHER
    // ═══════════════════════════════════════════════════════════════════

    private static int[] netherBase(Level level, BlockPos pos) {
        // Light 0 gives (80, 25, 10), full light gives the NETHER palette entry, and levels in
        // between blend linearly.
        float light = level.getMaxLocalRawBrightness(pos) / 15f;
        int r = lerpInt(80, RGBPalette.NETHER[0], light);
        int g = lerpInt(25, RGBPalette.NETHER[1], light);
        int b = lerpInt(10, RGBPalette.NETHER[2], light);
        return new int[]{r, g, b};
    }

    // ═══════════════════════════════════════════════════════════════════
    // END
    // ═══════════════════════════════════════════════════════════════════

    private static int[] endBase(Level level, BlockPos pos) {
        // Same scheme as netherBase, starting from (60, 25, 70) in the dark.
        float light = level.getMaxLocalRawBrightness(pos) / 15f;
        int r = lerpInt(60, RGBPalette.END[0], light);
        int g = lerpInt(25, RGBPalette.END[1], light);
        int b = lerpInt(70, RGBPalette.END[2], light);
        return new int[]{r, g, b};
    }

    // ═══════════════════════════════════════════════════════════════════
    // BIOMA TINT — modifica el color base segun el bioma actual
    // Solo afecta overworld, blend segun hora del dia
    // ═══════════════════════════════════════════════════════════════════

    private static void applyBiomeTint(Level level, BlockPos pos, int[] color) {
        // The tint applies only in the overworld. A biome holder without a registry key also
        // leaves the color unchanged.
        if (level.dimension() != Level.OVERWORLD) return;

        ResourceKey<Biome> biomeKey = level.getBiome(pos).unwrapKey().orElse(null);
        if (biomeKey == null) return;

        // Only the path of the biome id is compared, so the namespace is ignored. Any biome not
        // listed leaves biomeColor null.
        String biomePath = biomeKey.location().getPath();
        int[] biomeColor = null;

        switch (biomePath) {
            case "desert" -> biomeColor = RGBPalette.DESIERTO;
            case "snowy_plains", "ice_spikes", "snowy_taiga",
                 "snowy_slopes", "frozen_peaks", "jagged_peaks" -> biomeColor = RGBPalette.NEVADO;
            case "jungle", "bamboo_jungle", "sparse_jungle" -> biomeColor = new int[]{45, 180, 55};
            case "cherry_grove" -> biomeColor = RGBPalette.ROSA;
            case "swamp", "mangrove_swamp" -> biomeColor = new int[]{65, 105, 70};
            case "mushroom_fields" -> biomeColor = new int[]{185, 100, 185};
            case "badlands", "eroded_badlands", "wooded_badlands" -> biomeColor = new int[]{185, 95, 45};
            case "deep_dark" -> biomeColor = new int[]{8, 18, 38};
            case "lush_caves" -> biomeColor = new int[]{55, 175, 85};
            case "dripstone_caves" -> biomeColor = new int[]{160, 115, 65};
        }

        if (biomeColor == null) return;

        // Underground biomes get a fixed blend. All others scale with daylight, from 0.08 at
        // midnight to 0.38 at noon.
        float dayFactor = getDayFactor(level);
        float blend;
        if (biomePath.equals("deep_dark")) {
            blend = 0.60f;
        } else if (biomePath.equals("lush_caves") || biomePath.equals("dripstone_caves")) {
            blend = 0.30f;
        } else {
            // Tint mas visible durante el dia
            blend = 0.08f + 0.30f * dayFactor;
        }

        // Example: at noon a channel of 100 moves 38% of the way toward the biome's palette value.
        color[0] = lerpInt(color[0], biomeColor[0], blend);
        color[1] = lerpInt(color[1], biomeColor[1], blend);
        color[2] = lerpInt(color[2], biomeColor[2], blend);
    }

    // ═══════════════════════════════════════════════════════════════════
    // CLIMA — atenua, ilumina o tiñe el color segun la meteorologia
    // ═══════════════════════════════════════════════════════════════════

    private static void applyWeather(Level level, BlockPos pos, int[] color) {
        // Weather is skipped in dimensions without skylight, the same test getDayFactor uses.
        if (!level.dimensionType().hasSkyLight()) return;

        if (level.isThundering()) {
            // Tormenta: atenua mucho y mete un toque azulado
            color[0] = clamp((int) (color[0] * 0.35f));
            color[1] = clamp((int) (color[1] * 0.35f));
            color[2] = clamp((int) (color[2] * 0.35f + 30f));
            // Relampagos ocasionales
            if (Math.random() < 0.035) {
                // About 3.5% of storm ticks set the target to white, drawn fresh each tick. The
                // ambient target is eased by 0.12, so one white tick lifts a channel of 35 only to
                // about 61.
                color[0] = 255; color[1] = 255; color[2] = 255;
            }
        } else if (level.isRaining()) {
            Biome biome = level.getBiome(pos).value();
            // Snow or rain is decided by the biome's precipitation at the player's exact position;
            // where none falls (a desert), the color is left as it is.
            boolean snow = biome.getPrecipitationAt(pos) == Biome.Precipitation.SNOW;
            if (snow) {
                // Nieve: mezcla hacia blanco frio, atenuacion leve
                color[0] = lerpInt(color[0], 205, 0.55f);
                color[1] = lerpInt(color[1], 218, 0.55f);
                color[2] = lerpInt(color[2], 236, 0.55f);
                // Snow pulls 55% toward cold white and then dims by 10%: a channel of 100 goes to
                // 158 and then 142.
                color[0] = clamp((int) (color[0] * 0.9f));
                color[1] = clamp((int) (color[1] * 0.9f));
                color[2] = clamp((int) (color[2] * 0.9f));
            } else if (biome.getPrecipitationAt(pos) == Biome.Precipitation.RAIN) {
                // Lluvia: azul grisáceo, atenuación moderada
                color[0] = lerpInt(color[0], 95, 0.50f);
                color[1] = lerpInt(color[1], 108, 0.50f);
                color[2] = lerpInt(color[2], 145, 0.50f);
                // Rain blends halfway toward gray-blue and then keeps 62%: a red channel of 100
                // goes to 98 and then 60.
                color[0] = clamp((int) (color[0] * 0.62f));
                color[1] = clamp((int) (color[1] * 0.62f));
                color[2] = clamp((int) (color[2] * 0.62f));
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    // ITEMS EN MANO
    // ═══════════════════════════════════════════════════════════════════

    private static void applyItemModifiers(Player player, int[] color) {
        // Only the main hand is read. An empty hand, or an item with no color, leaves the color
        // unchanged.
        ItemStack mainHand = player.getMainHandItem();
        if (mainHand.isEmpty()) return;
        int[] itemColor = itemColor(mainHand);
        if (itemColor == null) return;
        // A fixed 35% pull toward the item color.
        float blend = 0.35f;
        color[0] = lerpInt(color[0], itemColor[0], blend);
        color[1] = lerpInt(color[1], itemColor[1], blend);
        color[2] = lerpInt(color[2], itemColor[2], blend);
    }

    /**
     * Returns the color for a held item, or null when the item is neither listed nor enchanted. An
     * enchanted listed item is mixed toward the enchanted color, and an enchanted unlisted item
     * gets that color outright.
     */
    private static int[] itemColor(ItemStack stack) {
        int[] base = null;
        // Only the item ids in these branches are recognized. The checks run top-down, and any
        // item matches at most one branch.
        if (stack.is(Items.DIAMOND) || stack.is(Items.DIAMOND_SWORD) ||
            stack.is(Items.DIAMOND_PICKAXE) || stack.is(Items.DIAMOND_AXE) ||
            stack.is(Items.DIAMOND_SHOVEL) || stack.is(Items.DIAMOND_HOE)) {
            base = RGBPalette.DIAMANTE;
        } else if (stack.is(Items.EMERALD)) {
            base = RGBPalette.ESMERALDA;
        } else if (stack.is(Items.NETHERITE_SWORD) || stack.is(Items.NETHERITE_PICKAXE) ||
                   stack.is(Items.NETHERITE_AXE)) {
            base = new int[]{0x5F, 0x55, 0x5A};
        } else if (stack.is(Items.GOLD_INGOT) || stack.is(Items.GOLDEN_SWORD) ||
                   stack.is(Items.GOLDEN_PICKAXE) || stack.is(Items.GOLDEN_AXE)) {
            base = RGBPalette.ORO;
        } else if (stack.is(Items.IRON_SWORD) || stack.is(Items.IRON_PICKAXE) ||
                   stack.is(Items.IRON_INGOT)) {
            base = RGBPalette.HIERRO;
        }

        if (stack.isEnchanted()) {
            if (base != null) {
                // Copia para no alterar los colores compartidos de la paleta
                base = base.clone();
                // Red and green move halfway to the enchanted color, and blue moves 60%.
                base[0] = lerpInt(base[0], RGBPalette.ENCANTADO[0], 0.5f);
                base[1] = lerpInt(base[1], RGBPalette.ENCANTADO[1], 0.5f);
                base[2] = lerpInt(base[2], RGBPalette.ENCANTADO[2], 0.6f);
            } else {
                // Returns the shared palette array itself. Within this file it is only read, by
                // applyItemModifiers.
                base = RGBPalette.ENCANTADO;
            }
        }
        return base;
    }

    // ═══════════════════════════════════════════════════════════════════
    // PRIORIDAD DE EVENTOS — color dominante que reemplaza el ambiente
    // ═══════════════════════════════════════════════════════════════════

    private static int[] computePriorityColor(Level level, Player player, BlockPos pos) {
        // 1. Congelado
        if (player.isFullyFrozen()) {
            // Checks run in a fixed order and the first that holds wins, so a frozen player who is
            // also poisoned shows only the frozen color.
            priorityTag = "CONGELADO";
            // Freeze ticks divided by the ticks needed to freeze, clamped to 0..1, blend the
            // partial-freeze color toward the full one.
            float fi = getFreezeIntensity(player);
            return new int[]{
                    lerpInt(RGBPalette.CONGELADO_PARCIAL[0], RGBPalette.CONGELADO_TOTAL[0], fi),
                    lerpInt(RGBPalette.CONGELADO_PARCIAL[1], RGBPalette.CONGELADO_TOTAL[1], fi),
                    lerpInt(RGBPalette.CONGELADO_PARCIAL[2], RGBPalette.CONGELADO_TOTAL[2], fi)};
        }

        // 2. Fuego
        if (player.isOnFire()) {
            priorityTag = "FUEGO";
            // Green rises between 0 and 40 above the palette value as the sine of tickCount
            // swings, about one cycle every 14 ticks.
            int flick = clamp(RGBPalette.FUEGO[1] + (int) (40 * (Math.sin(tickCount * 0.45) + 1.0) * 0.5));
            return new int[]{RGBPalette.FUEGO[0], flick, RGBPalette.FUEGO[2]};
        }

        // 3. Veneno
        if (player.hasEffect(MobEffects.POISON)) {
            priorityTag = "VENENO";
            // p swings between 0.5 and 1.0, dimming red and green while blue stays fixed.
            float p = 0.75f + 0.25f * (float) Math.sin(tickCount * 0.20);
            return new int[]{
                    clamp((int)(RGBPalette.VENENO[0] * p)),
                    clamp((int)(RGBPalette.VENENO[1] * p)),
                    RGBPalette.VENENO[2]};
        }

        // 4. Wither
        if (player.hasEffect(MobEffects.WITHER)) {
            priorityTag = "WITHER";
            // Returns the shared palette array. smooth only reads its target, so the array is not
            // changed.
            return RGBPalette.WITHER;
        }

        // 5. Confusion / Nausea
        if (player.hasEffect(MobEffects.CONFUSION)) {
            priorityTag = "CONFUSION";
            // p swings between 0.4 and 1.0 on red and blue; green is untouched.
            float p = 0.70f + 0.30f * (float) Math.sin(tickCount * 0.15);
            return new int[]{
                    clamp((int)(RGBPalette.CONFUSION[0] * p)),
                    RGBPalette.CONFUSION[1],
                    clamp((int)(RGBPalette.CONFUSION[2] * p))};
        }

        // 6. Salud baja (< 50%)
        float hp = player.getHealth() / player.getMaxHealth();
        // The event triggers when the health fraction is below one half. severity is 0 at half
        // health and 1 at zero, so hp 0.25 gives severity 0.5, which caps green and blue at half
        // their palette values.
        if (hp < 0.5f) {
            priorityTag = "SALUD_BAJA";
            float severity = 1.0f - (hp / 0.5f);
            // The pulse swings from 0.4 to 1.0. Red stays at its full palette value, so only green
            // and blue fade and throb.
            float pulse = 0.7f + 0.3f * (float) Math.sin(tickCount * 0.30);
            return new int[]{
                    RGBPalette.SALUD_BAJA[0],
                    clamp((int)(RGBPalette.SALUD_BAJA[1] * severity * pulse)),
                    clamp((int)(RGBPalette.SALUD_BAJA[2] * severity * pulse))};
        }

        // 7. Ender Dragon cerca
        if (hasEnderDragonNearby) {
            priorityTag = "ENDER_DRAGON";
            // p swings between 0.5 and 1.0 on red and blue; green is fixed.
            float p = 0.75f + 0.25f * (float) Math.sin(tickCount * 0.18);
            return new int[]{
                    clamp((int)(RGBPalette.ENDER_DRAGON[0] * p)),
                    RGBPalette.ENDER_DRAGON[1],
                    clamp((int)(RGBPalette.ENDER_DRAGON[2] * p))};
        }

        // 8. Wither Boss cerca
        if (hasWitherNearby) {
            priorityTag = "WITHER_BOSS";
            // About 6% of calls return light gray instead of the palette color, drawn fresh each
            // time.
            if (Math.random() < 0.06f) return new int[]{220, 220, 220};
            return RGBPalette.WITHER_BOSS;
        }

        // 9. Portal del End
        if (hasEndPortalNearby) {
            // The End portal check comes before the Nether portal check, so with both in range
            // only PORTAL_END shows.
            priorityTag = "PORTAL_END";
            return RGBPalette.PORTAL_END;
        }

        // 10. Portal del Nether
        if (hasPortalNearby) {
            priorityTag = "PORTAL_NETHER";
            return RGBPalette.PORTAL_NETHER;
        }

        // 11. Spawner
        if (hasSpawnerNearby) {
            priorityTag = "SPAWNER";
            // p swings between 0.2 and 1.0, on green only.
            float p = 0.6f + 0.4f * (float) Math.sin(tickCount * 0.15);
            return new int[]{
                    RGBPalette.SPAWNER[0],
                    clamp((int)(RGBPalette.SPAWNER[1] * p)),
                    RGBPalette.SPAWNER[2]};
        }

        // 12. Beacon
        if (hasBeaconNearby) {
            priorityTag = "BEACON";
            // p swings between 0.2 and 1.0 on blue only, with a slower cycle than the spawner
            // pulse.
            float p = 0.6f + 0.4f * (float) Math.sin(tickCount * 0.10);
            return new int[]{
                    RGBPalette.BEACON[0],
                    RGBPalette.BEACON[1],
                    clamp((int)(RGBPalette.BEACON[2] * p))};
        }

        // 13. Lava cercana
        if (nearbyLava(level, pos)) {
            // Lava is scanned every tick rather than cached, so it reacts without the 20-tick lag.
            // Green jitters by up to 20 either way on each tick.
            priorityTag = "LAVA";
            return new int[]{RGBPalette.LAVA[0],
                    clamp((int)(RGBPalette.LAVA[1] + 20 * (Math.random() * 2 - 1))),
                    RGBPalette.LAVA[2]};
        }

        // 14. Ninguno — usar ambiente
        priorityTag = "-";
        // null tells onClientTick to build the ambient color instead.
        return null;
    }

    // ═══════════════════════════════════════════════════════════════════
    // ENTIDADES PASIVAS
    // ═══════════════════════════════════════════════════════════════════

    private static void applyPassiveTouch(int[] color) {
        // Reads the cached flag, so the tint appears or fades only on scan ticks. Each channel
        // moves 12% toward a warm green, so red 100 becomes 103.
        if (!hasPassiveNearby) return;
        // Leve tinte verde calido cerca de animales pasivos
        color[0] = lerpInt(color[0], 125, 0.12f);
        color[1] = lerpInt(color[1], 175, 0.12f);
        color[2] = lerpInt(color[2], 95, 0.12f);
    }

    // ═══════════════════════════════════════════════════════════════════
    // MODIFICADORES DE SITUACION
    // ═══════════════════════════════════════════════════════════════════

    private static void applySituationModifiers(Player player, int[] color) {
        // Gliding, sleeping and crouching exclude each other, and gliding is checked first. Riding
        // is applied afterwards, on top of any of them.
        if (player.isFallFlying()) {
            // height is Y divided by 256, capped at 1. Below Y 0 it goes negative, and lerpInt
            // clamps it to 0, which gives the low-altitude blue.
            float height = (float) Math.min(player.getY() / 256.0, 1.0);
            int r = lerpInt(0x5F, 0x96, height);
            int g = lerpInt(0x96, 0xD2, height);
            int b = lerpInt(0xD7, 0xFF, height);
            color[0] = lerpInt(color[0], r, 0.45f);
            color[1] = lerpInt(color[1], g, 0.45f);
            color[2] = lerpInt(color[2], b, 0.45f);
        } else if (player.isSleeping()) {
            color[0] = lerpInt(color[0], RGBPalette.DORMIR[0], 0.40f);
            color[1] = lerpInt(color[1], RGBPalette.DORMIR[1], 0.40f);
            color[2] = lerpInt(color[2], RGBPalette.DORMIR[2], 0.40f);
        } else if (player.isCrouching()) {
            // Crouching keeps 55% of each channel: 200 becomes 110.
            color[0] = clamp((int)(color[0] * 0.55f));
            color[1] = clamp((int)(color[1] * 0.55f));
            color[2] = clamp((int)(color[2] * 0.55f));
        }

        // Montando
        if (player.getVehicle() != null) {
            // Riding adds a 20% pull toward the riding color after the posture step.
            color[0] = lerpInt(color[0], RGBPalette.MONTANDO[0], 0.20f);
            color[1] = lerpInt(color[1], RGBPalette.MONTANDO[1], 0.20f);
            color[2] = lerpInt(color[2], RGBPalette.MONTANDO[2], 0.20f);
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    // OVERLAYS DE VISION — se aplican encima sin suavizado (transicion instantanea)
    // ═══════════════════════════════════════════════════════════════════

    private static void applyVisionOverlays(Player player, int[] color) {
        // Effects stack by multiplication in this order: blindness keeps 8%, darkness keeps 12%
        // (15% on blue), and night vision then multiplies by 1.5. Blindness plus night vision
        // turns 100 into 12.
        if (player.hasEffect(MobEffects.BLINDNESS)) {
            color[0] = clamp((int)(color[0] * 0.08f));
            color[1] = clamp((int)(color[1] * 0.08f));
            color[2] = clamp((int)(color[2] * 0.08f));
        }
        if (player.hasEffect(MobEffects.DARKNESS)) {
            color[0] = clamp((int)(color[0] * 0.12f));
            color[1] = clamp((int)(color[1] * 0.12f));
            color[2] = clamp((int)(color[2] * 0.15f));
        }
        // Night vision can push channels past 255, where clamp caps them.
        if (player.hasEffect(MobEffects.NIGHT_VISION)) {
            color[0] = clamp((int)(color[0] * 1.5f));
            color[1] = clamp((int)(color[1] * 1.5f));
            color[2] = clamp((int)(color[2] * 1.5f));
        }
    }

    // ═══════════════════════════════════════════════════════════════════
    // UTILIDADES
    // ═══════════════════════════════════════════════════════════════════

    /** Devuelve true si el jugador esta en agua o sobre agua. */
    private static boolean isInOrOnWater(Level level, Player player, BlockPos pos) {
        // Either built-in water flag is enough. Otherwise the block at the feet and the one below
        // are checked, so standing on a water surface also counts.
        if (player.isInWater() || player.isUnderWater()) return true;
        // Chequear el bloque bajo los pies y el de los pies
        for (int dy = -1; dy <= 0; dy++) {
            if (level.getBlockState(pos.offset(0, dy, 0)).is(Blocks.WATER))
                return true;
        }
        return false;
    }

    /** Devuelve true si no hay cielo sobre la cabeza o hay hojas en los 4 bloques de arriba. */
    private static boolean isUnderTree(Level level, BlockPos pos) {
        // With no visible sky above the head block, the spot counts as shaded without checking
        // leaves.
        if (!level.canSeeSky(pos.above())) {
            return true;
        }
        // Only the ten leaf types listed are checked, one to four blocks above the feet; any other
        // cover does not count.
        for (int dy = 1; dy <= 4; dy++) {
            BlockState bs = level.getBlockState(pos.above(dy));
            if (bs.is(Blocks.OAK_LEAVES) || bs.is(Blocks.BIRCH_LEAVES) ||
                bs.is(Blocks.SPRUCE_LEAVES) || bs.is(Blocks.JUNGLE_LEAVES) ||
                bs.is(Blocks.ACACIA_LEAVES) || bs.is(Blocks.DARK_OAK_LEAVES) ||
                bs.is(Blocks.MANGROVE_LEAVES) || bs.is(Blocks.CHERRY_LEAVES) ||
                bs.is(Blocks.AZALEA_LEAVES) || bs.is(Blocks.FLOWERING_AZALEA_LEAVES)) {
                return true;
            }
        }
        return false;
    }

    private static boolean nearbyLava(Level level, BlockPos pos) {
        // A 5x5x5 cube, two blocks each way from the feet: 125 positions.
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-2, -2, -2), pos.offset(2, 2, 2))) {
            if (level.getBlockState(p).is(Blocks.LAVA)) return true;
        }
        return false;
    }

    private static float getFreezeIntensity(Player player) {
        int freezeTicks = player.getTicksFrozen();
        int maxFreezeTicks = player.getTicksRequiredToFreeze();
        // The cast to float keeps the ratio fractional, and the result is then clamped to 0..1.
        return clamp01((float) freezeTicks / maxFreezeTicks);
    }

    /**
     * Moves from a fraction factor of the way toward to, in place. Because each step is rounded, a
     * step below 0.5 is lost: with factor 0.12 a channel stays put once it is within 4 of its
     * target.
     */
    private static void smooth(int[] from, int[] to, float factor) {
        from[0] = lerpInt(from[0], to[0], factor);
        from[1] = lerpInt(from[1], to[1], factor);
        from[2] = lerpInt(from[2], to[2], factor);
    }

    /**
     * Multiplies each channel, truncates toward zero and clamps to 0..255.
     */
    private static int[] scaleColor(int r, int g, int b, float factor) {
        return new int[]{clamp((int)(r * factor)), clamp((int)(g * factor)), clamp((int)(b * factor))};
    }

    /**
     * t is clamped to 0..1 and the result is rounded and clamped: lerpInt(100, 200, 0.12f) gives
     * 112.
     */
    private static int lerpInt(int a, int b, float t) {
        return clamp(Math.round(a + (b - a) * clamp01(t)));
    }

    /**
     * All color math passes through these clamps, so every channel sent to the engine stays within
     * 0..255.
     */
    private static int clamp(int v) { return v < 0 ? 0 : (v > 255 ? 255 : v); }
    private static float clamp01(float v) { return v < 0f ? 0f : (v > 1f ? 1f : v); }

    // ═══════════════════════════════════════════════════════════════════
    // EVENTOS PONTUALES
    // ═══════════════════════════════════════════════════════════════════

    public static void onPlayerHurt(LivingIncomingDamageEvent event) {
        // Only damage to a Player, on the non-client side, requests the red flash.
        if (event.getEntity() instanceof Player p && !p.level().isClientSide()) {
            // No flash while a status that already dominates the color is active.
            if (hasDominantStatus(p)) return;
            RGBEngine.INSTANCE.flash(0xFF, 0x28, 0x28, 350);
        }
    }

    // Estados que ya dominan el color; con ellos no se dispara el flash de dano.
    private static boolean hasDominantStatus(Player player) {
        // Covers the first five priority events plus blindness and darkness. Low health, bosses
        // and nearby blocks do not suppress the flash.
        return player.isFullyFrozen()
            || player.isOnFire()
            || player.hasEffect(MobEffects.POISON)
            || player.hasEffect(MobEffects.WITHER)
            || player.hasEffect(MobEffects.CONFUSION)
            || player.hasEffect(MobEffects.BLINDNESS)
            || player.hasEffect(MobEffects.DARKNESS);
    }

    public static void onExplosion(ExplosionEvent.Detonate event) {
        // Only detonations on the non-client side are handled.
        if (event.getLevel().isClientSide()) return;
        // The explosion center is rounded to a block. The squared-distance test below 400 means
        // within 20 blocks of that block's corner.
        BlockPos center = BlockPos.containing(event.getExplosion().center());
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.distanceToSqr(center.getX(), center.getY(), center.getZ()) < 400) {
            RGBEngine.INSTANCE.flash(0xFF, 0xB4, 0x32, 300);
        }
    }

    public static void onEntityDeath(LivingDeathEvent event) {
        // Only deaths seen on the client side count. The death of any living entity within 10
        // blocks of the local player (squared distance under 100) triggers the pale yellow flash.
        if (!event.getEntity().level().isClientSide()) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (mc.player.distanceToSqr(event.getEntity().position()) < 100) {
            RGBEngine.INSTANCE.flash(220, 220, 100, 200);
        }
    }
}
