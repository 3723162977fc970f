package com.gardavex.oxeplayer.oxe.ijk;

import android.content.Context;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import xyz.doikki.videoplayer.player.AndroidMediaPlayer;

/**
 * dkplayer's MediaPlayer adapter driving ijkplayer's IjkMediaPlayer in place of the platform one.
 */
public class IjkPlayer extends AndroidMediaPlayer {

    public IjkPlayer(Context context) {
        super(context);
    }

    @Override
    public void initPlayer() {
        mMediaPlayer = new IjkMediaPlayer();
        // Runs on the fresh player before any listener is attached. IjkVideoView's override sets
        // accurate seek here.
        setOptions();
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
    }

    /** An ijkplayer option of the player category, e.g. "enable-accurate-seek". */
    public void setPlayerOption(String name, long value) {
        ((IjkMediaPlayer) mMediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, name, value);
    }

    /** ijkplayer's seek, which follows its accurate-seek option. */
    @Override
    public void seekTo(long time) {
        // A seek in a wrong player state is reported as a player error rather than thrown to the
        // caller.
        try {
            ((IjkMediaPlayer) mMediaPlayer).seekTo(time);
        } catch (IllegalStateException e) {
            mPlayerEventListener.onError();
        }
    }
}
