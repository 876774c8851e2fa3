/*
 * Calls the hspm app's services: the file-view config by its id (getFileViewById takes the
 * parameters employeeself and configId and answers success with the config data).
 */
package kd.sdk.hr.hspm.business.mservice.helper;

import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class HSPMServiceHelper {

    @SuppressWarnings("unchecked")
    public static Map<String, Object> getFileViewById(Map<String, Object> param) {
        return (Map<String, Object>) HRMServiceHelper.invokeBizService("hr", "hspm", "IFileViewConfigService",
                "getFileViewById", new Object[]{param});
    }
}
