/* Stands in for the host's kd.hr.hbp.business.service.diff.HRPluginProxy: calls each implementation of an extension point in turn. */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {
    private final List<T> plugins;
    private Class<T> type;
    private String extensionPoint;

    HRPluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    /** A proxy that finds the implementations registered for the extension point at each call. */
    public HRPluginProxy(Object defaultPlugin, Class<T> type, String extensionPoint, Object filter) {
        this.plugins = null;
        this.type = type;
        this.extensionPoint = extensionPoint;
    }

    public <R> List<R> callReplace(Function<T, R> call) {
        if (plugins == null) {
            return HRPlugInProxyFactory.create(null, type, extensionPoint, null).callReplace(call);
        }
        List<R> results = new ArrayList<>(plugins.size());
        for (T plugin : plugins) {
            results.add(call.apply(plugin));
        }
        return results;
    }
}
