package com.gardavex.oxeplayer.oxe.exo;

import android.content.Context;

import com.google.android.exoplayer2.SimpleExoPlayer;

import xyz.doikki.videoplayer.player.AndroidMediaPlayer;

/**
 * dkplayer's MediaPlayer adapter driving ExoPlayer's SimpleExoPlayer in place of the platform one.
 */
public class ExoMediaPlayer extends AndroidMediaPlayer {

    public ExoMediaPlayer(Context context) {
        super(context);
    }

    @Override
    public void initPlayer() {
        mMediaPlayer = new SimpleExoPlayer();
        // Runs on the fresh player before any listener is attached. ExoVideoView's override sets
        // the cache dir here; a null dir plays without the cache.
        setOptions();
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
    }

    /** On: what is played goes through the cache of {@link ExoMediaSourceHelper}. */
    public void setCacheEnabled(boolean enabled) {
        ((SimpleExoPlayer) mMediaPlayer).setCacheDir(enabled
                ? ExoMediaSourceHelper.getInstance(mAppContext).getCacheDir() : null);
    }
}
