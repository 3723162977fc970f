package com.gardavex.oxeplayer.oxe.exo.player;

/**
 * The global player config is dkplayer's; this hands on to its builder.
 */
public class VideoViewConfig {
    public static xyz.doikki.videoplayer.player.VideoViewConfig.Builder newBuilder() {
        // Pass the built config to VideoViewManager.setConfig.
        return xyz.doikki.videoplayer.player.VideoViewConfig.newBuilder();
    }
}
