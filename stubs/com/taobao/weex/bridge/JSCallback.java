// Stand-in for the Weex SDK's JSCallback: a page's callback for a method's result.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
