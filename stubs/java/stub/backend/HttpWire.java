// The back-end server stand-in (stub.backend): a minimal HTTP/1.1 server on 127.0.0.1.
package stub.backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A plain HTTP/1.1 server: one request per connection ("Connection: close"), Content-Length or
 * chunked request bodies. It is written out instead of using com.sun.net.httpserver because that
 * one rewrites response header names ("Business-Code" goes out as "Business-code"), and the app
 * looks for the exact text "Business-Code=1007" in the headers of a failed grab.
 */
final class HttpWire {

    interface Handler {
        Response handle(Request request) throws Exception;
    }

    static final class Request {
        String method;
        String path;
        String query = "";
        /** Header names in lower case. */
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];

        String header(String name) {
            String v = headers.get(name.toLowerCase(Locale.ROOT));
            return v == null ? "" : v;
        }
    }

    static final class Response {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        /** Sent with the exact case given here. */
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];
        /** Run once the response has been written. */
        Runnable afterWrite;

        static Response of(int status, String contentType, byte[] body) {
            Response r = new Response();
            r.status = status;
            r.contentType = contentType;
            r.body = body;
            return r;
        }
    }

    private final ServerSocket server;
    private final Handler handler;
    private final ExecutorService pool;
    private volatile boolean running = true;

    HttpWire(int port, Handler handler) throws IOException {
        this.handler = handler;
        this.server = new ServerSocket();
        this.server.setReuseAddress(true);
        this.server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in-http");
            t.setDaemon(true);
            return t;
        });
        Thread acceptor = new Thread(this::acceptLoop, "backend-stand-in-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    int port() {
        return server.getLocalPort();
    }

    void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        pool.shutdownNow();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = server.accept();
                pool.execute(() -> serve(socket));
            } catch (SocketException e) {
                return; // closed by stop()
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(30_000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            // A TLS handshake (an https URL for this plain HTTP server) is refused at once: the connection closes.
            in.mark(1);
            if (in.read() == 0x16) {
                return;
            }
            in.reset();
            Request request = read(in);
            if (request == null) {
                return;
            }
            Response response;
            try {
                response = handler.handle(request);
            } catch (Exception e) {
                response = Response.of(500, "text/plain; charset=utf-8",
                        String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            try {
                write(s.getOutputStream(), response, "HEAD".equals(request.method));
            } finally {
                if (response.afterWrite != null) {
                    response.afterWrite.run();
                }
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static Request read(InputStream in) throws IOException {
        String line = readLine(in);
        if (line == null || line.isEmpty()) {
            return null;
        }
        String[] parts = line.split(" ");
        if (parts.length < 2) {
            return null;
        }
        Request r = new Request();
        r.method = parts[0].toUpperCase(Locale.ROOT);
        String target = parts[1];
        int q = target.indexOf('?');
        r.path = q < 0 ? target : target.substring(0, q);
        r.query = q < 0 ? "" : target.substring(q + 1);
        for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
            int colon = h.indexOf(':');
            if (colon > 0) {
                r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
        }
        if (r.header("transfer-encoding").toLowerCase(Locale.ROOT).contains("chunked")) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                if (size == null) {
                    break;
                }
                int semi = size.indexOf(';');
                int n = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
                if (n == 0) {
                    for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) {
                        // trailers are ignored
                    }
                    break;
                }
                body.write(in.readNBytes(n));
                readLine(in);
            }
            r.body = body.toByteArray();
        } else if (!r.header("content-length").isEmpty()) {
            r.body = in.readNBytes(Integer.parseInt(r.header("content-length")));
        }
        return r;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static void write(OutputStream out, Response r, boolean head) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.1 ").append(r.status).append(' ').append(reason(r.status)).append("\r\n");
        sb.append("Content-Type: ").append(r.contentType).append("\r\n");
        sb.append("Content-Length: ").append(r.body.length).append("\r\n");
        for (Map.Entry<String, String> h : r.headers.entrySet()) {
            sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        sb.append("Connection: close\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        if (!head) {
            out.write(r.body);
        }
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            default: return status >= 500 ? "Server Error" : "Error";
        }
    }
}
