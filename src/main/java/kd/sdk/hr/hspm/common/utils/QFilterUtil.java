/*
 * The filters shared by the person-model queries: the current version, business status valid,
 * and initialisation finished.
 */
package kd.sdk.hr.hspm.common.utils;

import kd.bos.orm.query.QFilter;

public class QFilterUtil {

    public static QFilter getCurrentQf() {
        return new QFilter("iscurrentversion", "=", "1");
    }

    public static QFilter getBusinessStatus() {
        return new QFilter("businessstatus", "=", "1");
    }

    public static QFilter getInitStatusFinish() {
        return new QFilter("initstatus", "=", "2");
    }
}
