/*
 * Classes of the person-entity configuration (hrpi_personentityconf.classify) and, for the
 * attached ones, the field that links a row to the person, the employee or the assignment.
 */
package kd.sdk.hr.hpfs.common.enums;

public enum ChgPerEntityClassifyEnum {
    PERSON_MODEL("1", "id"),
    PERSON_ATTACHED("2", "person.id"),
    EMPLOYEE_ATTACHED("3", "employee.id"),
    DEPEMP_ATTACHED("4", "depemp.id");

    private final String classify;
    private final String foreign;

    ChgPerEntityClassifyEnum(String classify, String foreign) {
        this.classify = classify;
        this.foreign = foreign;
    }

    /** The class with the given code, or null. */
    public static ChgPerEntityClassifyEnum getQueryFieldByClassify(String classify) {
        for (ChgPerEntityClassifyEnum value : values()) {
            if (value.classify.equals(classify)) {
                return value;
            }
        }
        return null;
    }

    public String getClassify() {
        return classify;
    }

    public String getForeign() {
        return foreign;
    }
}
