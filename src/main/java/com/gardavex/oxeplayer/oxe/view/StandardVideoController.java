package com.gardavex.oxeplayer.oxe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.oxe.bean.VideoInfoModel;
import com.gardavex.oxeplayer.oxe.exo.player.VideoView;
import com.gardavex.oxeplayer.oxe.util.AssetUtil;
import com.gardavex.oxeplayer.oxe.util.ModuleUtil;
import com.gardavex.oxeplayer.oxe.view.component.MainView;
import com.gardavex.oxeplayer.oxe.view.component.TitleView;
import com.gardavex.oxeplayer.upnp.upnp.Device;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videocontroller.component.PrepareView;

/**
 * dkplayer's standard controller with a screenshot button and the project's title and bottom bars.
 */
public class StandardVideoController extends xyz.doikki.videocontroller.StandardVideoController {
    private ImageView mShot;
    private boolean mShowShot;
    private VideoView.OnActionListener mListener;

    public StandardVideoController(Context context) {
        super(context);
    }

    public StandardVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StandardVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        super.initView();
        // Added after the controller's own layout, so components (inserted at index 0) stay below.
        mShot = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.layout_shot, this, false);
        addView(mShot);
        mShot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject js = new JSONObject();
                    js.put("code", 7);
                    js.put("base64", ModuleUtil.base64String(mControlWrapper.doScreenShot()));
                    if (mListener != null) {
                        mListener.onClick(js);
                    }
                } catch (JSONException | IOException ignored) {
                }
            }
        });
    }

    public void showShot(boolean show) {
        mShowShot = show;
        mShot.setVisibility(show && isShowing() ? VISIBLE : GONE);
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible, Animation anim) {
        super.onVisibilityChanged(isVisible, anim);
        mShot.setVisibility(mShowShot && isVisible ? VISIBLE : GONE);
    }

    public void addDefaultControlComponent(TitleView titleView, boolean isLive, MainView mainView,
                                           JSONObject uzContext, final VideoInfoModel bean,
                                           VideoView.OnActionListener listener) {
        mListener = listener;
        PrepareView prepareView = new PrepareView(getContext());
        AssetUtil.getInstance().loadImage(prepareView.findViewById(R.id.thumb), bean.getThumb());
        prepareView.setClickStart();
        titleView.showShotDlna(uzContext.optJSONObject("showDlna"), uzContext.optJSONObject("showMore"),
                uzContext.optJSONObject("showDunmaku"));
        titleView.setListener(new TitleView.DlnaListener() {
            @Override
            public void onClick(final Device device) {
                final String url = bean.getUrl();
                // The cast is a blocking SOAP exchange, so it runs off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        device.play(url);
                    }
                }).start();
                try {
                    JSONObject js = new JSONObject();
                    js.put("code", 9);
                    js.put("name", device.getFriendlyName());
                    js.put("url", url);
                    if (mListener != null) {
                        mListener.onClick(js);
                    }
                } catch (JSONException ignored) {
                }
            }
        });
        addControlComponent(new CompleteView(getContext()), new ErrorView(getContext()), prepareView,
                new GestureView(getContext()), titleView, mainView);
        setCanChangePosition(!isLive);
        mControlWrapper.setScreenScaleType(bean.getScreenScale());
        titleView.setScreenType(bean.getScreenScale());
    }
}
