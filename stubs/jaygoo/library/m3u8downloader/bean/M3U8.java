// Stand-in for the M3U8 downloader library's M3U8 bean: the local playlist of a download.
package jaygoo.library.m3u8downloader.bean;

public class M3U8 {
    private final String m3u8FilePath;

    public M3U8(String m3u8FilePath) {
        this.m3u8FilePath = m3u8FilePath;
    }

    public String getM3u8FilePath() {
        return m3u8FilePath;
    }
}
