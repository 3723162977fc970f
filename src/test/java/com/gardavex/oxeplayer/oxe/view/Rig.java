/*
 * Builds a StandardVideoController inside a recording VideoView subclass, with one TitleView and
 * one MainView, all in a started activity, so that view tests can tap controls and inspect what
 * reached the player. The constructor attaches the controller, turns on the DLNA, more and danmaku
 * buttons for both full and small screen, and adds the components with one VideoInfoModel. It then
 * makes the player the activity's content, shows the controller and runs the due looper work.
 * Actions from the MainView and from the controller both append to events.
 */
package com.gardavex.oxeplayer.oxe.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.gardavex.oxeplayer.oxe.bean.VideoInfoModel;
import com.gardavex.oxeplayer.oxe.view.component.MainView;
import com.gardavex.oxeplayer.oxe.view.component.TitleView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import xyz.doikki.videoplayer.player.VideoView;

/** The controller joined to dkplayer's VideoView as the player views do it; the player records calls. */
public class Rig {
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Declared after activity because the inner Player's constructor passes activity to VideoView,
     * and field initialisers run in declaration order.
     */
    public final Player player = new Player();
    public final StandardVideoController controller = new StandardVideoController(activity);
    public final TitleView title = new TitleView(activity);
    public final MainView main = new MainView(activity);
    public final List<JSONObject> events = new ArrayList<>();

    public Rig(String url) throws Exception {
        player.setVideoController(controller);
        // Each show flag is on in both full and small screen.
        String all = "{full:true,small:true}";
        JSONObject ctx = new JSONObject("{showDlna:" + all + ",showMore:" + all + ",showDunmaku:" + all + "}");
        main.setOnActionListener(events::add);
        controller.addDefaultControlComponent(title, false, main, ctx,
                new VideoInfoModel("T", "", url, false,
                        VideoView.SCREEN_SCALE_MATCH_PARENT, "1", "v", "u"), events::add);
        activity.setContentView(player);
        controller.show();
        idle();
    }

    /**
     * Runs only the main-looper tasks already due, without moving the clock.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public JSONObject last() {
        return events.get(events.size() - 1);
    }

    /**
     * Records pause, speed and scale instead of acting on them, and returns a fixed 4x4
     * screenshot, position 1234 and duration 5000, so tests can assert exact values.
     */
    public class Player extends VideoView {
        public float speed;
        public int scale;
        public boolean paused;

        Player() {
            super(activity);
        }

        @Override
        public void pause() {
            // Only sets the flag; the play state is left unchanged.
            paused = true;
        }

        @Override
        public void setSpeed(float speed) {
            this.speed = speed;
        }

        @Override
        public void setScreenScaleType(int type) {
            scale = type;
        }

        @Override
        public Bitmap doScreenShot() {
            return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        }

        @Override
        public long getCurrentPosition() {
            return 1234;
        }

        @Override
        public long getDuration() {
            return 5000;
        }
    }
}
