/*
 * Connects a listener to AllShareProxy's ACTION_DMR_CHANGED broadcasts. registerListener installs
 * one receiver that calls the current listener with true. unRegisterListener removes both the
 * receiver and the listener.
 */
package com.gardavex.oxeplayer.dlna.control.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.gardavex.oxeplayer.dlna.control.AllShareProxy;
import com.gardavex.oxeplayer.dlna.control.base.IDMRDeviceChangeListener;

/**
 * Turns the proxy's device-change broadcasts into listener calls on the main thread.
 */
public class DMRDeviceBrocastFactory {
    private final Context mContext;
    private IDMRDeviceChangeListener mListener;
    private BroadcastReceiver mReceiver;

    public DMRDeviceBrocastFactory(Context context) {
        mContext = context;
    }

    public void registerListener(IDMRDeviceChangeListener listener) {
        // A later call only swaps the listener; the receiver stays registered once until
        // unRegisterListener.
        mListener = listener;
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The proxy only broadcasts when it adds a device, so the list is non-empty.
                if (mListener != null) {
                    mListener.onDMRDeviceChange(true);
                }
            }
        };
        IntentFilter filter = new IntentFilter(AllShareProxy.ACTION_DMR_CHANGED);
        // From Android 13 on, a dynamic receiver must say whether other apps may send to it. The
        // proxy's broadcasts name this package, so a receiver that is not exported still gets
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    public void unRegisterListener() {
        if (mReceiver != null) {
            // A second call finds no receiver and only clears the listener.
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        mListener = null;
    }
}
