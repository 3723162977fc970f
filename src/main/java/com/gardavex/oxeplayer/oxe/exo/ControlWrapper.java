package com.gardavex.oxeplayer.oxe.exo;

import xyz.doikki.videoplayer.controller.IVideoController;
import xyz.doikki.videoplayer.controller.MediaPlayerControl;

/**
 * dkplayer's ControlWrapper under the type the project's control components take.
 */
public class ControlWrapper extends xyz.doikki.videoplayer.controller.ControlWrapper {
    /**
     * IControlComponent uses this to rewrap dkplayer's own wrapper as both the player control and
     * the controller.
     */
    public ControlWrapper(MediaPlayerControl playerControl, IVideoController controller) {
        super(playerControl, controller);
    }
}
