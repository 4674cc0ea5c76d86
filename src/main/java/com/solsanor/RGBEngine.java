package com.solsanor;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Motor del Chroma Link: abre la sesion con el SDK y publica el color deseado
 * desde un worker propio, con limite de frecuencia.
 *
 * Diseno:
 *  - estado deseado: wantedBgr (-1 = devolver el control a Synapse) o un
 *    destello efimero (flashBgr + flashUntil).
 *  - solo se publica si el estado efectivo cambio respecto a lo ya enviado;
 *    si se repite, no-op.
 *  - heartbeat PUT cada ~3 s por separado.
 *  - destroy DELETE en stop (limpia la sesion del SDK).
 */
public final class RGBEngine {

    /**
     * A single instance owns one daemon worker thread. All SDK calls run on it in submission
     * order, and it never keeps the JVM alive.
     */
    public static final RGBEngine INSTANCE = new RGBEngine();

    private static final long TICK_MS = 150;
    private static final long HEARTBEAT_MS = 3000;
    private final ChromaClient client = new ChromaClient();
    private final ScheduledExecutorService worker =
            Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "rgb-chroma");
                t.setDaemon(true);
                return t;
            });

    private final AtomicBoolean started = new AtomicBoolean(false);

    private volatile String base;
    /**
     * -1 cannot collide with a colour, because encodeColor of 0..255 inputs leaves the top byte
     * zero.
     */
    private volatile int wantedBgr = -1;      // -1 = devolver el control al automatico de Synapse
    private volatile long flashUntil = 0;     // ms: mientras sea futuro, pisa wantedBgr con flashBgr
    private volatile int flashBgr = 0;        // color del destello, ya codificado en BGR
    /**
     * Starts at 0, matching the black sent in initSession. A later request for black is therefore
     * treated as already shown.
     */
    private volatile int lastSentBgr = 0;
    private volatile Future<?> heartbeatTask;

    private RGBEngine() {}

    /**
     * Arranca el motor: inicia en el worker la sesion del SDK. Idempotente.
     */
    public void ensureStarted() {
        // Only the first caller queues initSession. started is true before base exists, so flushes
        // queued meanwhile exit on base == null and that state is dropped.
        if (started.compareAndSet(false, true)) {
            worker.execute(this::initSession);
        }
    }

    /** Detiene el motor; idempotente. Cancela el heartbeat y cierra la sesion del SDK. */
    public void stop() {
        if (started.getAndSet(false)) {
            // Runs on the worker after any queued init or flush, so teardown never overlaps a
            // send.
            worker.execute(() -> {
                Future<?> task = heartbeatTask;
                if (task != null) task.cancel(false);
                heartbeatTask = null;
                try {
                    if (base != null) client.destroy(base);
                } catch (Exception e) {
                }
                base = null;
                lastSentBgr = 0;
            });
        }
    }

    /**
     * Solicita pintar un color SOLIDO (estado duradero). Lo guarda como estado
     * deseado y lo publica si el limite de frecuencia lo permite.
     * Entrada en perceptual sRGB; se publica en BGR.
     */
    public void request(int r, int g, int b) {
        wantedBgr = ChromaClient.encodeColor(r, g, b);
        maybeFlush();
    }

    /** Devuelve el control del Chroma Link a Synapse (estado duradero = -1). */
    public void off() {
        wantedBgr = -1;
        maybeFlush();
    }

    /**
     * Publica un DESTELLO efimero que toma prioridad sobre el estado deseado
     * durante durationMs; despues vale de nuevo wantedBgr.
     * Entrada en perceptual sRGB; se publica en BGR.
     */
    public void flash(int r, int g, int b, int durationMs) {
        flashBgr = ChromaClient.encodeColor(r, g, b);
        flashUntil = System.currentTimeMillis() + durationMs;
        maybeFlush();
        // Al vencer el destello se publica de nuevo wantedBgr, aunque no llegue otra peticion.
        worker.schedule(this::maybeFlush, durationMs + 1L, TimeUnit.MILLISECONDS);
    }

    // -----------------------------------------------------------------
    // Internos
    // -----------------------------------------------------------------

    // Publicacion con rate-limit: dentro de TICK_MS desde el ultimo envio el
    // flush se aplaza hasta cumplirlo; como mucho queda un flush encolado a la vez.
    private volatile long lastSend = 0;
    private final AtomicBoolean flushQueued = new AtomicBoolean(false);

    private void maybeFlush() {
        if (!started.get()) return; // motor en reposo: no se publica ni se programa nada
        long now = System.currentTimeMillis();
        // A call within TICK_MS of the last send is deferred until TICK_MS has passed. The queued
        // flush reads the state when it runs, so the latest call's state goes out.
        long wait = Math.max(0, TICK_MS - (now - lastSend));
        if (flushQueued.compareAndSet(false, true)) {
            worker.schedule(this::flush, wait, TimeUnit.MILLISECONDS);
        }
    }

    private void initSession() {
        try {
            SolsaNor.LOGGER.info("RGB Mod: iniciando sesion Chroma...");
            ChromaClient.Session s = client.init();
            base = s.uri;
            SolsaNor.LOGGER.info("RGB Mod: sesion iniciada -> {}", s.uri);
            // Color inicial negro; luego se programa el heartbeat de la sesion.
            client.setStaticRaw(base, 0);
            // Blocks the worker for 1200 ms, so any queued flush waits behind it.
            Thread.sleep(1200);
            heartbeatTask = worker.scheduleWithFixedDelay(() -> {
                if (started.get() && base != null) {
                    client.heartbeat(base);
                }
            }, HEARTBEAT_MS, HEARTBEAT_MS, TimeUnit.MILLISECONDS);
            SolsaNor.LOGGER.info("RGB Mod: listo.");
        } catch (Exception e) {
            // Reset so a later ensureStarted() can retry initialisation.
            started.set(false);
            SolsaNor.LOGGER.error("RGB Mod: error iniciando sesion Chroma", e);
        }
    }

    private void flush() {
        // Cleared before reading state, so a request that arrives during this send can queue
        // another flush.
        flushQueued.set(false);
        // Motor pasivo: si se detuvo, no publicar nada (un flush encolado queda inerte).
        if (!started.get()) return;
        String b = base;
        if (b == null) return;
        try {
            long now = System.currentTimeMillis();
            // El destello efimero toma prioridad MIENTRAS este activo; al terminar
            // se vuelve a lo que se sostiene (wantedBgr).
            int effective = (now < flashUntil) ? flashBgr : wantedBgr;

            if (effective == lastSentBgr) {
                // Updating lastSend even on a no-op keeps repeated identical requests
                // rate-limited.
                lastSend = now;
                return; // ya pintado: no tocar nada (ni publicar ni soltar)
            }
            // -1 devuelve el control a Synapse.
            boolean ok = (effective == -1)
                    ? client.setNone(b)
                    : client.setStaticRaw(b, effective);
            // lastSentBgr is recorded only on success, so a failed colour is resent on the next
            // flush.
            if (ok) lastSentBgr = effective;
            lastSend = now;
        } catch (Exception e) {
            SolsaNor.LOGGER.error("RGB Mod: error enviando color", e);
        }
    }
}
