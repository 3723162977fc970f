// Stand-in for the Weex SDK's BasicComponentData: the attributes a page gives a component.
package com.taobao.weex.ui.action;

import java.util.HashMap;
import java.util.Map;

public class BasicComponentData {
    private final Map<String, Object> attrs;

    public BasicComponentData(Map<String, Object> attrs) {
        this.attrs = attrs == null ? new HashMap<>() : attrs;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }
}
