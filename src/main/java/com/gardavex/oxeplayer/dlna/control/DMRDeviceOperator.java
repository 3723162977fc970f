package com.gardavex.oxeplayer.dlna.control;

import com.gardavex.oxeplayer.upnp.upnp.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * The media renderers found by the search. Written by the search thread, read from any thread.
 */
public class DMRDeviceOperator {
    private final List<Device> mDevices = new ArrayList<>();

    /** A snapshot of the list. */
    public synchronized List<Device> getDMRDeviceList() {
        // Copied under the lock, so callers can iterate while the search thread adds.
        return new ArrayList<>(mDevices);
    }

    synchronized void addDevice(Device device) {
        mDevices.add(device);
    }

    synchronized void clear() {
        mDevices.clear();
    }
}
