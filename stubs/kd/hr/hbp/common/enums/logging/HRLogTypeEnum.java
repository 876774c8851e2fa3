/* Stands in for the host's kd.hr.hbp.common.enums.logging.HRLogTypeEnum: the HR business log types. */
package kd.hr.hbp.common.enums.logging;

public enum HRLogTypeEnum {
    TYPE_HR_PERCHG("hr_perchg");

    private final String number;

    HRLogTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
