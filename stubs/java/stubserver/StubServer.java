/*
 * Stub (not part of the app): one local server standing in for every outside server the app
 * calls. The app keeps its own URLs; the run points the JVM's proxy settings (http.proxyHost /
 * http.proxyPort, https.proxyHost / https.proxyPort) at this server, which answers as an HTTP
 * proxy. For https it accepts CONNECT and ends the TLS itself with the key in the key store named
 * by the property stub.keystore (made at build time; its certificate is in the trust store the run
 * gives through javax.net.ssl.trustStore). Requests are answered by path, for any host, from the
 * data files of StubData and Glossary:
 *   /dev/result_json.php?search=..&pn=..          Urdu dictionary search (StubData.urduSearch)
 *   /apis/qapi/api/dictionary/read.php?search=..   English to Urdu dictionary (StubData.englishUrdu)
 *   .../get?q=..&langpair=src|tgt                  online translator (Glossary.matchesJson)
 *   /fonts/JNNFont.ttf                             the font file (StubData.font)
 * Start: StubServer.start() (tests), or main() from the command line:
 *   java -Dhttp.proxyPort=18083 [-Dstub.keystore=target/stub-tls/server.p12] -cp target/classes stubserver.StubServer
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class StubServer {

    static final String PING = "/stubserver/ping";
    private static ServerSocket serverSocket;
    private static SSLContext tls;

    private StubServer() {
    }

    /** The port of the run's proxy setting, http.proxyPort. */
    public static int port() {
        String port = System.getProperty("http.proxyPort");
        if (port == null) {
            throw new IllegalStateException("http.proxyPort is not set");
        }
        return Integer.parseInt(port);
    }

    /**
     * Listens on 127.0.0.1 at port(). Does nothing if this server, or another instance of it (an
     * other class loader or process), already listens there.
     */
    public static synchronized void start() {
        if (serverSocket != null || answersPing()) {
            return;
        }
        try {
            tls();
        } catch (Exception e) {
            System.err.println("stub server: no TLS (" + e + ")");
        }
        try {
            serverSocket = new ServerSocket(port(), 50, InetAddress.getLoopbackAddress());
        } catch (BindException e) {
            if (answersPing()) {
                return;
            }
            throw new UncheckedIOException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        final ServerSocket listening = serverSocket;
        Thread acceptor = new Thread(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket socket = listening.accept();
                    Thread worker = new Thread(() -> serve(socket), "stub-server-connection");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "stub-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            serverSocket = null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length > 0) {
            System.setProperty("http.proxyPort", args[0]);
        }
        start();
        System.out.println("Stub server listening on 127.0.0.1:" + port());
        Thread.currentThread().join();
    }

    private static boolean answersPing() {
        try {
            URL url = new URL("http://127.0.0.1:" + port() + PING);
            HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            c.setConnectTimeout(500);
            c.setReadTimeout(2000);
            try (InputStream in = c.getInputStream()) {
                return c.getResponseCode() == 200 && "stubserver".equals(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            return false;
        }
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(15000);
            String[] request = readHead(s.getInputStream());
            if (request == null) {
                return;
            }
            if ("CONNECT".equals(request[0])) {
                String host = request[1].substring(0, request[1].lastIndexOf(':'));
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                try (SSLSocket secure = (SSLSocket) tls().getSocketFactory().createSocket(s, host, s.getPort(), false)) {
                    secure.setUseClientMode(false);
                    String[] inner = readHead(secure.getInputStream());
                    if (inner != null) {
                        answer(inner, secure.getOutputStream());
                    }
                }
            } else {
                answer(request, s.getOutputStream());
            }
        } catch (Exception e) {
            System.err.println("stub server: " + e);
        }
    }

    /** Reads the request line and headers; returns {method, target, host header} or null. */
    private static String[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        int last4 = 0;
        // Byte by byte, so nothing after the head (such as a TLS hello) is read ahead.
        while ((b = in.read()) != -1) {
            head.write(b);
            last4 = (last4 << 8) | b;
            if (last4 == 0x0d0a0d0a) {
                break;
            }
        }
        String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
        String[] first = lines[0].split(" ");
        if (first.length < 2) {
            return null;
        }
        String host = "";
        for (String line : lines) {
            if (line.regionMatches(true, 0, "Host:", 0, 5)) {
                host = line.substring(5).trim();
            }
        }
        return new String[]{first[0], first[1], host};
    }

    private static void answer(String[] request, OutputStream out) throws IOException {
        String target = request[1];
        // A proxy request names the whole URL; keep only its path and query.
        if (!target.startsWith("/")) {
            int slash = target.indexOf('/', target.indexOf("://") + 3);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int mark = target.indexOf('?');
        String path = mark < 0 ? target : target.substring(0, mark);
        Map<String, String> query = parseQuery(mark < 0 ? "" : target.substring(mark + 1));

        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        if (path.equals(PING)) {
            type = "text/plain";
            body = "stubserver".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/dev/result_json.php")) {
            body = utf8(StubData.urduSearch(query.get("search"), query.get("pn")));
        } else if (path.equals("/apis/qapi/api/dictionary/read.php")) {
            body = utf8(StubData.englishUrdu(query.get("search")));
        } else if (path.endsWith("/get")) {
            body = utf8(Glossary.matchesJson(query.get("q"), query.get("langpair")));
        } else if (path.equals(StubData.FONT_PATH)) {
            type = "font/ttf";
            body = StubData.font();
        } else {
            status = 404;
            type = "text/plain";
            body = utf8("No stub for " + request[2] + path);
        }
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(request[0])) {
            out.write(body);
        }
        out.flush();
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** The JDK's own TLS (not a provider a test host may put first) with the build's key. */
    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            String path = System.getProperty("stub.keystore", "target/stub-tls/server.p12");
            char[] password = System.getProperty("stub.keystore.password", "changeit").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(path)) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(kmf.getKeyManagers(), null, null);
            // The JDK's TLS classes set up their curves once, from the first provider; a test
            // host may have put one first (Conscrypt) that cannot describe them all.
            Provider first = Security.getProviders()[0];
            boolean foreign = !first.getName().startsWith("SUN");
            if (foreign) {
                Security.removeProvider(first.getName());
            }
            try {
                context.createSSLEngine();
            } finally {
                if (foreign) {
                    Security.insertProviderAt(first, 1);
                }
            }
            tls = context;
        }
        return tls;
    }
}
