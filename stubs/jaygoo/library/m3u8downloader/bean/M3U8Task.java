// Stand-in for the M3U8 downloader library's M3U8Task: one download and how far it got.
package jaygoo.library.m3u8downloader.bean;

import java.util.Locale;

public class M3U8Task {
    public static final int DEFAULT = 0;
    public static final int PENDING = -1;
    public static final int DOWNLOADING = 2;
    public static final int SUCCESS = 3;
    public static final int ERROR = 4;
    public static final int PAUSE = 5;

    private final String id;
    private final String url;
    private final M3U8 m3u8;
    private volatile int state = DEFAULT;
    private volatile float progress;
    private volatile long speed;

    public M3U8Task(String id, String url, M3U8 m3u8) {
        this.id = id;
        this.url = url;
        this.m3u8 = m3u8;
    }

    public String getid() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public M3U8 getM3U8() {
        return m3u8;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Share of segments saved, 0 to 1. */
    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /** Bytes per second since the task started. */
    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public String getFormatSpeed() {
        if (speed < 1024) {
            return speed + " B/s";
        }
        if (speed < 1024 * 1024) {
            return String.format(Locale.US, "%.1f KB/s", speed / 1024f);
        }
        return String.format(Locale.US, "%.1f MB/s", speed / (1024f * 1024f));
    }
}
