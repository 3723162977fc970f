// Stand-in for the uni-app SDK's AppHookProxy: the host calls onCreate once at app start.
package io.dcloud.weex;

import android.app.Application;

public interface AppHookProxy {
    void onCreate(Application application);
}
