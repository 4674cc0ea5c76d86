/*
 * Checks the rules the end-to-end jobs rest on. These are how ChromaClient falls back between SDK
 * paths and rewrites the announced address, how a later tick retries after the service was down,
 * and how the ambient tag is built from place, time and weather. It also covers the ranking of
 * priority colours, night-vision scaling, not resending an unchanged colour, and which flash
 * events are dropped. It shares Harness's static sdk and mod, so changes to refused paths and the
 * announced base rely on the AfterEach to undo them; one test replaces sdk outright.
 */
package com.solsanor;

import static com.solsanor.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.ChromaSdkStandIn;

/** Las reglas, ramas y caminos de error en que se apoyan los trabajos. */
class RulesTest {

    @AfterEach
    void salir() {
        // refused and announcedBase live on the shared sdk, so they are reset before leave to keep
        // later tests from meeting refused paths or an odd address.
        sdk.refused.clear();
        sdk.announcedBase = "http://localhost:" + ChromaSdkStandIn.PORT;
        leave();
    }

    @Test
    void clienteRecurreAChromasdkNormalizaLaUriYPasaAEffect() throws Exception {
        ChromaClient client = new ChromaClient();
        // With the first path refused, init must still succeed through /chromasdk.
        sdk.refused.add("/razer/chromasdk");
        // The announced base uses another scheme and host, yet the returned uri must be http on
        // localhost with the same port.
        sdk.announcedBase = "ws://chromasdk.io:" + ChromaSdkStandIn.PORT;
        ChromaClient.Session s = client.init();
        assertEquals("http://localhost:" + ChromaSdkStandIn.PORT + "/sdk/" + s.sessionId, s.uri);

        // With /chromalink refused, setStatic falls back to /effect, seen as the session's first
        // applied command.
        sdk.refused.add("/chromalink");
        assertTrue(client.setStatic(s.uri, 1, 2, 3));
        assertEquals("/effect CHROMA_STATIC RGB(1,2,3)", session().applied.get(0));
        sdk.refused.add("/effect");
        // With both paths refused, setStatic reports false instead of throwing, and destroy still
        // works.
        assertFalse(client.setStatic(s.uri, 4, 5, 6));
        assertTrue(client.destroy(s.uri));

        sdk.refused.add("/chromasdk");
        // Refusing /chromasdk too leaves init no path, so it throws.
        assertThrows(Exception.class, client::init);
    }

    @Test
    void sinServicioSeRegistraElErrorYUnTickPosteriorReintenta() throws Exception {
        // After stop, getSdkVersion gives null rather than throwing.
        sdk.stop();
        assertNull(new ChromaClient().getSdkVersion());
        // mark skips earlier log text, so only an error logged by this test counts.
        int mark = log().length();
        // place, not enter: enter would wait for a session that cannot open.
        place(overworld());
        tickUntil("error registrado", () -> log().indexOf("RGB Mod: error iniciando sesion Chroma", mark) >= 0);
        // The new instance replaces the static sdk that session() reads; ticks alone must then
        // open a session.
        sdk = new ChromaSdkStandIn();
        tickUntil("sesion tras reintentar", () -> session() != null);
    }

    @Test
    void ramasDelAmbienteYPalabrasDeHoraYClima() {
        Level level = overworld();
        enter(level);
        overlayOn();
        assertEquals("SUPERFICIE DIA", tag());
        // Leaves three blocks above the feet at y 64 turn SUPERFICIE into SOMBRA.
        level.setBlock(new BlockPos(0, 67, 0), Blocks.OAK_LEAVES);
        tick(1);
        assertEquals("SOMBRA DIA", tag());
        // Stone higher up gives CUEVA even with the leaves still there.
        level.setBlock(new BlockPos(0, 90, 0), Blocks.STONE);
        tick(1);
        assertEquals("CUEVA DIA", tag());
        // Water below the feet, dayTime 18000 and rain change all three words at once.
        level.setBlock(new BlockPos(0, 63, 0), Blocks.WATER);
        level.dayTime = 18000;
        level.raining = true;
        tick(1);
        assertEquals("AGUA NOCHE LLUVIA", tag());
        // Thunder gives TORMENTA in place of LLUVIA; dayTime 0 reads as AMANECER/ATARDECER.
        level.thundering = true;
        level.dayTime = 0;
        tick(1);
        assertEquals("AGUA AMANECER/ATARDECER TORMENTA", tag());
        // The Nether and End tags carry no weather word.
        place(new Level(Level.NETHER, true, PLAINS));
        tick(1);
        assertEquals("NETHER AMANECER/ATARDECER", tag());
        place(new Level(Level.END, true, PLAINS));
        tick(1);
        assertEquals("END AMANECER/ATARDECER", tag());
    }

