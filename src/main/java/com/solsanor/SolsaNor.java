/*
 * Mod entry point. Its constructor subscribes the RgbEventHandlers tick, hurt, explosion and death
 * listeners to the game bus. On the client it also registers the debug overlay's key on the mod
 * bus and its renderer on the game bus.
 */
package com.solsanor;

import com.mojang.logging.LogUtils;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(SolsaNor.MODID)
public class SolsaNor {
    public static final String MODID = "solsanor";
    /**
     * RGBEngine also logs Chroma session startup and send errors here.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    public SolsaNor(IEventBus modEventBus) {
        LOGGER.info("Razer Lights Control cargado: registrando eventos...");

        // Eventos de juego.
        NeoForge.EVENT_BUS.addListener(RgbEventHandlers::onClientTick);
        NeoForge.EVENT_BUS.addListener(RgbEventHandlers::onPlayerHurt);
        NeoForge.EVENT_BUS.addListener(RgbEventHandlers::onExplosion);
        NeoForge.EVENT_BUS.addListener(RgbEventHandlers::onEntityDeath);

        // Debug overlay (solo cliente): tecla + registro de la ultima fuente que pinto.
        if (FMLLoader.getDist() == Dist.CLIENT) {
            // RegisterKeyMappingsEvent is fired on the mod bus, not NeoForge.EVENT_BUS, so the F9
            // key is registered here.
            modEventBus.addListener(RgbDebugOverlay::registerKeyBindings);
            NeoForge.EVENT_BUS.addListener(RgbDebugOverlay::render);
        }

        LOGGER.info("Razer Lights Control: eventos registrados en NeoForge.EVENT_BUS");
    }
}
