/*
 * Exercises a MainView inside a fresh Rig for each test: the episode and speed lists, the back
 * button, the danmaku send bar, page components and progress ticks. Each check reads either the
 * recording player or the newest entry in rig.events, where back, send and component taps post
 * codes 0, 6 and 8.
 */
package com.gardavex.oxeplayer.oxe.view.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.oxe.bean.VideoInfoModel;
import com.gardavex.oxeplayer.oxe.view.Rig;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainViewTest {
    private Rig rig;

    @Before
    public void setUp() throws Exception {
        rig = new Rig("u");
    }

    private View view(int id) {
        return rig.main.findViewById(id);
    }

    /**
     * Text view of the i-th row inside the list view with the given id.
     */
    private TextView row(int list, int i) {
        return ((ViewGroup) view(list)).getChildAt(i).findViewById(R.id.textView);
    }

    @Test
    public void episodePickCallsRateChange() {
        // The first item has index "1" and its row shows "1"; the second has an empty index and
        // its row shows its title, B. Picking row 1 hands the listener that same model object and
        // position 1.
        List<VideoInfoModel> list = Arrays.asList(new VideoInfoModel("A", "", "a", false, 0, "1", "", ""),
                new VideoInfoModel("B", "", "b", false, 0, "", "", ""));
        Object[] picked = new Object[2];
        rig.main.setOnRateSwitchListener((model, position) -> {
            picked[0] = model;
            picked[1] = position;
        });
        rig.main.setData(list, 0);
        assertEquals("1", row(R.id.select_list, 0).getText().toString());
        assertEquals("B", row(R.id.select_list, 1).getText().toString());
        row(R.id.select_list, 1).performClick();
        assertSame(list.get(1), picked[0]);
        assertEquals(1, picked[1]);
    }

    @Test
    public void speedPickSetsSpeed() {
        // The fourth row of the speed list sets speed 1.5 on the player.
        row(R.id.speed_list, 3).performClick();
        assertEquals(1.5f, rig.player.speed, 0f);
    }

    @Test
    public void backShownInSmallScreenSends0() throws Exception {
        rig.main.showBack(true);
        // Hiding and showing the controller again runs its show path with back enabled, after
        // which the back button is visible.
        rig.controller.hide();
        rig.controller.show();
        assertEquals(View.VISIBLE, view(R.id.iv_back).getVisibility());
        view(R.id.iv_back).performClick();
        assertEquals(0, rig.last().getInt("code"));
    }

    @Test
    public void sendBarSends6() throws Exception {
        // showPan reveals the send bar, whose text goes out with code 6.
        rig.main.showPan();
        ((EditText) view(R.id.et_danmaku)).setText("hi");
        view(R.id.btn_send).performClick();
        assertEquals(6, rig.last().getInt("code"));
        assertEquals("hi", rig.last().getString("text"));
    }

    @Test
    public void componentReplacedByIdAndTapped() throws Exception {
        rig.main.addComponent(new JSONObject("{id:'a',text:'one',left:10,color:'#ff0000'}"));
        // A null style list is accepted without an exception; the later list replaces component
        // a's text, so the layer holds one view.
        rig.main.setStyles(null);
        rig.main.setStyles(new JSONArray("[{id:'a',text:'two',width:50,height:20}]"));
        ViewGroup layer = (ViewGroup) view(R.id.component_container);
        assertEquals(1, layer.getChildCount());
        assertEquals("two", ((TextView) layer.getChildAt(0)).getText().toString());
        layer.getChildAt(0).performClick();
        assertEquals(8, rig.last().getInt("code"));
        assertEquals("a", rig.last().getString("id"));
    }

    @Test
    public void progressTicksReachListener() {
        int[] position = {-1};
        rig.main.setOnProcessListener(p -> position[0] = p);
        // After idling, the listener receives the player's fixed position, 1234.
        rig.controller.startProgress();
        Rig.idle();
        assertEquals(1234, position[0]);
    }
}
