/* Stands in for the host's kd.hr.hbp.business.servicehelper.HRMServiceHelper: calls another app's service through the stand-in's registry (DispatchServiceHelper). */
package kd.hr.hbp.business.servicehelper;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * All three calls pass the app, service, method and arguments to DispatchServiceHelper.invoke;
 * invokeBizService does not use its cloud argument.
 */
public class HRMServiceHelper {
    private HRMServiceHelper() {
    }

    public static Object invokeHRService(String app, String service, String method, Object[] args) {
        return DispatchServiceHelper.invoke(app, service, method, args);
    }

    public static Object invokeHRMPService(String app, String service, String method, Object[] args) {
        return DispatchServiceHelper.invoke(app, service, method, args);
    }

    public static Object invokeBizService(String cloud, String app, String service, String method, Object[] args) {
        return DispatchServiceHelper.invoke(app, service, method, args);
    }
}
