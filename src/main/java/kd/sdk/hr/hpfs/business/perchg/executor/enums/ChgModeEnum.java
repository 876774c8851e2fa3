/*
 * How a row changes in a personnel change; the code is the value of a bill's *_chgtype field and
 * of a change record entry's chgmode.
 */
package kd.sdk.hr.hpfs.business.perchg.executor.enums;

public enum ChgModeEnum {
    UNCHANGED("0"),
    ADD_NEW("1"),
    MODIFY("2"),
    INVALID("3"),
    DELETE("4");

    private final String chgMode;

    ChgModeEnum(String chgMode) {
        this.chgMode = chgMode;
    }

    public String getChgMode() {
        return chgMode;
    }
}
