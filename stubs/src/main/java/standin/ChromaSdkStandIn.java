// Stand-in del servicio REST local del Chroma SDK (localhost:54235), escrito a partir de lo que
// ChromaClient envia y espera; no hay servicio ni dispositivo real aqui. Abre y cierra sesiones,
// aplica los efectos al Chroma Link de cada sesion, cuenta heartbeats e imprime cada cambio.
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ChromaSdkStandIn {
    public static final int PORT = 54235;

    private static final Pattern TITLE = Pattern.compile("\"title\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern EFFECT = Pattern.compile("\"effect\"\\s*:\\s*\"(\\w+)\"");
    private static final Pattern COLOR = Pattern.compile("\"color\"\\s*:\\s*(\\d+)");
    private static final Pattern CUSTOM = Pattern.compile("\"param\"\\s*:\\s*\\[\\[([\\d,\\s]*)\\]\\]");

    /** Estado de una sesion, legible desde el proceso. */
    public static final class Session {
        public final String id;
        public volatile boolean open = true;
        /** Ultimo efecto aplicado al Chroma Link; "" si ninguno. */
        public volatile String effect = "";
        /** Color del ultimo CHROMA_STATIC, decodificado a {r, g, b}. */
        public volatile int[] rgb;
        public final AtomicInteger heartbeats = new AtomicInteger();
        /** Cada efecto aplicado, tal como se imprimio (ruta, efecto y colores). */
        public final List<String> applied = new CopyOnWriteArrayList<>();

        Session(String id) {
            this.id = id;
        }
    }

    /** Sesiones en orden de apertura. */
    public final List<Session> sessions = new CopyOnWriteArrayList<>();
    /** Rutas (por su final) que este servicio no sirve: responden 404, como un SDK que no las tiene. */
    public final Set<String> refused = ConcurrentHashMap.newKeySet();
    /** Base de la uri que se anuncia al abrir sesion; un SDK puede darla como ws:// o con chromasdk.io. */
    public volatile String announcedBase = "http://localhost:" + PORT;

    private final AtomicInteger nextId = new AtomicInteger(1);
    private final HttpServer server;

    public ChromaSdkStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new ChromaSdkStandIn();
        System.out.println("[Chroma SDK] escuchando en localhost:" + PORT + " (Ctrl+C para parar)");
    }

    public void stop() {
        server.stop(0);
    }

    /** La sesion abierta mas reciente, o null. */
    public Session latest() {
        return sessions.isEmpty() ? null : sessions.get(sessions.size() - 1);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code;
        String reply = "";
        if (refused.stream().anyMatch(path::endsWith)) {
            code = 404;
        } else if (path.equals("/razer/chromasdk") && method.equals("GET")) {
            code = 200;
            reply = "{\"core\":\"3.0\",\"device\":\"3.0\",\"version\":\"3.0\"}";
        } else if ((path.equals("/razer/chromasdk") || path.equals("/chromasdk")) && method.equals("POST")) {
            Session s = new Session(String.valueOf(nextId.getAndIncrement()));
            String uri = announcedBase + "/sdk/" + s.id;
            sessions.add(s);
            print(s, "abierta por \"" + find(TITLE, body) + "\" en " + uri);
            code = 200;
            reply = "{\"sessionId\":\"" + s.id + "\",\"uri\":\"" + uri + "\"}";
        } else {
            code = session(method, path, body);
        }
        byte[] bytes = (reply.isEmpty() ? "{\"result\":" + (code == 200 ? 0 : code) + "}" : reply)
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    /** /sdk/{id} (DELETE), /sdk/{id}/heartbeat, /sdk/{id}/chromalink y /sdk/{id}/effect (PUT). */
    private int session(String method, String path, String body) {
        String[] parts = path.split("/");
        Session s = null;
        if (parts.length >= 3 && parts[1].equals("sdk")) {
            s = sessions.stream().filter(x -> x.id.equals(parts[2]) && x.open).findFirst().orElse(null);
        }
        if (s == null) return 404;
        String op = parts.length > 3 ? parts[3] : "";
        if (op.isEmpty() && method.equals("DELETE")) {
            s.open = false;
            print(s, "cerrada (" + s.heartbeats.get() + " heartbeats)");
            return 200;
        }
        if (!method.equals("PUT")) return 405;
        if (op.equals("heartbeat")) {
            s.heartbeats.incrementAndGet();
            return 200;
        }
        if (!op.equals("chromalink") && !op.equals("effect")) return 404;
        return apply(s, op, body);
    }

    private int apply(Session s, String op, String body) {
        String effect = find(EFFECT, body);
        String shown;
        if ("CHROMA_STATIC".equals(effect) && find(COLOR, body) != null) {
            s.rgb = rgb(Integer.parseInt(find(COLOR, body)));
            shown = rgbText(s.rgb);
        } else if ("CHROMA_CUSTOM".equals(effect) && find(CUSTOM, body) != null) {
            StringBuilder sb = new StringBuilder();
            for (String c : find(CUSTOM, body).split(",")) {
                if (!c.isBlank()) sb.append(' ').append(rgbText(rgb(Integer.parseInt(c.trim()))));
            }
            shown = "[" + sb.toString().trim() + "]";
        } else if ("CHROMA_NONE".equals(effect)) {
            shown = "(control a Synapse)";
        } else {
            return 400;
        }
        s.effect = effect;
        String line = "/" + op + " " + effect + " " + shown;
        s.applied.add(line);
        print(s, line);
        return 200;
    }

    /** 0x00BBGGRR a {r, g, b}. */
    private static int[] rgb(int bgr) {
        return new int[]{bgr & 0xFF, (bgr >> 8) & 0xFF, (bgr >> 16) & 0xFF};
    }

    private static String rgbText(int[] c) {
        return "RGB(" + c[0] + "," + c[1] + "," + c[2] + ")";
    }

    private static String find(Pattern p, String text) {
        Matcher m = p.matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static void print(Session s, String what) {
        System.out.println("[Chroma SDK] sesion " + s.id + " " + what);
    }
}
