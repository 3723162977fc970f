package com.gardavex.oxeplayer.oxe.exo.player;

import android.content.Context;
import android.util.AttributeSet;

import com.gardavex.oxeplayer.oxe.exo.ExoMediaPlayer;

import xyz.doikki.videoplayer.player.PlayerFactory;

/**
 * A VideoView that plays through ExoPlayer, optionally through the video cache.
 */
public abstract class ExoVideoView extends VideoView {
    private boolean mCacheEnabled;

    public ExoVideoView(Context context) {
        this(context, null);
    }

    public ExoVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExoVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every player this view creates is an ExoMediaPlayer, which the cast in setOptions relies
        // on.
        setPlayerFactory(new PlayerFactory<ExoMediaPlayer>() {
            @Override
            public ExoMediaPlayer createPlayer(Context context) {
                return new ExoMediaPlayer(context);
            }
        });
    }

    /** dkplayer calls this after creating the player and after each reset. */
    @Override
    protected void setOptions() {
        super.setOptions();
        ((ExoMediaPlayer) mMediaPlayer).setCacheEnabled(mCacheEnabled);
    }

    /** Takes effect from the next play. */
    public void setCacheEnabled(boolean enabled) {
        // Read in setOptions, so a player already set up keeps its old setting.
        mCacheEnabled = enabled;
    }
}
