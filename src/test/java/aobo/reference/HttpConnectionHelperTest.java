/*
 * Exercises HttpConnectionHelper against a JDK HttpServer on a free local port, started before and
 * stopped after every test. /get answers a fixed body, /echo returns the request body and records
 * its Content-Type, and /flaky answers 500 until its third post. Tests cover a plain GET, a
 * form-encoded POST, the NG JSON given for an unreachable host, the single-attempt switch and the
 * retry timing.
 */
package aobo.reference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionHelperTest {

    private HttpServer server;
    private String base;
    /**
     * Incremented on server threads, hence atomic; JUnit makes a new test instance per test, so
     * each starts at zero.
     */
    private final AtomicInteger posts = new AtomicInteger();
    /**
     * Written on a server thread and read on the test thread; volatile makes the last value
     * visible.
     */
    private volatile String lastType;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/get", ex -> reply(ex, 200, "hello"));
        server.createContext("/echo", ex -> {
            lastType = ex.getRequestHeaders().getFirst("Content-Type");
            reply(ex, 200, "got " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        });
        // busy for the first two posts
        server.createContext("/flaky", ex -> {
            // Counts 1 and 2 give 500, count 3 and later give 200.
            boolean busy = posts.incrementAndGet() < 3;
            reply(ex, busy ? 500 : 200, busy ? "busy" : "done");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        // The length is in UTF-8 bytes, not characters, since a Japanese body is longer in bytes
        // than in chars.
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
        // Closing ends the exchange so the client sees a complete response.
        ex.close();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static String closedPortUrl() throws Exception {
        // The port is bound and released on leaving, so the URL names a port nothing listens on
        // and connections are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
    }

    @Test
    public void getReturnsBodyAndPostSendsUrlEncodedForm() {
        HttpConnectionHelper http = HttpConnectionHelper.instance(Robolectric.buildActivity(Activity.class).get());
        assertEquals("hello", http.doGet(base + "/get"));

        // LinkedHashMap keeps insertion order, which fixes the field order the expected body
        // spells out.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("road", "C01");
        params.put("page", "2");
        params.put("name", "阪神&京阪=1");
        // Keys and ASCII values pass unchanged, while the Japanese text and its & and = come back
        // percent-encoded.
        assertEquals("got road=C01&page=2&name=%E9%98%AA%E7%A5%9E%26%E4%BA%AC%E9%98%AA%3D1",
                http.doPost(base + "/echo", params));
        assertEquals("application/x-www-form-urlencoded;charset=UTF-8", lastType);
    }

    @Test
    public void failuresComeBackAsNgJsonAndOnlyOnceDoesNotRetry() throws Exception {
        HttpConnectionHelper http = HttpConnectionHelper.instance(null);
        String url = closedPortUrl();
        // A refused connection comes back as a JSON string whose result field is NG, not as an
        // exception.
        assertEquals("NG", new JSONObject(http.doGet(url)).getString(HttpConnectionHelper.JSON_PARSE_RESULT));

        http.setOnlyOnce(true);
        long start = System.currentTimeMillis();
        String result = http.doPost(url, new LinkedHashMap<>());
        // With onlyOnce set the failed post returns within 1.5 s, so no backoff pause has run.
        assertTrue(System.currentTimeMillis() - start < 1500);
        assertEquals("NG", new JSONObject(result).getString(HttpConnectionHelper.JSON_PARSE_RESULT));
    }

    @Test
    public void postRetriesWithDoublingBackoffUntilThirdAttempt() {
        long start = System.currentTimeMillis();
        String result = HttpConnectionHelper.instance(null).doPost(base + "/flaky", new LinkedHashMap<>());
        long elapsed = System.currentTimeMillis() - start;
        assertEquals("done", result);
        // Three posts means two retries after the two 500 answers.
        assertEquals(3, posts.get());
        // first pause 2-3 s, the second twice as long
        assertTrue("elapsed " + elapsed, elapsed >= 6000 && elapsed < 10000);
    }
}
