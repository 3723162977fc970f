package com.gardavex.oxeplayer.oxe.view.component;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.oxe.exo.ControlWrapper;
import com.gardavex.oxeplayer.oxe.exo.IControlComponent;
import com.gardavex.oxeplayer.oxe.util.AssetUtil;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * The pre-roll: a video (in its own player) or an image shown for a countdown, with skip,
 * countdown, detail and back buttons.
 */
public class AdVideoView extends FrameLayout implements IControlComponent, View.OnClickListener {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final FrameLayout mContainer;
    private final TextView mBack;
    private final TextView mTime;
    private final TextView mSkip;
    private final TextView mDetail;
    private AdVideoListener mListener;
    private VideoView mVideoView;
    private int mRemaining;
    private boolean mRunning;
    private boolean mPaused;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mRemaining--;
            if (mRemaining <= 0) {
                finish();
                if (mListener != null) {
                    mListener.onComplete();
                }
            } else {
                showTime();
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public AdVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        LayoutInflater.from(context).inflate(R.layout.layout_ad_video, this, true);
        mContainer = findViewById(R.id.ad_container);
        mBack = findViewById(R.id.ad_back);
        mTime = findViewById(R.id.ad_time);
        mSkip = findViewById(R.id.ad_skip);
        mDetail = findViewById(R.id.ad_detail);
        setOnClickListener(this);
        mBack.setOnClickListener(this);
        mTime.setOnClickListener(this);
        mSkip.setOnClickListener(this);
        mDetail.setOnClickListener(this);
    }

    public void setListener(AdVideoListener listener) {
        mListener = listener;
    }

    public void showBack() {
        mBack.setVisibility(VISIBLE);
    }

    /** Shows the ad: type "video" plays url, any other type shows url as an image. */
    public void play(String url, boolean showSkip, String type, int duration) {
        mSkip.setVisibility(showSkip ? VISIBLE : GONE);
        mContainer.removeAllViews();
        if ("video".equals(type)) {
            mVideoView = new VideoView(getContext());
            mVideoView.setLooping(false);
            mContainer.addView(mVideoView);
            mVideoView.setUrl(url);
            mVideoView.start();
        } else {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mContainer.addView(image);
            AssetUtil.getInstance().loadImage(image, url);
        }
        mRemaining = duration;
        mRunning = true;
        mPaused = false;
        showTime();
        mHandler.postDelayed(mTick, 1000);
    }

    /** Holds the ad video and the countdown while the ad runs. */
    public void pause() {
        if (mRunning && !mPaused) {
            mPaused = true;
            mHandler.removeCallbacks(mTick);
            if (mVideoView != null) {
                mVideoView.pause();
            }
        }
    }

    /** Resumes what pause() held. */
    public void start() {
        if (mRunning && mPaused) {
            mPaused = false;
            if (mVideoView != null) {
                mVideoView.resume();
            }
            mHandler.postDelayed(mTick, 1000);
        }
    }

    /** Ends the running ad and reports onSkip(). */
    public void skip() {
        if (mRunning) {
            finish();
            if (mListener != null) {
                mListener.onSkip();
            }
        }
    }

    /** Ends the ad without a callback. */
    public void release() {
        finish();
    }

    private void finish() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
        if (mVideoView != null) {
            mVideoView.release();
            mVideoView = null;
        }
    }

    private void showTime() {
        mTime.setText(getContext().getString(R.string.ad_countdown, mRemaining));
    }

    @Override
    public void onClick(View v) {
        if (v == mSkip) {
            finish();
            if (mListener != null) {
                mListener.onSkipAd();
            }
        } else if (mListener == null) {
            return;
        } else if (v == mTime) {
            mListener.onTimeClick();
        } else if (v == mDetail) {
            mListener.detail();
        } else if (v == mBack) {
            mListener.onBack();
        } else {
            mListener.onAdClick();
        }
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
    public void onPlayStateChanged(int playState) {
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

    public interface AdVideoListener {
        void onAdClick();

        void onSkipAd();

        void onComplete();

        void onBack();

        void detail();

        void onSkip();

        void onTimeClick();
    }
}
