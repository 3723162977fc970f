package com.gardavex.oxeplayer.oxe.view.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gardavex.oxeplayer.oxe.exo.ControlWrapper;
import com.gardavex.oxeplayer.oxe.exo.IControlComponent;
import com.gardavex.oxeplayer.oxe.util.AssetUtil;

import org.json.JSONObject;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * An image ad in the middle of the player, shown while the video is paused. Only the image takes
 * touches, so the controller keeps the rest.
 */
public class AdImageView extends FrameLayout implements IControlComponent {
    private final ImageView mImage;
    private AdImageListener mListener;

    public AdImageView(Context context) {
        super(context);
        setVisibility(GONE);
        mImage = new ImageView(context);
        mImage.setAdjustViewBounds(true);
        mImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdClick();
                }
            }
        });
        addView(mImage, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setAdImage(JSONObject json) {
        AssetUtil.getInstance().loadImage(mImage, json.optString("url"));
    }

    public void setListener(AdImageListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // the image takes at most two thirds of the player each way
        mImage.setMaxWidth(w * 2 / 3);
        mImage.setMaxHeight(h * 2 / 3);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        setVisibility(playState == VideoView.STATE_PAUSED ? VISIBLE : GONE);
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }

    public interface AdImageListener {
        void onAdClick();
    }
}
