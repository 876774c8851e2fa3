/* Stands in for the host's kd.hr.hbp.common.enums.logging.impl.CommonLogType: a log type made from an HRLogTypeEnum. */
package kd.hr.hbp.common.enums.logging.impl;

import kd.hr.hbp.common.enums.logging.HRLogTypeEnum;
import kd.hr.hbp.common.enums.logging.ILogType;

public class CommonLogType implements ILogType {
    private final HRLogTypeEnum type;

    public CommonLogType(HRLogTypeEnum type) {
        this.type = type;
    }

    @Override
    public String getNumber() {
        return type.getNumber();
    }
}
