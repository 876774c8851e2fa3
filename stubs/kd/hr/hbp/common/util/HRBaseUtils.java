/* Stands in for the host's kd.hr.hbp.common.util.HRBaseUtils: the HR platform's common texts. */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.resource.ResManager;

public class HRBaseUtils {
    private HRBaseUtils() {
    }

    public static String getNoPermMsg() {
        return ResManager.loadKDString("无权限执行该操作。", "HRBaseUtils_0", "hrmp-hbp-common");
    }
}
