/*
 * Runs M3U8DownloaderWXModule under Robolectric against a loopback HTTP server whose playlist at
 * /v/list.m3u8 names three segments by a plain, a nested and an absolute path. Every result the
 * module hands to cb is recorded in got, newest last, so assertions read events by position. The
 * downloader posts its events to the main looper, so await drains that looper while polling. The
 * first test follows one download through play, close, delete and a failing url; the second covers
 * routing through state, pausing and clearing the save folder.
 */
package jaygoo.library.m3u8downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class M3U8DownloaderWXModuleTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private String base;
    private File dir;
    private final List<Object> got = new ArrayList<>();
    private final JSCallback cb = new JSCallback() {
        @Override
        public void invoke(Object o) {
            // JSON results are cloned on arrival, so each entry keeps the values it had at that
            // call even if the same object is later changed and passed again.
            got.add(o instanceof JSONObject ? ((JSONObject) o).clone() : o);
        }

        @Override
        public void invokeAndKeepAlive(Object o) {
            invoke(o);
        }
    };
    private final M3U8DownloaderWXModule module = new M3U8DownloaderWXModule();

    @Before
    public void setUp() throws Exception {
        // A playlist at /v/list.m3u8 with three segments, each answered after 100 ms.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Any path other than the playlist or a .ts file gets 404 with length -1, which HttpServer
        // sends as a reply with no body.
        server.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath();
            byte[] body = null;
            if (p.equals("/v/list.m3u8")) {
                body = "#EXTM3U\n#EXTINF:1,\ns0.ts\n#EXTINF:1,\nseg/s1.ts\n#EXTINF:1,\n/v/s2.ts\n#EXT-X-ENDLIST\n"
                        .getBytes(StandardCharsets.UTF_8);
            } else if (p.endsWith(".ts")) {
                try {
                    // The 100 ms per segment leaves room for pause calls to land between the
                    // segments of a running download.
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
                // A segment's body is its own request path, so a fetched local segment shows which
                // remote file it was saved from.
                body = p.getBytes(StandardCharsets.UTF_8);
            }
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        dir = tmp.newFolder("save");
        module.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication());
        module.init(dir.getPath());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Fails with "timed out" once 10 seconds pass with the condition still false.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private JSONObject last() {
        return (JSONObject) got.get(got.size() - 1);
    }

    private boolean has(String id, String msg) {
        return got.stream().anyMatch(o -> o instanceof JSONObject && id.equals(((JSONObject) o).get("id"))
                && msg.equals(((JSONObject) o).get("msg")));
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void downloadPlayCloseAndDelete() throws Exception {
        String url = base + "/v/list.m3u8";
        module.noDownloader("a", url, cb);
        module.getM3U8Path(url, cb);
        // Index 0 is the noDownloader result and index 1 is the plain path string from
        // getM3U8Path.
        String path = (String) got.get(1);
        assertEquals(false, ((JSONObject) got.get(0)).get("checkM3U8"));
        assertFalse(new File(path).exists());

        got.clear();
        module.download("a", url, cb);
        // Codes below 200 are progress; 200 marks success and 400 failure, as the later assertions
        // show.
        await(() -> !got.isEmpty() && last().getIntValue("success") >= 200);
        assertEquals(100, ((JSONObject) got.get(0)).get("success"));
        // The final progress event, just before success, carries code 150 and the text "100.0 "
        // with its trailing space.
        assertEquals("100.0 ", ((JSONObject) got.get(got.size() - 2)).get("Progress"));
        assertEquals(150, ((JSONObject) got.get(got.size() - 2)).get("success"));
        assertEquals(200, last().get("success"));
        assertEquals(path, last().get("FilePath"));
        module.noDownloader("a", url, cb);
        assertEquals(true, last().get("checkM3U8"));

        // The local server serves the local playlist, and its segments relative to it.
        module.play("a", url, cb);
        String src = last().getString("palysrc");
        assertEquals(200, last().get("ism3u8Server"));
        // The served playlist names segments by position, 0.ts to 2.ts, whatever their remote
        // paths were.
        assertTrue(fetch(src).contains("\n0.ts\n#EXTINF:1,\n1.ts\n#EXTINF:1,\n2.ts\n"));
        // Local 1.ts holds remote seg/s1.ts resolved against /v/list.m3u8, which gives
        // /v/seg/s1.ts.
        assertEquals("/v/seg/s1.ts", fetch(src.replace("local.m3u8", "1.ts")));
        module.close(cb);
        assertEquals(400, last().get("ism3u8Server"));

        module.cancelAndDelete("a", cb);
        assertEquals("开始删除", last().get("msg"));
        // Deletion runs off the test thread, so the folder is polled until it is gone.
        await(() -> !new File(path).getParentFile().exists());
        // The delete listener is told on the main thread once the folder is gone.
        await(() -> {
            module.noDownloader("a", url, cb);
            return "删除成功".equals(last().get("msg"));
        });
        assertEquals(false, last().get("checkM3U8"));

        // /missing.m3u8 gets 404, so the playlist fetch fails and the task ends with the failure
        // message and code 400.
        module.download("bad", base + "/missing.m3u8", cb);
        await(() -> has("bad", "失败"));
        assertEquals(400, last().get("success"));
    }

    @Test
    public void stateRoutesEventsAndPauseStopsTasks() throws Exception {
        // The trailing ? lets each task append its id as a query, so the urls and their save
        // folders differ while the server sees the same path.
        String url = base + "/v/list.m3u8?";
        // This callback drops everything, so p's events reach got only through the callback given
        // to state.
        module.download("p", url + "p", new JSCallback() {
            @Override
            public void invoke(Object o) {
            }

            @Override
            public void invokeAndKeepAlive(Object o) {
            }
        });
        module.state(cb);
        await(() -> has("p", "等待"));
        module.pause("p");
        await(() -> has("p", "暂停"));

        // With "q" queued first, "r" waits (pending, no prepare) until both are paused.
        module.download("q", url + "q", cb);
        module.download("r", url + "r", cb);
        module.pauseAll(Arrays.asList("q", "r"));
        await(() -> has("q", "暂停") && has("r", "暂停"));
        assertTrue(has("r", "等待"));
        // 300 ms covers three 100 ms segments, so any task still running would have succeeded by
        // now.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(got.stream().anyMatch(o -> ((JSONObject) o).getIntValue("success") == 200));
        // p was paused before finishing, so its local playlist was never written.
        assertFalse(M3U8Downloader.getInstance().checkM3U8IsExist(url + "p"));

        assertTrue(new File(dir, "x/y").mkdirs());
        // The module reports true and leaves the save folder empty, nested x/y included.
        module.DeleteClearDir(cb);
        assertEquals(true, got.get(got.size() - 1));
        assertEquals(0, dir.list().length);
    }
}
