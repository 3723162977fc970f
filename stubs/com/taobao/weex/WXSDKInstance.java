// Stand-in for the Weex SDK's WXSDKInstance: one page, with its context, bundle URL and the
// global events that the page listens for.
package com.taobao.weex;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class WXSDKInstance {
    private final Context context;
    private String bundleUrl;
    private final Map<String, List<Consumer<Map<String, Object>>>> globalEventListeners = new HashMap<>();

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Context getUIContext() {
        return context;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }

    public void setBundleUrl(String bundleUrl) {
        this.bundleUrl = bundleUrl;
    }

    public void addGlobalEventListener(String eventName, Consumer<Map<String, Object>> listener) {
        globalEventListeners.computeIfAbsent(eventName, k -> new ArrayList<>()).add(listener);
    }

    /**
     * This stub calls the Java consumers added here; the Weex SDK instead sends the event to the
     * page's JavaScript.
     */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        List<Consumer<Map<String, Object>>> listeners = globalEventListeners.get(eventName);
        if (listeners != null) {
            for (Consumer<Map<String, Object>> listener : new ArrayList<>(listeners)) {
                listener.accept(params);
            }
        }
    }
}
