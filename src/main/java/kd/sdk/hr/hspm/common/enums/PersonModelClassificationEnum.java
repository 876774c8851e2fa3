/*
 * How an hrpi entity belongs to the person model, as its row in hrpi_personentityconf classifies
 * it (field classify): the person's own model entities, and entities attached to a person. The
 * main key is the field that links a row to its main record.
 */
package kd.sdk.hr.hspm.common.enums;

public enum PersonModelClassificationEnum {
    PERSONMODEL("1", "person"),
    PERATTACHED("2", "person");

    private final String code;
    private final String mainKey;

    PersonModelClassificationEnum(String code, String mainKey) {
        this.code = code;
        this.mainKey = mainKey;
    }

    public String getClassify() {
        return code;
    }

    public String getMainKey() {
        return mainKey;
    }

    /** The classification with that classify code, or null. */
    public static PersonModelClassificationEnum getByCode(String code) {
        for (PersonModelClassificationEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
