/*
 * Tests HttpUtil's Get, GET, Post, Del and MultipartPost against a com.sun HttpServer on a
 * loopback port chosen by the system. setUp points the static HttpUtil.mUrl at that server and
 * installs a callback on the shared HttpUtil instance that records each result as text. Each test
 * sets status and answer before a request, then next() idles the main looper and takes the oldest
 * recorded callback, while lastQuery() decodes the raw query of the newest request. The handler
 * runs on the server's own thread, so the lists it shares with the test are guarded by
 * synchronizing on them.
 */
package norridex.lht201.csst.horn.alarm4home.common;

import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * HttpUtil's error paths and query building, against a loopback server that answers each request
 * with the status and body a test sets and keeps each request's query.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    private HttpServer server;
    /**
     * Volatile because the test thread writes these and the server's handler thread reads them on
     * every request.
     */
    private volatile int status = 200;
    private volatile String answer = "{}";
    /**
     * Raw query of each request in arrival order, appended on the server thread; guarded by its
     * own monitor.
     */
    private final List<String> queries = new ArrayList<>();
    /**
     * Callback records, appended by call() and consumed from the front by next(); guarded by its
     * own monitor.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * A shared singleton: setUp replaces its callback, and the static mUrl, before every test.
     */
    private final HttpUtil util = HttpUtil.getI();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back by server.getAddress().getPort()
        // below; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            synchronized (queries) {
                // The raw query keeps its percent-encoding, so lastQuery() can check that encoding
                // and decoding round-trip.
                queries.add(exchange.getRequestURI().getRawQuery());
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body, whereas 0 would mean a chunked body of unknown length;
            // an empty answer therefore goes out as -1.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The trailing slash lets request paths such as "logout" or "parts/5" be appended
        // directly.
        HttpUtil.mUrl = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
        util.setEntireCallback(new HttpUtil.OnHttpCallback() {
            @Override
            public void onSuccess(int code, String result, int event) {
                call("ok " + code + " " + result + " " + event);
            }

            @Override
            public void onError(int code, String errorMsg, int event) {
                call("error " + code + " " + errorMsg + " " + event);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void call(String text) {
        synchronized (calls) {
            // The suffix makes any callback that is not delivered on the main looper fail the
            // exact-text assertions.
            calls.add(text + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
        }
    }

    /** The next callback (5 s at most), after idling the main looper. */
    private String next() throws InterruptedException {
        // Polls every 10 ms for up to 5 s, idling the main looper each time so that callbacks
        // posted to it actually run; on timeout it returns "no callback", so the assertion shows a
        // readable mismatch.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (calls) {
                if (!calls.isEmpty()) {
                    // Removing the head means each callback is matched exactly once, in the order
                    // it arrived.
                    return calls.remove(0);
                }
            }
        }
        return "no callback";
    }

    /** The decoded values of the last request's query. */
    private Map<String, String> lastQuery() throws Exception {
        Map<String, String> values = new HashMap<>();
        synchronized (queries) {
            // Splitting on '&' before decoding keeps an encoded '&' inside a value; with a limit
            // of 2 the split on '=' leaves any '=' in the value intact.
            for (String pair : queries.get(queries.size() - 1).split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return values;
    }

    @Test
    public void everyAnswerReachesTheCallbackOnceOnTheMainThread() throws Exception {
        // For 401 and 500 the plain body text becomes the error message, and the event number
        // passes through unchanged.
        status = 401;
        answer = "expired";
        util.Post("logout", new HashMap<String, String>(), 1, "token");
        assertEquals("error 401 expired 1", next());
        status = 500;
        answer = "down";
        util.Del("parts/5", null, 2, "token");
        assertEquals("error 500 down 2", next());
        status = 400;
        // With a JSON body, the expected message is the body's "message" field rather than the raw
        // text.
        answer = "{\"message\":\"no such part\"}";
        util.Post("parts", new HashMap<String, String>(), 3, "token");
        assertEquals("error 400 no such part 3", next());

        status = 200;
        // An empty 200 body gives an empty result, which is why the expected string has two spaces
        // between 200 and 4.
        answer = "";
        HashMap<String, String> form = new HashMap<>();
        form.put("name", "door");
        util.MultipartPost(form, null, 4);
        assertEquals("ok 200  4", next());
        // With the server stopped, the next request cannot connect; it is expected to report code
        // -4 with an empty message.
        server.stop(0);
        util.MultipartPost(form, null, 5);
        assertEquals("error -4  5", next());
        // A final idle finding no further callbacks shows that none of the requests above called
        // back twice.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());
    }

    @Test
    public void queryValuesReachTheServerWhole() throws Exception {
        // The space, '&', comma and non-ASCII letter would each corrupt the query if they were
        // sent unencoded.
        String value = "Front door & hall, \u00fc";
        HashMap<String, String> values = new HashMap<>();
        values.put("name", value);
        util.Get("events", values, 1, "token");
        assertEquals("ok 200 {} 1", next());
        assertEquals(value, lastQuery().get("name"));

        HashMap<String, Object> objects = new HashMap<>();
        objects.put("name", value);
        objects.put("limit", 10);
        // GET takes an Object map; the Integer 10 must arrive as the text "10".
        util.GET("events", objects, 2, "token");
        assertEquals("ok 200 {} 2", next());
        assertEquals(value, lastQuery().get("name"));
        assertEquals("10", lastQuery().get("limit"));

        values.put("reason", "moved");
        util.Del("parts/5", values, 3, "token");
        assertEquals("ok 200 {} 3", next());
        assertEquals("moved", lastQuery().get("reason"));
        // Besides the given value, the Del query carries a "sign" parameter.
        assertTrue(lastQuery().containsKey("sign"));
    }

    @Test
    public void imageScaleOfAViewNotLaidOutIsUnknown() {
        // The ImageView has never been measured or laid out, and the server answers with text that
        // is not an image; the expected scale is -1.
        answer = "not an image";
        assertEquals(-1, HttpUtil.getImageScale(new ImageView(RuntimeEnvironment.getApplication()), HttpUtil.mUrl + "a.png"));
    }
}
