/* Stands in for the host's kd.hr.hbp.business.util.HRBizLoggingUtil: the text of an HR business log line. */
package kd.hr.hbp.business.util;

import java.util.LinkedHashMap;

import kd.hr.hbp.common.enums.logging.ILogType;
import kd.hr.hbp.common.enums.logging.ISubLogType;

public class HRBizLoggingUtil {
    private HRBizLoggingUtil() {
    }

    public static String genLogOutStr(ILogType logType, ISubLogType subLogType, LinkedHashMap<String, String> params) {
        return "[" + logType.getNumber() + "|" + (subLogType == null ? "" : subLogType.getCode()) + "] " + params;
    }
}
