package com.gardavex.oxeplayer.oxe.view.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.oxe.bean.VideoInfoModel;
import com.gardavex.oxeplayer.oxe.exo.player.PlayerUtils;
import com.gardavex.oxeplayer.oxe.util.AssetUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bottom bar plus episode and speed lists, the small-screen back button, the danmaku input
 * bar, the VIP cover and the page's own components. Taps go out through OnActionListener.
 */
public class MainView extends VodControlView {
    private static final float[] SPEEDS = {0.75f, 1.0f, 1.25f, 1.5f, 2.0f};

    private final ImageView mBack;
    private final TextView mSelect, mSpeed, mVip;
    private final View mSelectPanel, mPan;
    private final LinearLayout mSelectList, mSpeedList;
    private final EditText mDanmakuText;
    private final FrameLayout mComponentLayout;
    private final Map<String, View> mComponents = new HashMap<>();

    private boolean mShowBack;
    private boolean mForceDeviceOrientation;
    private OnRateSwitchListener mRateListener;
    private OnActionListener mActionListener;

    public MainView(Context context) {
        this(context, null);
    }

    public MainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBack = findViewById(R.id.iv_back);
        mSelect = findViewById(R.id.tv_select);
        mSpeed = findViewById(R.id.tv_speed);
        mVip = findViewById(R.id.vip_cover);
        mSelectPanel = findViewById(R.id.select_panel);
        mSelectList = findViewById(R.id.select_list);
        mSpeedList = findViewById(R.id.speed_list);
        mPan = findViewById(R.id.pan_container);
        mDanmakuText = findViewById(R.id.et_danmaku);
        mComponentLayout = findViewById(R.id.component_container);
        for (View v : new View[]{mBack, mSelect, mSpeed, mVip, findViewById(R.id.btn_send)}) {
            v.setOnClickListener(this);
        }
        for (final float speed : SPEEDS) {
            TextView row = addRow(mSpeedList, speed + "X");
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mControlWrapper.setSpeed(speed);
                    mSpeedList.setVisibility(GONE);
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_main_view;
    }

    private TextView addRow(ViewGroup list, String label) {
        View row = LayoutInflater.from(getContext()).inflate(R.layout.layout_rate_item, list, false);
        list.addView(row);
        TextView text = row.findViewById(R.id.textView);
        text.setText(label);
        return text;
    }

