/*
 * Told when the renderer list changes; DMRDeviceBrocastFactory always passes true.
 */
package com.gardavex.oxeplayer.dlna.control.base;

public interface IDMRDeviceChangeListener {
    void onDMRDeviceChange(boolean condition);
}
