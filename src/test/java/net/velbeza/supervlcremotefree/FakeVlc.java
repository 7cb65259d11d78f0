/*
 * Serves VLC's JSON endpoints from fixed strings on a free loopback port, picking the body by path
 * and recording each request URI and Authorization header. Tests set what VLC reports and then
 * check what the app sent. waitFor lets a test poll for those records while it runs Robolectric's
 * paused main looper by hand.
 */
package net.velbeza.supervlcremotefree;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Test helper: a small fake of VLC's web interface on 127.0.0.1 that records the requests it gets. */
class FakeVlc {
    /**
     * Written on the server's thread and read on the test thread, hence copy-on-write lists;
     * entries are path plus query, such as /requests/status.json?command=pl_next.
     */
    final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Holds null for a request sent without the header.
     */
    final List<String> authorizations = new CopyOnWriteArrayList<>();
    /**
     * Not final, so tests can change what later requests return.
     */
    String status = "{\"currentplid\":6,\"volume\":128,\"time\":10,\"length\":60,"
            + "\"information\":{\"category\":{\"meta\":{\"filename\":\"song.mp3\"}}}}";
    String playlist = "{\"children\":[{\"children\":[{\"id\":\"5\",\"name\":\"beta.mp4\"},{\"id\":\"6\",\"name\":\"alpha.mp3\"}]}]}";
    /**
     * Holds a parent row, a folder whose name needs percent-encoding and two files.
     */
    String browse = "{\"element\":[{\"type\":\"dir\",\"name\":\"..\",\"path\":\"C:\\\\\"},"
            + "{\"type\":\"dir\",\"name\":\"Rock & Roll #1+2\",\"path\":\"C:\\\\Rock & Roll #1+2\"},"
            + "{\"type\":\"file\",\"name\":\"film.mkv\",\"path\":\"C:\\\\film.mkv\"},"
            + "{\"type\":\"file\",\"name\":\"notes.txt\",\"path\":\"C:\\\\notes.txt\"}]}";
    private final HttpServer server;

    FakeVlc() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            authorizations.add(exchange.getRequestHeaders().getFirst("Authorization"));
            String path = exchange.getRequestURI().getPath();
            // Any path other than the playlist and browse endpoints gets the status body, commands
            // included.
            String body = path.endsWith("playlist.json") ? playlist : path.endsWith("browse.json") ? browse : status;
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
    }

    /** Waits, running the main looper, until the request has come in. */
    void expect(String request) {
        waitFor(() -> requests.contains(request));
    }

    /** Runs the main looper until the condition holds; AsyncTasks and Timers run on real threads. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Main-thread callbacks posted by background work run only when the paused looper is
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle and check after the 5 s deadline, so a late result is still seen and a miss
        // fails with this message.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in 5 s", condition.getAsBoolean());
    }
}
