/*
 * Drives the mod end to end through Harness and checks what it produced: the commands, current
 * rgb, heartbeats and open flag recorded by ChromaSdkStandIn, the captured log, or the lines drawn
 * by the overlay. The mod and the SDK server are built once in Harness's static block, so every
 * test shares them. The AfterEach leave closes the session and turns the overlay off, so the next
 * test starts with no world. Colour checks go through shows, which allows a difference of up to 4
 * per channel.
 */
package com.solsanor;

import static com.solsanor.Harness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import standin.ChromaSdkStandIn;

/** Un test por cada trabajo de JOBS.md, por el camino que une el propio programa. */
class JobsTest {

    /**
     * Runs even after a failed assertion, so an open session or a lit overlay never reaches the
     * next test; in tests that never enter a world it just waits until no session is open.
     */
    @AfterEach
    void salir() {
        leave();
    }

    @Test
    void job1_arranqueRegistraEventosYTeclaF9() {
        // These lines come from the one-time setup in Harness's static block, so they are in the
        // shared log whichever test runs first.
        assertTrue(log().contains("Razer Lights Control cargado: registrando eventos..."));
        assertTrue(log().contains("Razer Lights Control: eventos registrados en NeoForge.EVENT_BUS"));
        // KeyMapping.click only reaches registered mappings, so F9 works in the later tests only
        // if this holds.
        assertTrue(KeyMapping.REGISTERED.contains(RgbDebugOverlay.KEY_DEBUG));
    }

    @Test
    void job2_sesionAbreConNegroLatidoYSeCierraAlSalir() {
        enter(overworld());
        ChromaSdkStandIn.Session first = session();
        // The first command of a new session must be static black, sent before any ambient colour.
        tickUntil("negro inicial", () -> !first.applied.isEmpty());
        assertEquals("/chromalink CHROMA_STATIC RGB(0,0,0)", first.applied.get(0));
        // heartbeats is a counter; a value above zero shows the engine keeps the session alive.
        tickUntil("heartbeat", () -> first.heartbeats.get() > 0);

        // first is kept after leave so its open flag can be checked once it is closed.
        leave();
        assertFalse(first.open);
        enter(overworld());
        // Re-entering must open a new session with a new id, not reuse the closed one.
        assertNotEquals(first.id, session().id);
    }

    @Test
    void job3_colorAmbientalDeLaSuperficieAMediodiaYAlAmanecer() {
        Level level = overworld();
        // Trace for the target: 145×0.85≈123.3, 189×0.85≈160.7, 89×0.85≈75.7, within 4 of (123,
        // 160, 75).
        enter(level);
        // Hierba 0x91BD59 (145, 189, 89) al 85 %.
        tickUntil("superficie de dia", () -> shows(123, 160, 75));
        List<String> applied = session().applied;
        // The latest command must be a static effect, not a custom one.
        assertTrue(applied.get(applied.size() - 1).startsWith("/chromalink CHROMA_STATIC"));
        // 23500 is just before the day wraps at 24000. Trace: 85+0.45×60=112, 110+0.45×79≈145.6,
        // 175−0.45×86≈136.3, then ×0.72 gives about (80.6, 104.8, 98.1).
        level.dayTime = 23500;
        // Amanecer: el cian (85, 110, 175) un 45 % hacia la hierba, al 72 %.
        tickUntil("amanecer", () -> shows(80, 104, 97));
    }

    @Test
    void job4_objetoEnLaManoYCegueraEncima() {
        LocalPlayer player = enter(overworld());
        // Trace: 123−0.35×23≈115, 160+0.35×60=181, 75+0.35×180=138.
        player.mainHand = new ItemStack(Items.DIAMOND_PICKAXE, false);
        // (123, 160, 75) mezclado un 35 % hacia el diamante (100, 220, 255).
        tickUntil("diamante", () -> shows(115, 181, 138));
        // (9, 14, 11) equals the diamond blend (115, 181, 138) scaled by about 0.08.
        player.effects.add(MobEffects.BLINDNESS);
        tickUntil("ceguera", () -> shows(9, 14, 11));
    }

    @Test
    void job5_colorDePrioridadReemplazaAlAmbiente() {
        Level level = overworld();
        LocalPlayer player = enter(level);
        overlayOn();
        LivingEntity skeleton = new LivingEntity(EntityType.WITHER_SKELETON, level);
        skeleton.setPos(3.5, 64, 0.5);
        level.addFreshEntity(skeleton);
        // A wither skeleton three blocks away does not change the ambient tag over 21 ticks, while
        // setting the player on fire below does change the colour.
        tick(21);
        assertEquals("SUPERFICIE DIA", tag());
        player.onFire = true;
        // Fire is accepted as a band of orange values rather than a single colour.
        tickUntil("fuego", () -> {
            int[] c = session().rgb;
            return c != null && c[0] >= 250 && c[1] >= 150 && c[1] <= 205 && c[2] <= 30;
        });
    }

