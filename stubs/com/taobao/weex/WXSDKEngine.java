// Stand-in for the Weex SDK's WXSDKEngine: keeps registered components and modules by name so
// that the host can look them up and create them for a page.
package com.taobao.weex;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<?>> components = new HashMap<>();
    private static final Map<String, Class<?>> modules = new HashMap<>();

    /**
     * appendTree is ignored in this stub; the Weex SDK keeps it with the component's registration.
     */
    public static boolean registerComponent(String type, Class<?> clazz, boolean appendTree) throws WXException {
        return register(components, type, clazz);
    }

    public static boolean registerModule(String moduleName, Class<?> moduleClass) throws WXException {
        return register(modules, moduleName, moduleClass);
    }

    private static boolean register(Map<String, Class<?>> registry, String name, Class<?> clazz) throws WXException {
        if (name == null || name.isEmpty() || clazz == null) {
            throw new WXException("Invalid registration: " + name);
        }
        synchronized (registry) {
            registry.put(name, clazz);
        }
        return true;
    }

    public static Class<?> getComponentClass(String type) {
        synchronized (components) {
            return components.get(type);
        }
    }

    public static Class<?> getModuleClass(String moduleName) {
        synchronized (modules) {
            return modules.get(moduleName);
        }
    }

    public abstract static class DestroyableModule extends WXModule {
        public abstract void destroy();
    }
}
