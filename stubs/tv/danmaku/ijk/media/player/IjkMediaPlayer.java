// Stand-in for ijkplayer's IjkMediaPlayer: the platform MediaPlayer plays, options are kept.
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer extends MediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Map<String, Long> mOptions = new HashMap<>();

    public void setOption(int category, String name, long value) {
        // Other options do nothing here, unlike ijkplayer.
        mOptions.put(category + ":" + name, value);
    }

    /** Seeks to the exact frame when "enable-accurate-seek" is 1, else to the sync frame before. */
    public void seekTo(long msec) {
        Long accurate = mOptions.get(OPT_CATEGORY_PLAYER + ":enable-accurate-seek");
        seekTo(msec, accurate != null && accurate == 1 ? SEEK_CLOSEST : SEEK_PREVIOUS_SYNC);
    }
}
