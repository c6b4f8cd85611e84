/*
 * ParentServer - a small stand-in for the parent's server, for trying the child app
 * (com.green.guard) locally. It is NOT the real server.
 *
 * Run from the project root (JDK 17, no libraries):
 *   java stubs/ParentServer.java [messagePort] [httpPort] [passwordsFile]
 *   defaults: 9800 9801 stubs/passwords.properties   (both bound to 127.0.0.1)
 *
 * Message port: plain TCP, one JSON object per line each way: {"cmd": <int>, "data": <string>}.
 *   Every line received from a client is printed. Each line typed on stdin goes to all clients:
 *   a line starting with "{" is sent as is; otherwise "<cmd> [data...]" becomes
 *   {"cmd":<cmd>,"data":"<data>"}   (e.g. type 11110 三年级上册-1-10 to start a book task,
 *   11111 to end it).
 * HTTP port:
 *   POST /user/device/verifyUnlockCode     {"userId":"..","controlPwd":".."} -> {"success":true|false}
 *   POST /user/device/notifyControlReleased {"userId":".."}                  -> {"success":true}
 *   anything else -> 404
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class ParentServer {
    private static final List<Client> clients = new CopyOnWriteArrayList<>();
    private static final Properties passwords = new Properties();

    record Client(Socket socket, PrintWriter out, String name) {}

    public static void main(String[] args) throws Exception {
        int msgPort = args.length > 0 ? Integer.parseInt(args[0]) : 9800;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 9801;
        Path pwFile = Path.of(args.length > 2 ? args[2] : "stubs/passwords.properties");
        try (Reader r = Files.newBufferedReader(pwFile, StandardCharsets.UTF_8)) { passwords.load(r); }
        System.out.println("loaded " + passwords.size() + " control password(s) from " + pwFile);
        InetAddress local = InetAddress.getLoopbackAddress();

        HttpServer http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        http.createContext("/", ParentServer::handleHttp);
        http.start();
        System.out.println("HTTP on http://127.0.0.1:" + httpPort);

        ServerSocket server = new ServerSocket(msgPort, 50, local);
        System.out.println("message port on 127.0.0.1:" + msgPort);
        startDaemon("accept", () -> acceptLoop(server));

        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = stdin.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty()) continue;
            String msg = toMessage(line);
            if (msg == null) { System.out.println("usage: <cmd> [data...]  or a raw {json} line"); continue; }
            for (Client c : clients) {
                c.out().println(msg);
                if (c.out().checkError()) drop(c);
            }
            System.out.println("sent to " + clients.size() + " client(s): " + msg);
        }
        Thread.currentThread().join(); // stdin closed: keep serving until killed
    }

    private static void startDaemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void acceptLoop(ServerSocket server) {
        while (true) {
            try {
                Socket s = server.accept();
                String name = s.getInetAddress().getHostAddress() + ":" + s.getPort();
                PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
                Client c = new Client(s, out, name);
                clients.add(c);
                System.out.println("client connected: " + name);
                startDaemon("client " + name, () -> readLoop(c));
            } catch (IOException e) {
                System.out.println("accept failed: " + e.getMessage());
            }
        }
    }

    private static void readLoop(Client c) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.socket().getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) System.out.println("from " + c.name() + ": " + line);
        } catch (IOException ignored) {
        } finally {
            drop(c);
        }
    }

    private static void drop(Client c) {
        if (clients.remove(c)) System.out.println("client gone: " + c.name());
        try { c.socket().close(); } catch (IOException ignored) {}
    }

    /** "<cmd> [data...]" -> {"cmd":..,"data":".."}; lines starting with "{" pass through; null if invalid. */
    static String toMessage(String line) {
        if (line.startsWith("{")) return line;
        String[] parts = line.split("\\s+", 2);
        try {
            int cmd = Integer.parseInt(parts[0]);
            return "{\"cmd\":" + cmd + ",\"data\":\"" + escape(parts.length > 1 ? parts[1] : "") + "\"}";
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char ch : s.toCharArray()) b.append(switch (ch) {
            case '"' -> "\\\"";
            case '\\' -> "\\\\";
            case '\n' -> "\\n";
            case '\r' -> "\\r";
            case '\t' -> "\\t";
            default -> ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch);
        });
        return b.toString();
    }

    /** Minimal extractor: value of string field "key" in a flat JSON object, or null. */
    static String field(String json, String key) {
        int i = 0;
        while ((i = json.indexOf("\"" + key + "\"", i)) >= 0) {
            int j = i + key.length() + 2;
            while (j < json.length() && Character.isWhitespace(json.charAt(j))) j++;
            if (j < json.length() && json.charAt(j) == ':') {
                j++;
                while (j < json.length() && Character.isWhitespace(json.charAt(j))) j++;
                if (j >= json.length() || json.charAt(j) != '"') return null;
                StringBuilder b = new StringBuilder();
                for (j++; j < json.length(); j++) {
                    char ch = json.charAt(j);
                    if (ch == '"') return b.toString();
                    if (ch != '\\' || ++j >= json.length()) { b.append(ch); continue; }
                    char e = json.charAt(j);
                    switch (e) {
                        case 'n' -> b.append('\n');
                        case 't' -> b.append('\t');
                        case 'r' -> b.append('\r');
                        case 'b' -> b.append('\b');
                        case 'f' -> b.append('\f');
                        case 'u' -> {
                            if (j + 4 >= json.length()) return null;
                            b.append((char) Integer.parseInt(json.substring(j + 1, j + 5), 16));
                            j += 4;
                        }
                        default -> b.append(e); // \" \\ \/
                    }
                }
                return null; // unterminated string
            }
            i = j;
        }
        return null;
    }

    private static void handleHttp(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (post && path.equals("/user/device/verifyUnlockCode")) {
                String user = field(body, "userId"), pwd = field(body, "controlPwd");
                String expected = user == null ? null : passwords.getProperty(user);
                boolean ok = expected != null && expected.equals(pwd);
                System.out.println("verifyUnlockCode user=" + user + " -> " + ok);
                reply(ex, 200, "{\"success\":" + ok + "}");
            } else if (post && path.equals("/user/device/notifyControlReleased")) {
                System.out.println("control released by " + field(body, "userId"));
                reply(ex, 200, "{\"success\":true}");
            } else {
                System.out.println("HTTP " + ex.getRequestMethod() + " " + path + " -> 404");
                reply(ex, 404, "{\"success\":false,\"error\":\"not found\"}");
            }
        } catch (RuntimeException e) { // e.g. a bad unicode escape in the body
            System.out.println("HTTP bad request: " + e);
            reply(ex, 400, "{\"success\":false,\"error\":\"bad request\"}");
        }
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
