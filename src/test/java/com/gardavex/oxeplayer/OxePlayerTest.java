/*
 * Drives the oxeVideo component through Robolectric the way a Weex page would. Each test builds a
 * page instance whose bundle URL points into app files and creates the component from the class
 * registered with WXSDKEngine. It then feeds the component JSON options and items, advances the
 * main looper, and checks the host view and the actionCallback events the page receives. setUp
 * runs the app proxy's onCreate, fixes every fake media's duration and writes the image that ad
 * tests load by relative path. The helpers share this state: play builds and starts a player,
 * title reads its title view, last returns the newest event, and result reads a method's callback
 * answer.
 */
package com.gardavex.oxeplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.gardavex.oxeplayer.oxe.exo.player.VideoView;
import com.gardavex.oxeplayer.oxe.view.FixdPlayView;
import com.gardavex.oxeplayer.oxe.view.FixzPlayView;
import com.gardavex.oxeplayer.oxe.view.component.AdImageView;
import com.gardavex.oxeplayer.oxe.view.component.AdVideoView;
import com.gardavex.oxeplayer.oxe.view.component.MDanmakuView;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXVContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import jaygoo.library.m3u8downloader.M3U8DownloaderWXModule;
import xyz.doikki.videoplayer.player.VideoViewManager;

/** The component as the host creates it; events read where the page reads them. */
@RunWith(RobolectricTestRunner.class)
public class OxePlayerTest {
    /**
     * Two playlist items in fastjson's lenient syntax, with unquoted keys and single quotes; only
     * the second sets an index field, and tests name them by title, A at position 0 and B at
     * position 1.
     */
    private static final String ITEMS = "[{title:'A',url:'http://127.0.0.1/a.mp4',vid:'v0',uid:'u0'},"
            + "{title:'B',url:'http://127.0.0.1/b.mp4',vid:'v1',uid:'u1',index:'2'}]";
    /**
     * Every actionCallback payload the page receives, in arrival order; last() reads the newest
     * one.
     */
    private final List<Map<String, Object>> events = new ArrayList<>();
    private Activity activity;
    private WXSDKInstance page;
    private File www;

