package com.solsanor;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cliente minimo para Razer Chroma RGB SDK REST API.
 *
 * Secuencia: POST /razer/chromasdk (o /chromasdk) -> extraer uri+sessionId ->
 * PUT efectos (hacia base + /chromalink, o base + /effect) -> PUT heartbeat
 * periodico -> DELETE base al cerrar.
 *
 * Efectos:
 *  - CHROMA_STATIC  param {"color": <0x00BBGGRR>}
 *  - CHROMA_NONE    sin param
 *  - CHROMA_CUSTOM  param como matriz 2D: [[BGR,...]]
 *
 * La URI de sesion puede venir como ws:// o con chromasdk.io; se normaliza a
 * http:// y localhost.
 */
public final class ChromaClient {

    private static final String INIT_HOST = "localhost";
    private static final int INIT_PORT = 54235;
    /**
     * Used when the init response has no "uri" or a blank one. A reply that carries only a
     * sessionId is still accepted.
     */
    private static final String FALLBACK_URI = "http://localhost:54236/chromasdk";

    /**
     * These are regex lookups, not a JSON parser. Each takes the first matching key anywhere in
     * the body, and a value stops at the first quote.
     */
    private static final Pattern URI_PATTERN =
            Pattern.compile("\"uri\"\\s*:\\s*\"([^\"]+)\"");
    private static final Pattern SESSION_PATTERN =
            Pattern.compile("\"sessionId\"\\s*:\\s*\"([^\"]+)\"");

    public static final class Session {
        public final String sessionId;
        public final String uri;
        public final String raw;

        Session(String sessionId, String uri, String raw) {
            this.sessionId = sessionId;
            this.uri = uri;
            this.raw = raw;
        }
    }

