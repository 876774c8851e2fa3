/* Stands in for the host's kd.hr.hbp.common.enums.logging.HRLogParamEnum: the keys of HR business log parameters. */
package kd.hr.hbp.common.enums.logging;

public enum HRLogParamEnum {
    PARAM_ORGINTRACEID("orginTraceId"),
    PARAM_PERSONID("personId"),
    PARAM_EMPLOYEEID("employeeId"),
    PARAM_DEPEMPID("depempId");

    private final String key;

    HRLogParamEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
