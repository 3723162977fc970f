/*
 * Declares, on top of dkplayer's VideoView, the calls the video component makes: playlist setup
 * and navigation, danmaku, VIP views, full screen, skip and list updates. ExoVideoView and
 * IjkVideoView extend it only to pick their player and leave these methods abstract, so a further
 * subclass implements them. Events for the page leave through the OnActionListener as JSON
 * objects.
 */
package com.gardavex.oxeplayer.oxe.exo.player;

import android.content.Context;
import android.util.AttributeSet;

import com.gardavex.oxeplayer.oxe.bean.VideoInfoModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * dkplayer's VideoView with the playlist, danmaku, VIP and ad calls the component makes; the
 * events the page reads go out through the action listener.
 */
public abstract class VideoView extends xyz.doikki.videoplayer.player.VideoView {
    /**
     * Null until setOnActionListener is called.
     */
    protected OnActionListener listener;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public abstract void setData(JSONObject ctx, boolean isLive, boolean openCache, int radius);

    public abstract void next();

    public abstract void prev();

    public abstract void playIndex(int index);

    public abstract void addComponent(JSONObject jsonObject);

    public abstract void openDanmaku();

    public abstract void closeDanmaku();

    public abstract void addDanmaku(String text, boolean isSelf);

    public abstract void addDanmakus(JSONArray jsonArray);

    public abstract void addVipView();

    public abstract void removeVipView();

    public abstract void enterFullScreen();

    public abstract void exitFullScreen();

    public abstract void skip();

    public abstract void clean();

    public abstract void updateData(int index, VideoInfoModel model);

    public abstract void updateAll(List<VideoInfoModel> list);

    public abstract boolean isLock();

    /**
     * Each event the page reads reaches it as one org.json JSONObject.
     */
    public interface OnActionListener {
        void onClick(JSONObject jsonObject);
    }
}