    /**
     * The connect timeout is 3 s here; send() adds a 5 s limit per request.
     */
    private final HttpClient http = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(3))
            .version(HttpClient.Version.HTTP_1_1)
            .build();

    /**
     * Returns null on any failure, including a refused connection or a timeout.
     */
    public String getSdkVersion() {
        try {
            return send("GET", "http://" + INIT_HOST + ":" + INIT_PORT + "/razer/chromasdk", null).body();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Inicia sesion. Intenta en orden /razer/chromasdk y /chromasdk.
     */
    public Session init() throws Exception {
        String body = "{"
                + "\"title\":\"RGB Mod Minecraft\","
                + "\"description\":\"Mod para Minecraft 1.21.1: bioma, salud y dano via Chroma SDK\","
                + "\"author\":{\"name\":\"rgb_mod\",\"contact\":\"rgb@localhost\"},"
                + "\"device_supported\":[\"keyboard\",\"mouse\",\"mousepad\",\"keypad\",\"headset\",\"chromalink\"],"
                + "\"category\":\"application\","
                + "\"device_type\":\"device\""
                + "}";

        // Paths are tried in this order, and the first POST that returns 200 with a sessionId or
        // uri wins. If both fail, the exception from the last path is rethrown.
        String[] paths = { "/razer/chromasdk", "/chromasdk" };
        Exception last = null;

        for (String p : paths) {
            try {
                return doInit(p, body);
            } catch (Exception e) {
                last = e;
            }
        }
        throw last != null ? last : new Exception("no se pudo iniciar sesion Chroma");
    }

    private Session doInit(String path, String body) throws Exception {
        HttpResponse<String> res = send("POST", "http://" + INIT_HOST + ":" + INIT_PORT + path, body);
        if (res.statusCode() != 200) {
            throw new Exception("POST " + path + " -> HTTP " + res.statusCode());
        }
        String json = res.body();
        String sid = extract(SESSION_PATTERN, json);
        String uri = extract(URI_PATTERN, json);
        // Either field on its own is enough. A missing uri falls back to FALLBACK_URI, and a
        // missing sessionId leaves Session.sessionId null.
        if (sid == null && uri == null) {
            throw new Exception("respuesta sin sessionId/uri: " + json);
        }
        return new Session(sid, normalize(uri), json);
    }

    private static String normalize(String uri) {
        if (uri == null || uri.trim().isEmpty()) {
            return FALLBACK_URI;
        }

        String normalized = uri.trim()
                .replaceFirst("^ws://", "http://")
                .replaceFirst("^wss://", "https://");

        if (normalized.contains("chromasdk.io")) {
            normalized = normalized.replace("chromasdk.io", "localhost");
        }

        return normalized;
    }

    private static String extract(Pattern p, String json) {
        Matcher m = p.matcher(json);
        return m.find() ? m.group(1) : null;
    }

    // ----- Color estatico via /chromalink con fallback a /effect -----

    /**
     * Envia color estatico por el endpoint /chromalink. Si falla, intenta
     * /effect. Devuelve true si cualquiera respondio 2xx.
     */
    public boolean setStaticRaw(String base, int bgr) {
        String body = "{\"effect\":\"CHROMA_STATIC\",\"param\":{\"color\":" + bgr + "}}";
        // || short-circuits, so /effect is tried only after all three /chromalink attempts failed.
        // The worst case is six requests plus six 350 ms sleeps.
        return tryPut(base + "/chromalink", body) || tryPut(base + "/effect", body);
    }

    /**
     * Packs the colour as 0x00BBGGRR. For example, r=255, g=128, b=0 gives 0x0080FF (33023).
     * Inputs are not masked, so values outside 0..255 spill into neighbouring bytes.
     */
    static int encodeColor(int r, int g, int b) {
        return (b << 16) | (g << 8) | r;
    }

    public boolean setStatic(String base, int r, int g, int b) {
        return setStaticRaw(base, encodeColor(r, g, b));
    }

    /**
     * CHROMA_CUSTOM: PUT /chromalink con body
     *   { "effect": "CHROMA_CUSTOM", "param": [[c1,c2,c3,c4,c5]] }
     * en BGR. Si falla, intenta lo mismo en /effect.
     */
    public boolean setCustom5(String base, int[] bgr) {
        // The array is written as a single row with no length check. An empty array yields "[[]]".
        StringBuilder sb = new StringBuilder();
        sb.append("{\"effect\":\"CHROMA_CUSTOM\",\"param\":[[");
        for (int i = 0; i < bgr.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(bgr[i]);
        }
        sb.append("]]}");
        String body = sb.toString();
        return tryPut(base + "/chromalink", body) || tryPut(base + "/effect", body);
    }

    /**
     * Envia CHROMA_NONE para devolver el control a Synapse; primero por
     * /chromalink y, si falla, por /effect.
     */
    public boolean setNone(String base) {
        return tryPut(base + "/chromalink", "{\"effect\":\"CHROMA_NONE\"}")
                || tryPut(base + "/effect", "{\"effect\":\"CHROMA_NONE\"}");
    }

    // ----- Heartbeat / shutdown -----

    public boolean heartbeat(String base) {
        // The heartbeat PUT carries no body and no Content-Type.
        return tryPut(base + "/heartbeat", null);
    }

    /**
     * DELETE sobre la URI de sesion. Devuelve true si respondio 2xx.
     */
    public boolean destroy(String base) {
        try {
            HttpResponse<String> res = send("DELETE", base, null);
            return res.statusCode() >= 200 && res.statusCode() < 300;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The sleep also follows the last failed attempt, so a call that fails entirely blocks for
     * about 3 × (request time + 350 ms). An interrupt restores the flag and stops retrying.
     */
    private boolean tryPut(String url, String body) {
        // Hasta 3 intentos, con 350 ms de espera tras cada fallo.
        for (int i = 0; i < 3; i++) {
            try {
                HttpResponse<String> res = send("PUT", url, body);
                int code = res.statusCode();
                if (code >= 200 && code < 300) return true;
            } catch (Exception ignored) {
            }
            try {
                Thread.sleep(350);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return false;
    }

    private HttpResponse<String> send(String method, String url, String body) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .timeout(Duration.ofSeconds(5));
        // Content-Type is set only when there is a body.
        if (body != null) {
            b.method(method, HttpRequest.BodyPublishers.ofString(body))
             .header("Content-Type", "application/json");
        } else {
            b.method(method, HttpRequest.BodyPublishers.noBody());
        }
        return http.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }
}
