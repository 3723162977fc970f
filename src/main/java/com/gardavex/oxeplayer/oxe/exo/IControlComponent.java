package com.gardavex.oxeplayer.oxe.exo;

/**
 * A control component that dkplayer's controller can hold: its attach is handed on to the one
 * that takes the project's ControlWrapper.
 */
public interface IControlComponent extends xyz.doikki.videoplayer.controller.IControlComponent {
    void attach(ControlWrapper controlWrapper);

    @Override
    default void attach(xyz.doikki.videoplayer.controller.ControlWrapper controlWrapper) {
        // A plain dkplayer wrapper is wrapped again, serving as both player control and
        // controller.
        attach(controlWrapper instanceof ControlWrapper ? (ControlWrapper) controlWrapper
                : new ControlWrapper(controlWrapper, controlWrapper));
    }
}
