/*
 * Taps the controller's bars and menus inside a Rig and checks what reaches the recording player,
 * the event list and a stub DLNA renderer. popup taps a title-bar button and returns the newest
 * popup the application shadow recorded, so menus are reached without holding a reference. The
 * cast test waits for discovery to fill the device grid, checks the row text and its 40 dp height,
 * and checks that a tap posts code 9 with name and url. It also checks that the renderer receives
 * the URL, and that dismissing the popup leaves no receiver for ACTION_DMR_CHANGED. The finally
 * block stops the stub renderer.
 */
package com.gardavex.oxeplayer.oxe.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.dlna.control.AllShareProxy;
import com.gardavex.oxeplayer.dlna.stub.DlnaRendererStub;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xyz.doikki.videoplayer.player.VideoView;

@RunWith(RobolectricTestRunner.class)
public class StandardVideoControllerTest {

    private static PopupWindow popup(Rig rig, int button) {
        rig.title.findViewById(button).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void barsShowTheirButtons() throws Exception {
        Rig rig = new Rig("u");
        // Puts the controller in the playing state with the shot button enabled, then measures,
        // lays out and draws at 640x360, so isShown and getWidth reflect a real layout.
        rig.controller.setPlayState(VideoView.STATE_PLAYING);
        rig.controller.showShot(true);
        rig.player.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        rig.player.layout(0, 0, 640, 360);
        rig.player.draw(new Canvas(Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888)));
        for (int id : new int[]{R.id.iv_dunmaku, R.id.iv_dlna, R.id.iv_more, R.id.iv_play, R.id.fullscreen, R.id.iv_shot}) {
            ImageView button = rig.player.findViewById(id);
            // Each button must be shown with a nonzero width and carry a drawable whose current
            // state has a drawable.
            assertTrue(button.isShown() && button.getWidth() > 0);
            assertNotNull(button.getDrawable().getCurrent());
        }
    }

    @Test
    public void moreMenuSetsScaleAndLoop() throws Exception {
        Rig rig = new Rig("u");
        boolean[] loop = new boolean[1];
        rig.title.setLoopListener(isOpen -> loop[0] = isOpen);
        View menu = popup(rig, R.id.iv_more).getContentView();
        // the item's scale is match-parent, so the icon starts selected and the first tap sets
        // centre crop
        menu.findViewById(R.id.iv_screen).performClick();
        assertEquals(VideoView.SCREEN_SCALE_CENTER_CROP, rig.player.scale);
        // A second tap moves from centre crop to the default scale.
        menu.findViewById(R.id.iv_screen).performClick();
        assertEquals(VideoView.SCREEN_SCALE_DEFAULT, rig.player.scale);
        menu.findViewById(R.id.iv_loop).performClick();
        assertTrue(loop[0]);
    }

    @Test
    public void shotSendsPng() throws Exception {
        Rig rig = new Rig("u");
        rig.controller.showShot(true);
        rig.controller.findViewById(R.id.iv_shot).performClick();
        assertEquals(7, rig.last().getInt("code"));
        byte[] png = Base64.decode(rig.last().getString("base64"), Base64.NO_WRAP);
        // The screenshot event has code 7 and carries the bitmap as NO_WRAP Base64, whose first
        // four bytes must be the standard PNG signature.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
    }

    @Test
    public void castsToPickedRenderer() throws Exception {
        String url = "http://127.0.0.1:8080/a.mp4";
        DlnaRendererStub renderer = new DlnaRendererStub("Stub TV");
        // The port is the part after the first colon of the address.
        renderer.start(Integer.parseInt(System.getProperty("oxeplayer.ssdp.address").split(":")[1]));
        try {
            Rig rig = new Rig(url);
            GridView grid = popup(rig, R.id.iv_dlna).getContentView().findViewById(R.id.dlna_gridView);
            // Polls up to 100 times at 100 ms, idling the main looper each time so that discovery
            // results reach the grid's adapter.
            for (int i = 0; i < 100 && grid.getAdapter().getCount() == 0; i++) {
                Thread.sleep(100);
                Rig.idle();
            }
            View row = grid.getAdapter().getView(0, null, grid);
            assertEquals("Stub TV", ((TextView) row.findViewById(R.id.textView)).getText().toString());
            row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // The row must measure 40 dp tall; at density 1.0 that is 40 px, and at 2.0 it is 80
            // px.
            assertEquals(Math.round(40 * row.getResources().getDisplayMetrics().density), row.getMeasuredHeight());
            row.performClick();
            assertEquals(9, rig.last().getInt("code"));
            assertEquals("Stub TV", rig.last().getString("name"));
            assertEquals(url, rig.last().getString("url"));
            // The cast reaches the renderer asynchronously, so this waits up to 10 s for the URL
            // to arrive.
            for (int i = 0; i < 100 && renderer.getCurrentUri() == null; i++) {
                Thread.sleep(100);
            }
            assertEquals(url, renderer.getCurrentUri());
            // closed by a touch outside it: the device callbacks stop too
            popup(rig, R.id.iv_dlna).dismiss();
            assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                    .getReceiversForIntent(new Intent(AllShareProxy.ACTION_DMR_CHANGED)).isEmpty());
        } finally {
            renderer.stop();
        }
    }
}
