package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the app's content server (Common.APPS_URL): a small working replacement on the
 * JDK's HTTP server, on loopback. Static feeds (json/..., xml/...) are files under
 * content/files; the scripts (get_*.php and the POST endpoints) select from, and write to, the
 * content store that content/data holds (see Store and the Script classes).
 */
public class ContentServer
{
    /** Path under which the app's APPS_URL lives, as on the real host. */
    public static final String BASE = "/apps/228/";

    private final File files;
    private final Store store;
    private final Map<String, Script> scripts = new LinkedHashMap<>();
    private HttpServer http;

    public ContentServer(File root) throws IOException
    {
        this.files = new File(root, "files");
        this.store = new Store(new File(root, "data"));
        for (Script s : Scripts.all()) scripts.put(s.name(), s);
    }

    /** The content store the scripts work on. */
    public Store store()
    {
        return store;
    }

    /** Starts on the given loopback port; 0 takes a free one. */
    public ContentServer start(int port) throws IOException
    {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop()
    {
        if (http != null) http.stop(0);
    }

    /** The value Common.APPS_URL takes to point the app here. */
    public String url()
    {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
                + http.getAddress().getPort() + BASE;
    }

    private void serve(HttpExchange ex) throws IOException
    {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith(BASE)) {
                send(ex, 404, "text/plain", "not found");
                return;
            }
            String rel = path.substring(BASE.length());
            Script script = scripts.get(rel);
            if (script != null) {
                Request r = new Request(ex);
                Object reply;
                try {
                    reply = script.handle(r, store);
                } catch (Refused e) {
                    reply = Script.refuse(e.getMessage());
                }
                if (reply instanceof byte[]) send(ex, 200, "application/octet-stream", (byte[]) reply);
                else send(ex, 200, "application/json", String.valueOf(reply));
                return;
            }
            File f = new File(files, rel);
            if (rel.contains("..") || !f.isFile()) {
                send(ex, 404, "text/plain", "not found");
                return;
            }
            String type = rel.endsWith(".json") ? "application/json" : rel.endsWith(".xml") ? "text/xml" : "application/octet-stream";
            send(ex, 200, type, Files.readAllBytes(f.toPath()));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", "server error: " + e);
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException
    {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Thrown by a script to answer {"success":"false","msg":...}. */
    public static class Refused extends RuntimeException
    {
        public Refused(String msg)
        {
            super(msg);
        }
    }

    /** Runs alone: ContentServer [port] [content dir]. */
    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File root = new File(args.length > 1 ? args[1] : "stubs/content");
        ContentServer s = new ContentServer(root).start(port);
        System.out.println("Content server at " + s.url());
    }
}