    @Test
    void job6_danoEnElServidorDestellaRojoYVuelveElColor() {
        enter(overworld());
        tickUntil("superficie de dia", () -> shows(123, 160, 75));
        // false marks a server-side level; the damage flash comes from a server player, not the
        // client LocalPlayer.
        Player onServer = new Player(new Level(Level.OVERWORLD, false, PLAINS));
        // Waits past the 200 ms send limit, so the previous send does not hold the flash back.
        sleep(300);
        NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(onServer));
        // The until steps do nothing, so the red flash and the return to ambient must arrive with
        // no client tick posted.
        until("destello rojo", () -> { }, () -> shows(255, 40, 40));
        until("vuelve el color sin otro tick", () -> { }, () -> shows(123, 160, 75));
    }

    @Test
    void job7_f9MuestraElOverlayConLasDiezUltimasEntradas() {
        enter(overworld());
        overlayOn();
        assertTrue(RgbDebugOverlay.isEnabled());
        // 12 ticks add more entries than the overlay keeps, so exactly ten grey #FFE0E0E0 history
        // lines prove the cap; the AHORA line is counted apart.
        tick(12);
        List<String> drawn = render();
        assertTrue(drawn.stream().anyMatch(l -> l.endsWith("RGB MOD DEBUG   [F9 = apagar]")));
        assertTrue(drawn.stream().anyMatch(l -> l.contains("AHORA: [SUPERFICIE DIA] AMBIENTE RGB(")));
        assertEquals(10, drawn.stream().filter(l -> l.contains("#FFE0E0E0 [SUPERFICIE DIA] AMBIENTE")).count());

        // A second click turns the overlay off; one tick lets the mod consume the click, and after
        // that a frame draws nothing.
        KeyMapping.click(GLFW.GLFW_KEY_F9);
        tick(1);
        assertTrue(render().isEmpty());
    }

    @Test
    void job8_lineaDeEstadoCadaSesentaTicks() {
        enter(overworld());
        // Limit −1 keeps trailing empty pieces, so the piece count is always occurrences plus one;
        // before+1 means exactly one status line in 60 ticks.
        int before = log().split("RGB tag=", -1).length;
        tick(60);
        String log = log();
        assertEquals(before + 1, log.split("RGB tag=", -1).length);
        // pos is the floored block of (0.5, 64, 0.5).
        assertTrue(log.substring(log.lastIndexOf("RGB tag=")).startsWith("RGB tag=SUPERFICIE DIA pos=(0, 64, 0) color=("));
    }

    @Test
    void job9_apiDeChromaClient() throws Exception {
        // Talks to the SDK directly, with no world; the session it opens is the SDK's latest, so
        // session() returns it.
        ChromaClient client = new ChromaClient();
        assertTrue(client.getSdkVersion().contains("\"version\""));
        ChromaClient.Session s = client.init();
        ChromaSdkStandIn.Session sdkSession = session();
        assertEquals(sdkSession.id, s.sessionId);
        assertEquals("http://localhost:" + ChromaSdkStandIn.PORT + "/sdk/" + s.sessionId, s.uri);

        assertTrue(client.setStatic(s.uri, 255, 128, 0));
        assertArrayEquals(new int[]{255, 128, 0}, sdkSession.rgb);
        // Ints are read as 0xBBGGRR: 0x0000FF arrives as RGB(255,0,0) and 0xFF0000 as
        // RGB(0,0,255).
        assertTrue(client.setCustom5(s.uri, new int[]{0x0000FF, 0x00FF00, 0xFF0000, 0, 0xFFFFFF}));
        assertEquals("/chromalink CHROMA_CUSTOM [RGB(255,0,0) RGB(0,255,0) RGB(0,0,255) RGB(0,0,0) RGB(255,255,255)]",
                sdkSession.applied.get(sdkSession.applied.size() - 1));
        assertTrue(client.setNone(s.uri));
        assertEquals("CHROMA_NONE", sdkSession.effect);
        assertTrue(client.heartbeat(s.uri));
        // The count is 1 because heartbeats are counted per session and this session is new.
        assertEquals(1, sdkSession.heartbeats.get());
        assertTrue(client.destroy(s.uri));
        assertFalse(sdkSession.open);
        // A second destroy of the same uri reports false.
        assertFalse(client.destroy(s.uri));
    }

    @Test
    void job10_apiDeRGBEngine() {
        // No world is loaded and no tick is posted, so only the calls below drive the engine.
        assertNull(Minecraft.getInstance().level);
        RGBEngine engine = RGBEngine.INSTANCE;
        engine.ensureStarted();
        // The step repeats the request on every poll until the colour shows.
        until("color pedido", () -> engine.request(10, 20, 30), () -> shows(10, 20, 30));
        // A single request with no repeats must still end up shown.
        engine.request(40, 50, 60);
        until("ultimo color pedido", () -> { }, () -> shows(40, 50, 60));
        engine.flash(200, 0, 0, 400);
        // The loop keeps requesting (10, 20, 30) during the flash, yet red must show; afterwards
        // the same requests bring that colour back.
        until("destello", () -> engine.request(10, 20, 30), () -> shows(200, 0, 0));
        until("vuelve el color", () -> engine.request(10, 20, 30), () -> shows(10, 20, 30));
        // off gives up the device; the sign is the CHROMA_NONE effect.
        until("control a Synapse", engine::off, () -> "CHROMA_NONE".equals(session().effect));
        // The session is kept before stop because session() returns null once it closes.
        ChromaSdkStandIn.Session s = session();
        engine.stop();
        until("sesion cerrada", () -> { }, () -> !s.open);
    }
}
