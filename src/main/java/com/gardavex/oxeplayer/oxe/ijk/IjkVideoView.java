package com.gardavex.oxeplayer.oxe.ijk;

import android.content.Context;
import android.util.AttributeSet;

import com.gardavex.oxeplayer.oxe.exo.player.VideoView;

/**
 * A VideoView that plays through ijkplayer.
 */
public abstract class IjkVideoView extends VideoView {
    private boolean mEnableAccurateSeek;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every player is an IjkPlayer, which the cast in setOptions relies on.
        setPlayerFactory(IjkPlayerFactory.create());
    }

    /** dkplayer calls this after creating the player and after each reset. */
    @Override
    protected void setOptions() {
        super.setOptions();
        ((IjkPlayer) mMediaPlayer)
                .setPlayerOption("enable-accurate-seek", mEnableAccurateSeek ? 1 : 0);
    }

    /** Seeks land on the exact frame, not the sync frame before it; from the next play on. */
    public void setEnableAccurateSeek(boolean enable) {
        // Read in setOptions, so a player already set up keeps its old value.
        mEnableAccurateSeek = enable;
    }
}
