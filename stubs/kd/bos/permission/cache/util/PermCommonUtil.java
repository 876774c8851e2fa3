/*
 * Stands in for the host's kd.bos.permission.cache.util.PermCommonUtil: whether buttons the user
 * has no permission for are hidden. The switch is the app parameter "enablenopermbtnhide" of app
 * "perm" (org 0) in the stand-in's store; it is on when set to true.
 */
package kd.bos.permission.cache.util;

import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class PermCommonUtil {
    private PermCommonUtil() {
    }

    public static boolean isEnableNoPermBtnHide() {
        AppParam appParam = new AppParam();
        appParam.setAppId("perm");
        appParam.setOrgId(0L);
        return Boolean.TRUE.equals(SystemParamServiceHelper.loadAppParameterFromCache(appParam, "enablenopermbtnhide"));
    }
}
