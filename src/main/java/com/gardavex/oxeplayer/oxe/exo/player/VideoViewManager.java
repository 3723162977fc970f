package com.gardavex.oxeplayer.oxe.exo.player;

/**
 * Hands the global config on to dkplayer's manager, which every VideoView reads.
 */
public class VideoViewManager {
    public static void setConfig(xyz.doikki.videoplayer.player.VideoViewConfig config) {
        // One config shared by all views; a later call replaces it.
        xyz.doikki.videoplayer.player.VideoViewManager.setConfig(config);
    }
}
