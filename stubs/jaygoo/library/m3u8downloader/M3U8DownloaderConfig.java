// Stand-in for the M3U8 downloader library's M3U8DownloaderConfig: where downloads are saved.
package jaygoo.library.m3u8downloader;

import android.content.Context;

public class M3U8DownloaderConfig {
    private static volatile String saveDir;
    private static volatile boolean debugMode;

    public static M3U8DownloaderConfig build(Context context) {
        return new M3U8DownloaderConfig();
    }

    public M3U8DownloaderConfig setSaveDir(String dir) {
        saveDir = dir;
        return this;
    }

    public M3U8DownloaderConfig setDebugMode(boolean debug) {
        debugMode = debug;
        return this;
    }

    public static String getSaveDir() {
        return saveDir;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }
}
