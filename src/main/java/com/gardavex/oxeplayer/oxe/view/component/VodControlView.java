package com.gardavex.oxeplayer.oxe.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;

/**
 * dkplayer's bottom bar with a public switch for the thin bottom progress line and a listener for
 * the progress ticks.
 */
public class VodControlView extends xyz.doikki.videocontroller.component.VodControlView {
    public boolean mIsShowBottomProgress = true;
    private OnProcessListener mOnProcessListener;

    public VodControlView(Context context) {
        super(context);
    }

    public VodControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VodControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnProcessListener(OnProcessListener listener) {
        mOnProcessListener = listener;
    }

    // dkplayer reads its own flag in these three calls, so the public one is handed over first.
    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        showBottomProgress(mIsShowBottomProgress);
        super.onVisibilityChanged(isVisible, anim);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        showBottomProgress(mIsShowBottomProgress);
        super.onPlayStateChanged(playState);
    }

    @Override
    public void setProgress(int duration, int position) {
        showBottomProgress(mIsShowBottomProgress);
        super.setProgress(duration, position);
        if (mOnProcessListener != null) {
            mOnProcessListener.onProcessChanged(position);
        }
    }

    public interface OnProcessListener {
        void onProcessChanged(int position);
    }
}
