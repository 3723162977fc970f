/*
 * Holds one playlist item as read from the page, unchanged after construction since every field is
 * final. ModuleUtil.getfixdList builds these from JSON, so missing text keys arrive as empty
 * strings and a missing screenScale arrives as 0.
 */
package com.gardavex.oxeplayer.oxe.bean;

/**
 * One playlist item as the page gives it.
 */
public class VideoInfoModel {
    private final String title;
    private final String thumb;
    private final String url;
    /**
     * Comes from the caller of getfixdList, not from the item, so all items of one list share it.
     */
    private final boolean isLive;
    private final int screenScale;
    private final String index;
    private final String vid;
    private final String uid;

    public VideoInfoModel(String title, String thumb, String url, boolean isLive, int screenScale,
                          String index, String vid, String uid) {
        this.title = title;
        this.thumb = thumb;
        this.url = url;
        this.isLive = isLive;
        this.screenScale = screenScale;
        this.index = index;
        this.vid = vid;
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLive() {
        return isLive;
    }

    public int getScreenScale() {
        return screenScale;
    }

    public String getIndex() {
        return index;
    }

    public String getVid() {
        return vid;
    }

    public String getUid() {
        return uid;
    }
}
