// Ejemplo que hace la parte del cliente (lo que NeoForge y el juego harian): arranca el stand-in del
// Chroma SDK, construye el mod con un bus real y le publica los eventos de unos segundos de juego.
package standin;

import com.solsanor.SolsaNor;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.lwjgl.glfw.GLFW;

public final class ClientExample {
    private ClientExample() {}

    public static void main(String[] args) throws Exception {
        ChromaSdkStandIn sdk = new ChromaSdkStandIn();
        IEventBus modBus = BusBuilder.builder().build();
        new SolsaNor(modBus);
        modBus.post(new RegisterKeyMappingsEvent());

        // Una llanura del Overworld a mediodia, con el jugador de pie en ella.
        Holder<Biome> plains = new Holder<>(new Biome(0x91BD59, 0x3F76E4, Biome.Precipitation.RAIN),
                new ResourceKey<>(ResourceLocation.withDefaultNamespace("plains")));
        Level level = new Level(Level.OVERWORLD, true, plains);
        level.dayTime = 6000;
        LocalPlayer player = new LocalPlayer(level);
        player.setPos(0.5, 64, 0.5);
        Minecraft mc = Minecraft.getInstance();
        mc.level = level;
        mc.player = player;
        tick(60);

        level.dayTime = 18000; // anochece
        tick(60);

        KeyMapping.click(GLFW.GLFW_KEY_F9);
        tick(3);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(new GuiGraphics()));

        // El mismo jugador, visto por el servidor, recibe dano.
        Player onServer = new Player(new Level(Level.OVERWORLD, false, plains));
        NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(onServer));
        tick(20);

        mc.level = null;
        mc.player = null;
        tick(1);
        ChromaSdkStandIn.Session s = sdk.latest();
        for (int i = 0; i < 200 && s != null && s.open; i++) Thread.sleep(50);
        sdk.stop();
    }

    /** n ticks de cliente, 20 por segundo. */
    private static void tick(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            Thread.sleep(50);
        }
    }
}
