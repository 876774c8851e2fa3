/*
 * Stands in for the host's kd.hr.hbp.business.service.diff.HRPlugInProxyFactory: finds the
 * implementations registered for an extension point (none by default). A driver registers one with
 * register.
 */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HRPlugInProxyFactory {
    private static final Map<String, List<Object>> PLUGINS = new ConcurrentHashMap<>();

    private HRPlugInProxyFactory() {
    }

    public static void register(String extensionPoint, Object plugin) {
        PLUGINS.computeIfAbsent(extensionPoint, key -> new ArrayList<>()).add(plugin);
    }

    public static void reset() {
        PLUGINS.clear();
    }

    public static <T> HRPluginProxy<T> create(Object defaultPlugin, Class<T> type, String extensionPoint, Object filter) {
        List<T> plugins = new ArrayList<>();
        for (Object plugin : PLUGINS.getOrDefault(extensionPoint, new ArrayList<>())) {
            plugins.add(type.cast(plugin));
        }
        return new HRPluginProxy<>(plugins);
    }
}
