// Stand-in for the M3U8 downloader library's MUtils: file helpers.
package jaygoo.library.m3u8downloader.utils;

import java.io.File;
import java.nio.file.Files;

public class MUtils {
    /** Deletes everything inside dir (not dir itself); returns whether all of it was deleted. */
    public boolean clearDir(File dir) {
        File[] files = dir.listFiles();
        boolean ok = true;
        if (files != null) {
            for (File f : files) {
                // A linked folder is removed as a link, its target is left alone.
                if (f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
                    ok &= clearDir(f);
                }
                ok &= f.delete();
            }
        }
        return ok;
    }
}