    public void setData(final List<VideoInfoModel> list, int index) {
        mSelectList.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final int position = i;
            final VideoInfoModel item = list.get(i);
            String label = item.getIndex() != null && item.getIndex().length() > 0 ? item.getIndex() : item.getTitle();
            TextView row = addRow(mSelectList, label);
            if (i == index) {
                row.setTextColor(ContextCompat.getColor(getContext(), R.color.oxe_current_item));
            }
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectPanel.setVisibility(GONE);
                    if (mRateListener != null) {
                        mRateListener.onRateChange(item, position);
                    }
                }
            });
        }
    }

    public void showSelect(boolean show) {
        mSelect.setVisibility(show ? VISIBLE : GONE);
    }

    public void showSpeed(boolean show) {
        mSpeed.setVisibility(show ? VISIBLE : GONE);
    }

    public void showBack(boolean show) {
        mShowBack = show;
    }

    public void setForceDeviceOrientation(boolean force) {
        mForceDeviceOrientation = force;
    }

    /**
     * true: rotates by the video's shape; false: always to landscape.
     */
    public void toggleFullScreen(boolean byVideoSize) {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (byVideoSize) {
            mControlWrapper.toggleFullScreenByVideoSize(activity);
        } else {
            mControlWrapper.toggleFullScreen(activity);
        }
    }

    public void showPan() {
        mPan.setVisibility(VISIBLE);
    }

    public void hidePan() {
        mPan.setVisibility(GONE);
    }

    public void showVipView() {
        mVip.setVisibility(VISIBLE);
        mControlWrapper.pause();
    }

    public void hideVipView() {
        mVip.setVisibility(GONE);
    }

    /**
     * Adds a text (key "text") or image (key "src") at left/top with width/height in dp. A
     * component with an id already present replaces the earlier one.
     */
    public void addComponent(JSONObject json) throws JSONException {
        final String id = json.getString("id");
        View old = mComponents.remove(id);
        if (old != null) {
            mComponentLayout.removeView(old);
        }
        View view;
        if (json.has("text")) {
            TextView text = new TextView(getContext());
            text.setText(json.getString("text"));
            if (json.has("color")) {
                text.setTextColor(Color.parseColor(json.getString("color")));
            }
            if (json.has("fontSize")) {
                text.setTextSize((float) json.getDouble("fontSize"));
            }
            view = text;
        } else {
            ImageView image = new ImageView(getContext());
            AssetUtil.getInstance().loadImage(image, json.optString("src"));
            view = image;
        }
        if (json.has("background")) {
            view.setBackgroundColor(Color.parseColor(json.getString("background")));
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dp(json, "width", LayoutParams.WRAP_CONTENT),
                dp(json, "height", LayoutParams.WRAP_CONTENT));
        lp.leftMargin = dp(json, "left", 0);
        lp.topMargin = dp(json, "top", 0);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send(8, "id", id);
            }
        });
        mComponentLayout.addView(view, lp);
        mComponents.put(id, view);
    }

    private int dp(JSONObject json, String key, int fallback) throws JSONException {
        if (!json.has(key)) {
            return fallback;
        }
        return Math.round((float) json.getDouble(key) * getResources().getDisplayMetrics().density);
    }

    public void setStyles(JSONArray styles) {
        if (styles == null) {
            return;
        }
        for (int i = 0; i < styles.length(); i++) {
            try {
                addComponent(styles.getJSONObject(i));
            } catch (JSONException ignored) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fullscreen) {
            toggleFullScreen(mForceDeviceOrientation);
        } else if (id == R.id.iv_back) {
            send(0, null, null);
        } else if (id == R.id.vip_cover) {
            send(4, null, null);
        } else if (id == R.id.btn_send) {
            send(6, "text", mDanmakuText.getText().toString());
        } else if (id == R.id.tv_select) {
            mSpeedList.setVisibility(GONE);
            mSelectPanel.setVisibility(mSelectPanel.getVisibility() == VISIBLE ? GONE : VISIBLE);
        } else if (id == R.id.tv_speed) {
            mSelectPanel.setVisibility(GONE);
            mSpeedList.setVisibility(mSpeedList.getVisibility() == VISIBLE ? GONE : VISIBLE);
        } else {
            super.onClick(v);
        }
    }

    private void send(int code, String key, String value) {
        if (mActionListener == null) {
            return;
        }
        try {
            JSONObject js = new JSONObject();
            js.put("code", code);
            if (key != null) {
                js.put(key, value);
            }
            mActionListener.onClick(js);
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        super.onVisibilityChanged(isVisible, anim);
        updateBack(isVisible);
        if (!isVisible) {
            mSelectPanel.setVisibility(GONE);
            mSpeedList.setVisibility(GONE);
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        super.onPlayerStateChanged(playerState);
        updateBack(mControlWrapper.isShowing());
    }

    /** The back button is the small-screen one; in full screen the title bar has its own. */
    private void updateBack(boolean controlsShown) {
        mBack.setVisibility(mShowBack && controlsShown && !mControlWrapper.isFullScreen() ? VISIBLE : GONE);
    }

    public void setOnRateSwitchListener(OnRateSwitchListener listener) {
        mRateListener = listener;
    }

    public void setOnActionListener(OnActionListener listener) {
        mActionListener = listener;
    }

    public interface OnRateSwitchListener {
        void onRateChange(VideoInfoModel model, int position);
    }

    public interface OnActionListener {
        void onClick(JSONObject object);
    }
}
