// Stand-in for the Weex SDK's WXModule: the host sets mWXSDKInstance before calling a method.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