    @Before
    public void setUp() throws Exception {
        // Every media source reports a duration of 10000 ms and no preparation delay, which is the
        // value the duration assertion later expects.
        ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs the app hook on the activity's application, so the engine knows "oxeVideo" and the
        // downloader module before any component is built.
        new OxePlayerAppProxy().onCreate(activity.getApplication());
        // The page's folder lives under filesDir/page/www, and the bundle URL set below points
        // into it, so a relative ad url such as img/ad.png is looked up here.
        www = new File(activity.getFilesDir(), "page/www");
        new File(www, "img").mkdirs();
        // Writes the image file that the image-ad tests load as img/ad.png; its bytes come from
        // the Base64 literal decoded with default flags.
        try (FileOutputStream out = new FileOutputStream(new File(www, "img/ad.png"))) {
            out.write(android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlE"
                    + "QVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0));
        }
        page = new WXSDKInstance(activity);
        page.setBundleUrl("file://" + www + "/index.js");
        // The component's events reach the page as the "actionCallback" global event, and each
        // payload map is collected in order.
        page.addGlobalEventListener("actionCallback", events::add);
    }

    /**
     * Builds the component through the class the engine registered, as the host would, with a null
     * parent and one isLive attribute passed as a string. createView builds the host view, which
     * then becomes the activity's content so that it attaches and gets laid out.
     */
    private OxePlayer create(boolean live) throws Exception {
        OxePlayer player = (OxePlayer) WXSDKEngine.getComponentClass("oxeVideo")
                .getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                .newInstance(page, null, new BasicComponentData(
                        Collections.singletonMap("isLive", String.valueOf(live))));
        player.createView();
        activity.setContentView(player.getHostView());
        return player;
    }

    /**
     * Creates the component, merges the shared ITEMS into the given options under "data", starts
     * playback with initVideoData and runs the due looper work; for example "{index:1}" becomes
     * {index:1,data:[A,B]}.
     */
    private OxePlayer play(boolean live, String options) throws Exception {
        OxePlayer player = create(live);
        JSONObject o = JSONObject.parseObject(options);
        o.put("data", com.alibaba.fastjson.JSONArray.parseArray(ITEMS));
        player.initVideoData(o);
        idle(0);
        return player;
    }

    /**
     * Moves the main looper's clock forward by the given seconds and runs every task that falls
     * due; 0 runs only the tasks already due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static VideoView host(OxePlayer player) {
        return (VideoView) player.getHostView();
    }

    /**
     * Returns null when the current controls have no title view, as with hideControl or while a
     * pre-roll ad is showing.
     */
    private static String title(OxePlayer player) {
        TextView title = host(player).findViewById(R.id.title);
        return title == null ? null : title.getText().toString();
    }

    /**
     * Depth-first search that returns the first view of the type, checking the root itself first;
     * returns null when there is none.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Throws if no event has arrived yet.
     */
    private Map<String, Object> last() {
        return events.get(events.size() - 1);
    }

    /**
     * Calls a public method that takes one JSCallback, by reflection, and returns the JSONObject
     * it answered with, or null if it did not answer during the call. invokeAndKeepAlive is routed
     * to invoke, so either kind of answer is caught.
     */
    private static JSONObject result(OxePlayer player, String method) throws Exception {
        JSONObject[] out = new JSONObject[1];
        JSCallback callback = new JSCallback() {
            public void invoke(Object o) { out[0] = (JSONObject) o; }
            public void invokeAndKeepAlive(Object o) { invoke(o); }
        };
        OxePlayer.class.getMethod(method, JSCallback.class).invoke(player, callback);
        return out[0];
    }

    @Test
    public void hookRegistersComponentModuleAndIjkConfig() {
        assertEquals(OxePlayer.class, WXSDKEngine.getComponentClass("oxeVideo"));
        assertEquals(M3U8DownloaderWXModule.class, WXSDKEngine.getModuleClass("M3U8Downloader"));
        assertTrue(VideoViewManager.getConfig().mPlayerFactory
                instanceof com.gardavex.oxeplayer.oxe.ijk.IjkPlayerFactory);
        assertFalse(VideoViewManager.getConfig().mEnableOrientation);
    }

    @Test
    public void creationPicksViewByIsLiveAndAsksStoragePermission() throws Exception {
        OxePlayer player = (OxePlayer) WXSDKEngine.getComponentClass("oxeVideo")
                .getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                .newInstance(page, null, new BasicComponentData(null));
        // Before createView, getSpeed answers with code -1; building the component also requests
        // WRITE_EXTERNAL_STORAGE with request code 19.
        assertEquals(-1, result(player, "getSpeed").getIntValue("code"));
        assertEquals(19, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // isLive false gives a FixdPlayView host and isLive true gives a FixzPlayView host.
        assertTrue(host(create(false)) instanceof FixdPlayView);
        assertTrue(host(create(true)) instanceof FixzPlayView);
    }

    @Test
    public void initVideoDataPlaysItemAtIndex() throws Exception {
        OxePlayer player = play(false, "{index:1}");
        assertEquals("B", title(player));
        assertEquals(VideoView.STATE_PLAYING, host(player).getCurrentPlayState());
        // autoPlay false leaves a live player idle, while hideControl removes the title and still
        // plays.
        assertEquals(VideoView.STATE_IDLE, host(play(true, "{autoPlay:false}")).getCurrentPlayState());
        player = play(false, "{hideControl:true}");
        assertNull(title(player));
        assertEquals(VideoView.STATE_PLAYING, host(player).getCurrentPlayState());
    }

    @Test
    public void preRollCountsDownThenPlaysTheItem() throws Exception {
        // A 3-second video pre-roll shows no title. Each tap posts its own code: ad_time 15,
        // ad_detail 12, ad_back 0 and the ad body 2. After idling 4 s, past the countdown, item
        // A's title appears and it plays.
        OxePlayer player = play(false, "{vad:{isShow:true,url:'http://127.0.0.1/ad.mp4',duration:3}}");
        AdVideoView ad = find(host(player), AdVideoView.class);
        assertNull(title(player));
        player.openDanmaku();
        int[][] taps = {{R.id.ad_time, 15}, {R.id.ad_detail, 12}, {R.id.ad_back, 0}};
        for (int[] tap : taps) {
            ad.findViewById(tap[0]).performClick();
            assertEquals(tap[1], last().get("code"));
        }
        ad.performClick();
        assertEquals(2, last().get("code"));
        idle(4);
        assertEquals("A", title(player));
        assertEquals(VideoView.STATE_PLAYING, host(player).getCurrentPlayState());

        // An image pre-roll with no duration, on a live player: tapping ad_skip posts code 14
        // naming the first item's vid, and A's title appears at once.
        player = play(true, "{vad:{isShow:true,type:'image',url:'img/ad.png'}}");
        player.openDanmaku();
        find(host(player), AdVideoView.class).findViewById(R.id.ad_skip).performClick();
        assertEquals(14, last().get("code"));
        assertEquals("v0", last().get("vid"));
        assertEquals("A", title(player));

        player = play(false, "{vad:{isShow:true,url:'http://127.0.0.1/ad.mp4'}}");
        // adSkip called from the page ends a video pre-roll without waiting for its countdown.
        player.adSkip();
        assertEquals("A", title(player));
    }

    @Test
    public void imageAdShowsWhilePausedFromThePagesFiles() throws Exception {
        // The image ad, loaded from the page folder through its relative url, becomes visible only
        // after a pause; tapping the image posts code 3.
        OxePlayer player = play(false, "{ad:{isShow:true,url:'img/ad.png'}}");
        AdImageView ad = find(host(player), AdImageView.class);
        player.pause();
        idle(0);
        assertEquals(View.VISIBLE, ad.getVisibility());
        ImageView image = find(ad, ImageView.class);
        assertNotNull(image.getDrawable());
        image.performClick();
        assertEquals(3, last().get("code"));
    }

    @Test
    public void playlistMovesAndEventsCarryTheItemPlaying() throws Exception {
        OxePlayer player = play(false, "{}");
        // After next, B is playing, and the code 1 event posted 2 s later carries B's vid and url,
        // not A's; a vip_cover tap likewise reports v1.
        player.next();
        idle(0);
        assertEquals("B", title(player));
        idle(2);
        assertEquals(1, last().get("code"));
        assertEquals("v1", last().get("vid"));
        assertEquals("http://127.0.0.1/b.mp4", last().get("url"));
        host(player).findViewById(R.id.vip_cover).performClick();
        assertEquals(4, last().get("code"));
        assertEquals("v1", last().get("vid"));
        player.prev();
        assertEquals("A", title(player));
        player.playIndex(1);
        assertEquals("B", title(player));
        player.playIndex(0);
        idle(0);
        // Ten seconds covers item A's whole 10000 ms duration, after which the title reads B
        // again.
        idle(10);
        assertEquals("B", title(player));

        // With selectAutoPlay false, picking row 1 posts code 11 with index 1 but leaves A
        // playing; with the default options the same pick switches to B.
        player = play(true, "{selectAutoPlay:false}");
        ViewGroup list = host(player).findViewById(R.id.select_list);
        list.getChildAt(1).findViewById(R.id.textView).performClick();
        assertEquals(11, last().get("code"));
        assertEquals(1, last().get("index"));
        assertEquals("A", title(player));
        player = play(true, "{}");
        ((ViewGroup) host(player).findViewById(R.id.select_list)).getChildAt(1)
                .findViewById(R.id.textView).performClick();
        assertEquals("B", title(player));
        idle(2);
        assertEquals("v1", last().get("vid"));
        host(player).findViewById(R.id.vip_cover).performClick();
        assertEquals(4, last().get("code"));
        assertEquals("v1", last().get("vid"));
    }

    /** Robolectric's player with the seek mode and playback speed that its shadow drops kept. */
    @Implements(MediaPlayer.class)
    public static class PlayerShadow extends ShadowMediaPlayer {
        /**
         * Seek mode of the latest seekTo, or -1 before any; static so the test can read it without
         * a reference to the shadow instance.
         */
        static int mode = -1;
        /**
         * Instance that received the latest seek, used to read back its volume.
         */
        static PlayerShadow seeked;
        /**
         * Starts with default params so that getPlaybackParams never returns null before a speed
         * is set.
         */
        private PlaybackParams params = new PlaybackParams();

        @Implementation
        protected void seekTo(long msec, int seekMode) {
            mode = seekMode;
            seeked = this;
            // Still calls the parent so that the shadow's position moves to msec.
            super.seekTo(msec, seekMode);
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            // Stored without calling the parent, so getSpeed later reads back the speed that was
            // set.
            this.params = params;
        }

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }
    }

    @Test
    @Config(shadows = PlayerShadow.class)
    public void playbackCallsReachThePlayer() throws Exception {
        OxePlayer player = play(true, "{}");
        VideoView view = host(player);
        player.pause();
        assertEquals(VideoView.STATE_PAUSED, view.getCurrentPlayState());
        player.start();
        assertEquals(VideoView.STATE_PLAYING, view.getCurrentPlayState());
        player.seekTo(4000);
        idle(0);
        assertEquals(4000, view.getCurrentPosition());
        // The component seeks in SEEK_CLOSEST mode.
        assertEquals(MediaPlayer.SEEK_CLOSEST, PlayerShadow.mode);
        player.setVolume(0.5f);
        // setVolume(0.5f) reaches the right channel of the media player that was seeked.
        assertEquals(0.5f, PlayerShadow.seeked.getRightVolume(), 0);
        player.setMuted(true);
        assertTrue(view.isMute());
        player.setSpeed(1.5f);
        assertEquals(1.5f, result(player, "getSpeed").getFloatValue("speed"), 0);
        assertEquals(10000, result(player, "duration").getLongValue("duration"));
        player.replay();
        idle(0);
        assertEquals(0, view.getCurrentPosition());
        // hidePlay both hides the view and pauses it; showPlay is checked only for visibility.
        player.hidePlay();
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(VideoView.STATE_PAUSED, view.getCurrentPlayState());
        player.showPlay();
        assertEquals(View.VISIBLE, view.getVisibility());
        player.onActivityPause();
        assertEquals(VideoView.STATE_PAUSED, view.getCurrentPlayState());
        player.onActivityResume();
        assertEquals(VideoView.STATE_PLAYING, view.getCurrentPlayState());
        player.enterFullScreen();
        assertTrue(result(player, "isFull").getBooleanValue("isFull"));
        player.exitFullScreen();
        assertFalse(result(player, "isFull").getBooleanValue("isFull"));
        // After onActivityDestroy the player is idle and the host view holds no children.
        player.onActivityDestroy();
        assertEquals(VideoView.STATE_IDLE, view.getCurrentPlayState());
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void danmakuOpensClosesAndFlies() throws Exception {
        OxePlayer player = play(false, "{}");
        MDanmakuView danmaku = find(host(player), MDanmakuView.class);
        player.openDanmaku();
        assertEquals(5, last().get("code"));
        assertEquals(true, last().get("isOpen"));
        // Pausing the main looper keeps the danmaku layer from being laid out, so the next three
        // danmaku are placed before its first layout.
        shadowOf(Looper.getMainLooper()).pause();
        player.addDanmaku(JSONObject.parseObject("{text:'hi',isSelf:true}"));
        player.addDanmakus(com.alibaba.fastjson.JSONArray.parseArray("[{text:'a'},{text:'b'}]"));
        // The count includes the viewer's own danmaku added with isSelf.
        assertEquals(3, danmaku.getChildCount());
        // added before the danmaku layer's first layout: still one row each, in the player's upper half
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            int top = ((ViewGroup.MarginLayoutParams) danmaku.getChildAt(i).getLayoutParams()).topMargin;
            assertFalse(rows.contains(top));
            assertTrue(top < host(player).getHeight() / 2);
            rows.add(top);
        }
        // A fourth danmaku is still added while the looper stays paused.
        player.addDanmaku(JSONObject.parseObject("{text:'c'}"));
        assertEquals(4, danmaku.getChildCount());
        player.closeDanmaku();
        // closeDanmaku posts isOpen false.
        assertEquals(false, last().get("isOpen"));
    }

    @Test
    public void pageDataUpdatesReplaceItems() throws Exception {
        OxePlayer player = play(false, "{}");
        // updateDataAtIndex replaces item 1, which then plays as C; updateAll replaces the whole
        // list, so position 0 becomes D.
        player.updateDataAtIndex(JSONObject.parseObject("{index:1,data:{title:'C',url:'http://127.0.0.1/c.mp4'}}"));
        player.playIndex(1);
        assertEquals("C", title(player));
        player.updateAll(JSONObject.parseObject("{data:[{title:'D'},{title:'E'}]}"));
        player.playIndex(0);
        assertEquals("D", title(player));
    }

    @Test
    public void vipCoverAndComponents() throws Exception {
        OxePlayer player = play(false, "{}");
        // showVipView pauses playback and shows the cover; hideVipView hides it again.
        player.showVipView();
        assertEquals(VideoView.STATE_PAUSED, host(player).getCurrentPlayState());
        assertEquals(View.VISIBLE, host(player).findViewById(R.id.vip_cover).getVisibility());
        player.hideVipView();
        assertEquals(View.GONE, host(player).findViewById(R.id.vip_cover).getVisibility());
        // updateComponent with the same id changes the text in place, so the layer keeps one
        // child.
        player.addComponent(JSONObject.parseObject("{id:'c',text:'one'}"));
        player.updateComponent(JSONObject.parseObject("{id:'c',text:'two'}"));
        ViewGroup components = host(player).findViewById(R.id.component_container);
        assertEquals(1, components.getChildCount());
        assertEquals("two", ((TextView) components.getChildAt(0)).getText().toString());
    }

    @Test
    public void cacheKeepsACopyUntilCleared() throws Exception {
        // Playing a local file with openCache:true leaves one entry in cacheDir/exo-video-cache,
        // and clearCache empties that folder; list() would be null if the folder were missing.
        File video = new File(activity.getFilesDir(), "v.mp4");
        video.createNewFile();
        OxePlayer player = create(false);
        player.initVideoData(JSONObject.parseObject("{openCache:true,data:[{title:'A',url:'file://" + video + "'}]}"));
        idle(0);
        File cache = new File(activity.getCacheDir(), "exo-video-cache");
        assertEquals(1, cache.list().length);
        player.clearCache();
        assertEquals(0, cache.list().length);
    }
}
