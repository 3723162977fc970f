/*
 * Drives the plugin the way a host app would, inside a Robolectric test. A loopback HTTP server
 * serves an M3U8 playlist and its segments, the app proxy starts, and an oxeVideo component is
 * built on a Weex page and played. Then the M3U8Downloader module downloads and plays the
 * playlist. Component and module methods are found by reflection and called through call, which
 * prints each result and keeps the latest callback map in last. Between calls the main looper's
 * clock is moved forward so posted and delayed work runs. The download step polls last until its
 * status reaches 200 or more.
 */
package com.gardavex.oxeplayer.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.gardavex.oxeplayer.OxePlayerAppProxy;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part: the start hook, a page with the oxeVideo component, and the M3U8 module. */
@RunWith(RobolectricTestRunner.class)
public class OxePlayerExample {
    /** What the last callback got: every result here is a JSON object. */
    private Map<?, ?> last;

    @Test
    public void run() throws Exception {
        // Robolectric's MediaPlayer plays only sources it has media info for: 10 s each.
        ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // A playlist of two small segments, served on loopback.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Any path ending in .m3u8 gets the two-segment playlist; every other path gets its own
        // text as the body, so /show/s0.ts answers with the 11 bytes of that path.
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = (path.endsWith(".m3u8")
                    ? "#EXTM3U\n#EXTINF:1,\ns0.ts\n#EXTINF:1,\ns1.ts\n#EXT-X-ENDLIST\n" : path).getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // Port 0 above lets the system pick a free port, which is read back here to build every
        // URL.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        // App start, then a page that prints its action events.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new OxePlayerAppProxy().onCreate(activity.getApplication());
        WXSDKInstance page = new WXSDKInstance(activity);
        page.setBundleUrl("file:///apps/example/www/index.js");
        page.addGlobalEventListener("actionCallback", e -> System.out.println("event actionCallback -> " + e));

        // <oxeVideo isLive="false"/> on the page.
        WXComponent<?> video = (WXComponent<?>) WXSDKEngine.getComponentClass("oxeVideo")
                .getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                .newInstance(page, null, new BasicComponentData(Map.of("isLive", "false")));
        // The host view exists only after createView, so these two lines must stay in this order.
        video.createView();
        activity.setContentView(video.getHostView());

        JSONObject options = JSONObject.parseObject("{data:["
                + "{title:'Episode 1',url:'" + base + "/ep1.mp4',vid:'v1',uid:'u1'},"
                + "{title:'Episode 2',url:'" + base + "/ep2.mp4',vid:'v2',uid:'u1'}]}");
        call(video, "initVideoData", options);
        // Two seconds of main-looper time let posted player work run before the next call.
        idle(2);
        call(video, "next");
        idle(2);
        call(video, "getSpeed");
        call(video, "duration");
        call(video, "isFull");
        call(video, "seekTo", 5000L);
        idle(1);
        call(video, "pause");
        idle(1);

        // The module, with a page and a save dir.
        WXModule module = (WXModule) WXSDKEngine.getModuleClass("M3U8Downloader")
                .getDeclaredConstructor().newInstance();
        module.mWXSDKInstance = page;
        call(module, "init", Files.createTempDirectory("m3u8").toString());
        String url = base + "/show/list.m3u8";
        call(module, "download", "show", url);
        // Its events arrive on the main thread: idle until success (200) or error (400).
        while (!(last.get("success") instanceof Integer && (Integer) last.get("success") >= 200)) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives the download thread time between idles. The loop ends on the
            // first status of 200 or more, which includes an error of 400.
            Thread.sleep(10);
        }
        call(module, "play", "show", url);
        call(module, "close");
        server.stop(0);
    }

    /** Calls the @JSMethod of that name; a last JSCallback parameter gets one that prints. */
    private void call(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(name) || !m.isAnnotationPresent(JSMethod.class)) continue;
            // One parameter more than the given arguments is treated as a trailing JSCallback. For
            // example, call(video, "next") against a next taking one parameter makes args of
            // length 1 that holds the printing callback.
            if (m.getParameterCount() == args.length + 1) {
                args = Arrays.copyOf(args, args.length + 1);
                args[args.length - 1] = new JSCallback() {
                    @Override
                    public void invoke(Object data) {
                        System.out.println("call " + name + " -> " + data);
                        last = (Map<?, ?>) data;
                    }

                    @Override
                    public void invokeAndKeepAlive(Object data) {
                        invoke(data);
                    }
                };
            } else {
                System.out.println("call " + name + Arrays.toString(args));
            }
            // An exception from the called method comes back wrapped in InvocationTargetException
            // and fails the test.
            m.invoke(target, args);
            return;
        }
    }

    /**
     * idleFor moves the looper clock forward and runs every task due by then, including delayed
     * posts.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
