/*
 * Reads application parameters through SystemParamServiceHelper's cached loader. Each call builds
 * a fresh AppParam from an app id and an org id. The enum overload differs only in taking the app
 * id from AppParamEnum.getAppId(). getAllAppParam returns the whole parameter map for that app and
 * org instead of one key.
 */
package kd.sdk.hr.hpfs.business.utils;

import java.util.Map;

import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.sdk.hr.hpfs.common.enums.AppParamEnum;

public class AppParamUtil {

    /**
     * 获取参数
     *
     * @param appId 业务标识
     * @param orgId 组织ID
     * @param paramKey 参数key
     */
    public static Object getAppParam(String appId, Long orgId, String paramKey) {
        AppParam apm = new AppParam();
        apm.setAppId(appId);
        apm.setOrgId(orgId);
        // Returns the raw cached Object, so callers must check its type, as
        // HpfsPersonInfoParamUtil does with instanceof String.
        return SystemParamServiceHelper.loadAppParameterFromCache(apm, paramKey);
    }

    /**
     * 获取参数
     *
     * @param appParamEnum 业务标识枚举
     * @param orgId 组织ID
     * @param paramKey 参数key
     */
    public static Object getAppParam(AppParamEnum appParamEnum, Long orgId, String paramKey) {
        AppParam apm = new AppParam();
        // appParamEnum must not be null, since getAppId is called on it.
        apm.setAppId(appParamEnum.getAppId());
        apm.setOrgId(orgId);
        return SystemParamServiceHelper.loadAppParameterFromCache(apm, paramKey);
    }

    /**
     * 获取应用的所有参数
     *
     * @param appId 业务标识
     * @param orgId 组织ID
     */
    public static Map<String, Object> getAllAppParam(String appId, Long orgId) {
        AppParam apm = new AppParam();
        apm.setAppId(appId);
        apm.setOrgId(orgId);
        return SystemParamServiceHelper.loadAppParameterFromCache(apm);
    }
}
