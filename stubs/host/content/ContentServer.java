package content;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/*
 * ContentServer: a stand-in for the app maker's content server, written for this app. An HTTP/1.1 server
 * on 127.0.0.1, reached as the HTTP proxy (http.proxyHost/http.proxyPort). On its first start in a JVM it
 * rebuilds target/content from stubs/content (LibPacker.packTree); it then serves that folder by URL path
 * whatever the host: GET and HEAD, a single "Range: bytes=a-b" or "bytes=a-" (206), 404 for a missing file.
 * Usage: ContentServer [port]
 */
public class ContentServer {
    private static final File SOURCE = new File("stubs/content");
    private static final File ROOT = new File("target/content").getAbsoluteFile();
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static boolean built;

    private final ServerSocket socket;
    private final Thread acceptor;

    private ContentServer(ServerSocket socket) {
        this.socket = socket;
        acceptor = new Thread(this::acceptLoop, "content-server-" + socket.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public static void main(String[] args) throws Exception {
        ContentServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("content server on 127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }

    public static ContentServer start(int port) throws IOException {
        build();
        return new ContentServer(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
    }

    private static synchronized void build() throws IOException {
        if (built) return;
        if (ROOT.exists()) {
            try (Stream<Path> s = Files.walk(ROOT.toPath())) {
                s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        LibPacker.packTree(SOURCE, ROOT);
        built = true;
    }

    public int port() { return socket.getLocalPort(); }

    public File root() { return ROOT; }

    /** Closes the port; returns once the accept thread has let go of it. */
    public void stop() {
        try {
            socket.close();
            acceptor.join(5000);
        } catch (IOException ignored) {
            // already closed
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                Thread t = new Thread(() -> handle(s), "content-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    private void handle(Socket s) {
        try (s; InputStream in = new BufferedInputStream(s.getInputStream()); OutputStream out = s.getOutputStream()) {
            s.setSoTimeout(15000);
            String request = readLine(in), range = null;
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                if (h.regionMatches(true, 0, "Range:", 0, 6)) range = h.substring(6).trim();
            }
            int sp = request == null ? -1 : request.indexOf(' ');
            int end = request == null ? -1 : request.lastIndexOf(" HTTP/");
            if (sp < 0 || end <= sp) { reply(out, "400 Bad Request", null, false); return; }
            String method = request.substring(0, sp);
            boolean head = method.equals("HEAD");
            if (!head && !method.equals("GET")) { reply(out, "405 Method Not Allowed", null, false); return; }
            String path = toPath(request.substring(sp + 1, end));
            if (path == null) { reply(out, "400 Bad Request", null, head); return; }
            File f = new File(ROOT, path);
            if (!f.isFile()) { reply(out, "404 Not Found", null, head); return; }
            long len = f.length(), from = 0, to = len - 1;
            Matcher m = range == null ? null : RANGE.matcher(range);
            String status = "200 OK", extra = "";
            if (m != null && m.matches()) {
                from = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
                if (from >= len || from > to) {
                    reply(out, "416 Range Not Satisfiable", "Content-Range: bytes */" + len + "\r\n", head);
                    return;
                }
                status = "206 Partial Content";
                extra = "Content-Range: bytes " + from + "-" + to + "/" + len + "\r\n";
            }
            String type = f.getName().endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream";
            String header = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + (to - from + 1)
                    + "\r\nAccept-Ranges: bytes\r\n" + extra + "Connection: close\r\n\r\n";
            out.write(header.getBytes(StandardCharsets.UTF_8));
            if (!head) {
                try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
                    raf.seek(from);
                    byte[] buf = new byte[8192];
                    for (long left = to - from + 1; left > 0; ) {
                        int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
                        if (n < 0) break;
                        out.write(buf, 0, n);
                        left -= n;
                    }
                }
            }
            out.flush();
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /** The request target as a path below ROOT, or null if it leaves ROOT. */
    static String toPath(String target) {
        int scheme = target.indexOf("://");
        if (scheme >= 0) {
            int slash = target.indexOf('/', scheme + 3);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int q = target.indexOf('?');
        if (q >= 0) target = target.substring(0, q);
        byte[] raw = target.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < raw.length; i++) {
            int hi = i + 2 < raw.length ? Character.digit(raw[i + 1], 16) : -1;
            int lo = i + 2 < raw.length ? Character.digit(raw[i + 2], 16) : -1;
            if (raw[i] == '%' && hi >= 0 && lo >= 0) {
                bytes.write(hi * 16 + lo);
                i += 2;
            } else {
                bytes.write(raw[i]);
            }
        }
        String path = new String(bytes.toByteArray(), StandardCharsets.UTF_8).replace('\\', '/');
        for (String part : path.split("/")) if (part.equals("..")) return null;
        return path;
    }

    private static void reply(OutputStream out, String status, String extra, boolean head) throws IOException {
        String text = "HTTP/1.1 " + status + "\r\nContent-Type: text/plain\r\nContent-Length: " + (status.length() + 1)
                + "\r\n" + (extra == null ? "" : extra) + "Connection: close\r\n\r\n" + (head ? "" : status + "\n");
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** One header line as UTF-8 without its line end, or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') line.write(c);
        if (c < 0 && line.size() == 0) return null;
        String s = line.toString(StandardCharsets.UTF_8);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }
}
