package com.solsanor;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

import standin.ChromaSdkStandIn;

/**
 * La parte del juego en las pruebas: el stand-in del SDK, el bus del mod y SolsaNor construido una
 * sola vez (como NeoForge), un mundo pequeno y ticks de cliente a 20 por segundo. Captura stderr,
 * donde escribe el log del mod.
 */
final class Harness {
    /** Llanura: hierba 0x91BD59, agua 0x3F76E4. */
    static final Holder<Biome> PLAINS = new Holder<>(new Biome(0x91BD59, 0x3F76E4, Biome.Precipitation.RAIN),
            new ResourceKey<>(ResourceLocation.withDefaultNamespace("plains")));
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    static ChromaSdkStandIn sdk;

    static {
        // Locales, no LOG: otro hilo que escriba durante esta inicializacion no debe esperar a la clase.
        PrintStream err = System.err;
        ByteArrayOutputStream log = LOG;
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                err.write(b);
                log.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                err.write(b, off, len);
                log.write(b, off, len);
            }
        }, true));
        try {
            sdk = new ChromaSdkStandIn();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        IEventBus modBus = BusBuilder.builder().build();
        new SolsaNor(modBus);
        modBus.post(new RegisterKeyMappingsEvent());
    }

    private Harness() {}

    static String log() {
        return LOG.toString(StandardCharsets.UTF_8);
    }

    /** Overworld del cliente a mediodia, en la llanura. */
    static Level overworld() {
        Level level = new Level(Level.OVERWORLD, true, PLAINS);
        level.dayTime = 6000;
        return level;
    }

    /** Pone al jugador de pie en (0.5, 64, 0.5) de level. */
    static LocalPlayer place(Level level) {
        LocalPlayer player = new LocalPlayer(level);
        player.setPos(0.5, 64, 0.5);
        Minecraft.getInstance().level = level;
        Minecraft.getInstance().player = player;
        return player;
    }

    /** place(level) y espera a que el mod abra sesion. */
    static LocalPlayer enter(Level level) {
        LocalPlayer player = place(level);
        tickUntil("sesion abierta", () -> session() != null);
        return player;
    }

    /** Sale del mundo y espera a que el mod cierre su sesion; apaga el overlay si quedo encendido. */
    static void leave() {
        if (RgbDebugOverlay.isEnabled()) KeyMapping.click(GLFW.GLFW_KEY_F9);
        Minecraft.getInstance().level = null;
        Minecraft.getInstance().player = null;
        tickUntil("sesion cerrada", () -> session() == null);
    }

    /** La sesion abierta mas reciente del SDK, o null. */
    static ChromaSdkStandIn.Session session() {
        ChromaSdkStandIn.Session s = sdk.latest();
        return s != null && s.open ? s : null;
    }

    /** El color que muestra ahora el Chroma Link se aleja menos de 4 por canal de (r, g, b). */
    static boolean shows(int r, int g, int b) {
        ChromaSdkStandIn.Session s = session();
        int[] c = s == null ? null : s.rgb;
        return c != null && Math.abs(c[0] - r) <= 4 && Math.abs(c[1] - g) <= 4 && Math.abs(c[2] - b) <= 4;
    }

    static void tick(int n) {
        for (int i = 0; i < n; i++) {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            sleep(50);
        }
    }

    static void tickUntil(String what, BooleanSupplier done) {
        until(what, () -> tick(1), done);
    }

    /** Repite step hasta que done se cumpla; falla si no llega en 20 s. */
    static void until(String what, Runnable step, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("no llego: " + what);
            step.run();
            sleep(10);
        }
    }

    /** Enciende el overlay con F9 y espera al primer registro. */
    static void overlayOn() {
        KeyMapping.click(GLFW.GLFW_KEY_F9);
        tick(1);
    }

    /** Un frame del overlay: lo que dibujo. */
    static List<String> render() {
        GuiGraphics g = new GuiGraphics();
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g));
        return g.drawn;
    }

    /** La etiqueta de la entrada mas reciente del overlay (encendido). */
    static String tag() {
        String now = render().stream().filter(l -> l.contains("AHORA: [")).findFirst().orElse("");
        return now.isEmpty() ? "" : now.substring(now.indexOf("AHORA: [") + 8, now.indexOf(']', now.indexOf("AHORA: [")));
    }

    /** Espera sin ticks; tras 200 ms el limite de frecuencia del motor deja pasar el siguiente envio. */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
