/* Stands in for the host's kd.hr.hbp.common.util.HRBaseUtils: the open end date of HR records (2999-12-31) and the platform's common texts. */
package kd.hr.hbp.common.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import kd.bos.dataentity.resource.ResManager;

public class HRBaseUtils {
    private HRBaseUtils() {
    }

    public static Date getMaxEndDate() {
        return new GregorianCalendar(2999, Calendar.DECEMBER, 31).getTime();
    }

    public static String getNoPermMsg() {
        return ResManager.loadKDString("无权限执行该操作。", "HRBaseUtils_0", "hrmp-hbp-common");
    }
}
