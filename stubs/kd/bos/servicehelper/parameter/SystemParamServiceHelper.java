/*
 * Stands in for the host's kd.bos.servicehelper.parameter.SystemParamServiceHelper: application
 * parameters per app and org, kept in memory. A driver sets them with putAppParameter.
 */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.param.AppParam;

public class SystemParamServiceHelper {
    private static final Map<String, Map<String, Object>> PARAMS = new ConcurrentHashMap<>();

    private SystemParamServiceHelper() {
    }

    public static void putAppParameter(String appId, Long orgId, String key, Object value) {
        PARAMS.computeIfAbsent(appId + "/" + orgId, k -> new ConcurrentHashMap<>()).put(key, value);
    }

    public static void reset() {
        PARAMS.clear();
    }

    public static Object loadAppParameterFromCache(AppParam appParam, String key) {
        return loadAppParameterFromCache(appParam).get(key);
    }

    public static Map<String, Object> loadAppParameterFromCache(AppParam appParam) {
        return new HashMap<>(PARAMS.getOrDefault(appParam.getAppId() + "/" + appParam.getOrgId(), new HashMap<>()));
    }
}