    @Test
    void deLosColoresDePrioridadGanaElPrimero() {
        Level level = overworld();
        LocalPlayer player = enter(level);
        overlayOn();
        // De menor a mayor: cada uno debe ganar a todos los anteriores.
        Runnable[] add = {
            () -> level.setBlock(new BlockPos(2, 64, 0), Blocks.LAVA),
            () -> level.setBlockEntity(new BlockEntity(BlockEntityType.BEACON, new BlockPos(0, 60, 0))),
            () -> level.setBlock(new BlockPos(3, 64, 3), Blocks.SPAWNER),
            () -> level.setBlock(new BlockPos(-3, 64, 0), Blocks.NETHER_PORTAL),
            () -> level.setBlock(new BlockPos(0, 64, -3), Blocks.END_PORTAL_FRAME),
            () -> level.addFreshEntity(mob(EntityType.WITHER, level, 10)),
            () -> level.addFreshEntity(mob(EntityType.ENDER_DRAGON, level, -10)),
            () -> player.health = 8,
            () -> player.effects.add(MobEffects.CONFUSION),
            () -> player.effects.add(MobEffects.WITHER),
            () -> player.effects.add(MobEffects.POISON),
            () -> player.onFire = true,
            () -> player.ticksFrozen = 140,
        };
        // wins[i] names the tag expected after add[i]: health 8 of 20 gives SALUD_BAJA, and
        // ticksFrozen 140 equals getTicksRequiredToFreeze, so isFullyFrozen is true.
        String[] wins = {"LAVA", "BEACON", "SPAWNER", "PORTAL_NETHER", "PORTAL_END", "WITHER_BOSS",
            "ENDER_DRAGON", "SALUD_BAJA", "CONFUSION", "WITHER", "VENENO", "FUEGO", "CONGELADO"};
        // Nothing is removed between steps, so each new source must beat every earlier one that is
        // still active.
        for (int i = 0; i < add.length; i++) {
            add[i].run();
            String expected = wins[i];
            // expected is copied into a local because the lambda cannot capture the changing i.
            tickUntil(expected, () -> expected.equals(tag()));
        }
    }

    @Test
    void visionSeAplicaEncimaDeLaPrioridad() {
        LocalPlayer player = enter(overworld());
        player.effects.add(MobEffects.WITHER);
        // Wither gives (30, 28, 38); night vision multiplies each channel by 1.5, giving 45, 42
        // and 57.
        tickUntil("wither", () -> shows(30, 28, 38));
        player.effects.add(MobEffects.NIGHT_VISION);
        tickUntil("vision nocturna x1.5", () -> shows(45, 42, 57));
    }

    @Test
    void colorSinCambiosNoSeReenvia() {
        enter(overworld());
        tickUntil("superficie de dia", () -> shows(123, 160, 75));
        // The first 40 ticks let pending sends finish; the count must then stay the same over 40
        // more ticks.
        tick(40);
        int sent = session().applied.size();
        tick(40);
        assertEquals(sent, session().applied.size());
    }

    @Test
    void destellosSoloCercaEnSuLadoYSinEstadoDominante() {
        Level level = overworld();
        LocalPlayer player = enter(level);
        tickUntil("superficie de dia", () -> shows(123, 160, 75));
        // false marks a server-side level; the later steps show explosions count from it and
        // deaths from the client level.
        Level server = new Level(Level.OVERWORLD, false, PLAINS);
        Player darkened = new Player(server);
        darkened.effects.add(MobEffects.DARKNESS);

        // Waits past the 200 ms send limit, so a wrongly triggered flash would be sent and
        // counted.
        sleep(300);
        int sent = session().applied.size();
        // Each of these six must be ignored: a server explosion about 25 blocks off, a close
        // client explosion, a client death 12 blocks off, a close server death, damage to the
        // client player, and damage to a server player under darkness.
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(server, new Explosion(new Vec3(25, 64, 0))));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, new Explosion(new Vec3(3, 64, 0))));
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(mob(EntityType.ZOMBIE, level, 12)));
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(mob(EntityType.ZOMBIE, server, 3)));
        NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(player));
        NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(darkened));
        // The wait gives any flash time to reach applied, so an unchanged size means all six were
        // dropped.
        sleep(500);
        assertEquals(sent, session().applied.size());

        // A server explosion about 10 blocks away flashes orange.
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(server, new Explosion(new Vec3(10, 64, 0))));
        until("explosion naranja", () -> { }, () -> shows(255, 180, 50));
        // Another wait past the send limit, so the next flash is not held back.
        sleep(300);
        // A client death 5 blocks away flashes yellow.
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(mob(EntityType.ZOMBIE, level, 5)));
        until("muerte cercana", () -> { }, () -> shows(220, 220, 100));
    }

    /** Una criatura en (x + 0.5, 64, 0.5) de level. */
    private static LivingEntity mob(EntityType type, Level level, int x) {
        LivingEntity mob = new LivingEntity(type, level);
        mob.setPos(x + 0.5, 64, 0.5);
        return mob;
    }
}
