/*
 * Stand-in for the outside servers the app talks to, none of which can be reached here: the YouTube
 * Data API v3 (www.googleapis.com), the Musixmatch API (api.musixmatch.com), the JSON files on
 * res.cloudinary.com and the thumbnail hosts (i.ytimg.com, yt3.ggpht.com). It is an HTTP forward
 * proxy on 127.0.0.1 that the tests and the start command run in their own JVM; startOnce() points the
 * JVM's http(s).proxyHost/Port at it. Plain http:// requests arrive in absolute form; CONNECT host:443
 * is answered and the tunnel is served over TLS with the key the build makes with keytool
 * (target/standin.p12). The API answers are computed by Catalogue from stubs/data/youtube.json and
 * stubs/data/lyrics.json; res.cloudinary.com raw files are the files under
 * stubs/data/res.cloudinary.com/<same path>. Images (i.ytimg.com, yt3.ggpht.com and Cloudinary's
 * image/upload paths) get a small solid-colour PNG generated from the path. Anything else is a 404.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class StandInServer {

    /** One answer: HTTP status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static File dataRoot;
    private static Catalogue catalogue;
    private static SSLSocketFactory tls;

    private StandInServer() {
    }

    /**
     * Starts the server once per JVM and points the proxy properties at it. Its port and request count
     * are kept in System properties, so that every class loader (Robolectric sandbox) shares the one server.
     */
    public static int startOnce() {
        synchronized (System.getProperties()) {
            if (System.getProperty("standin.port") == null) {
                start();
            }
        }
        String port = System.getProperty("standin.port");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        return Integer.parseInt(port);
    }

    /** HTTP requests answered so far (a CONNECT that opens a tunnel is not one). */
    public static int requestCount() {
        return Integer.parseInt(System.getProperty("standin.requests", "0"));
    }

    private static synchronized void countRequest() {
        System.setProperty("standin.requests", String.valueOf(requestCount() + 1));
    }

    private static void start() {
        try {
            dataRoot = new File(System.getProperty("standin.data", "stubs/data"));
            catalogue = new Catalogue(dataRoot);
            String store = System.getProperty("javax.net.ssl.trustStore", "target/standin.p12");
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "standin").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            tls = context.getSocketFactory();
            final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            daemon(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            final Socket socket = server.accept();
                            daemon(new Runnable() {
                                @Override
                                public void run() {
                                    serve(socket);
                                }
                            });
                        } catch (IOException e) {
                            return;
                        }
                    }
                }
            });
            System.setProperty("standin.requests", "0");
            System.setProperty("standin.port", String.valueOf(server.getLocalPort()));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start: " + e, e);
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "stand-in server");
        thread.setDaemon(true);
        thread.start();
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            // The first head is read byte by byte so that nothing of a TLS handshake is consumed.
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            Map<String, String> head = readHead(in);
            String tunnelHost = null;
            if (head != null && head.get("").startsWith("CONNECT ")) {
                String target = head.get("").split(" ")[1];
                tunnelHost = target.substring(0, target.lastIndexOf(':') < 0 ? target.length() : target.lastIndexOf(':'));
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket ssl = (SSLSocket) tls.createSocket(s, tunnelHost, s.getPort(), true);
                ssl.setUseClientMode(false);
                in = new BufferedInputStream(ssl.getInputStream());
                out = ssl.getOutputStream();
                head = readHead(in);
            }
            while (head != null) {
                String[] line = head.get("").split(" ");
                boolean close = line.length < 3 || "HTTP/1.0".equals(line[2])
                        || "close".equalsIgnoreCase(head.get("connection"));
                Reply reply = answer(line.length > 1 ? line[1] : "/", tunnelHost, head.get("host"));
                countRequest();
                String status = reply.status == 200 ? "OK" : reply.status == 400 ? "Bad Request"
                        : reply.status == 403 ? "Forbidden" : "Not Found";
                // Only Content-Type, Content-Length and, when closing, Connection go out; the real
                // hosts also send headers such as Date and cache controls, and may compress.
                String top = "HTTP/1.1 " + reply.status + " " + status + "\r\nContent-Type: " + reply.type
                        + "\r\nContent-Length: " + reply.body.length + (close ? "\r\nConnection: close" : "") + "\r\n\r\n";
                out.write(top.getBytes(StandardCharsets.ISO_8859_1));
                if (!line[0].equals("HEAD")) {
                    out.write(reply.body);
                }
                out.flush();
                head = close ? null : readHead(in);
            }
        } catch (IOException | RuntimeException e) {
            // The client went away or spoke no HTTP: the connection is dropped.
        }
    }

    /** Reads a request head: "" holds the request line, other keys are lower-case header names. */
    private static Map<String, String> readHead(InputStream in) throws IOException {
        Map<String, String> head = new HashMap<>();
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\r') {
                continue;
            }
            if (c != '\n') {
                line.append((char) c);
            } else if (line.length() == 0) {
                break;
            } else {
                int colon = line.indexOf(":");
                if (!head.containsKey("")) {
                    head.put("", line.toString());
                } else if (colon > 0) {
                    head.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
                line.setLength(0);
            }
        }
        if (!head.containsKey("")) {
            return null;
        }
        String length = head.get("content-length");
        for (long n = length == null ? 0 : Long.parseLong(length); n > 0 && in.read() >= 0; n--) {
            // A request body is read and ignored: every answer comes from the URL.
        }
        return head;
    }

    private static Reply answer(String target, String tunnelHost, String hostHeader) throws IOException {
        String host = tunnelHost != null ? tunnelHost : hostHeader;
        int scheme = target.indexOf("://");
        if (scheme > 0) {
            int slash = target.indexOf('/', scheme + 3);
            host = target.substring(scheme + 3, slash < 0 ? target.length() : slash);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        int mark = target.indexOf('?');
        String path = mark < 0 ? target : target.substring(0, mark);
        Map<String, String> query = new HashMap<>();
        if (mark >= 0) {
            for (String pair : target.substring(mark + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        Reply reply = null;
        if (host.equals("www.googleapis.com") && path.startsWith("/youtube/v3/")) {
            reply = catalogue.youtube(path.substring("/youtube/v3/".length()), query);
        } else if (host.equals("api.musixmatch.com") && path.startsWith("/ws/1.1/")) {
            reply = catalogue.musixmatch(path.substring("/ws/1.1/".length()), query);
        } else if (host.equals("i.ytimg.com") || host.equals("yt3.ggpht.com")
                || host.equals("res.cloudinary.com") && path.contains("/image/upload/")) {
            // Every image is a PNG sent as image/png, even under .jpg names, where i.ytimg.com
            // serves JPEG.
            reply = new Reply(200, "image/png", image(path));
        } else if (host.equals("res.cloudinary.com")) {
            File file = new File(dataRoot, host + path);
            if (file.isFile()) {
                reply = new Reply(200, path.endsWith(".json") ? "application/json" : "application/octet-stream",
                        Files.readAllBytes(file.toPath()));
            }
        }
        return reply != null ? reply : new Reply(404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    /** A solid-colour PNG in the size the thumbnail's name stands for; the colour comes from the path. */
    private static byte[] image(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        // Names not starting with hq or mq, such as channel pictures (s88, s240, s800) and
        // Cloudinary images, all come out 120 by 90, unlike the sizes the real hosts serve.
        int w = name.startsWith("hq") ? 480 : name.startsWith("mq") ? 320 : 120;
        int h = name.startsWith("hq") ? 360 : name.startsWith("mq") ? 180 : 90;
        int rgb = path.hashCode() | 0x404040;
        byte[] row = new byte[1 + 3 * w];
        for (int i = 1; i < row.length; i += 3) {
            row[i] = (byte) (rgb >> 16);
            row[i + 1] = (byte) (rgb >> 8);
            row[i + 2] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < h; y++) {
                z.write(row);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 26, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(header);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[] {8, 2, 0, 0, 0});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(png);
        byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt(data.length);
        d.write(name);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
