/*
 * Pairs list form ids with detail form ids, and getFormIdByList resolves the second from the
 * first.
 */
package kd.sdk.hr.hpfs.common.enums;

public enum FileListAndDetailEnum {
    HSPM_FILE("hspm_erfilelistreform", "hspm_ermanfilereform"),
    HAM_FILE("htm_erfilereformlist", "htm_erfilereformlistdv"),
    HDM_FILE("hdm_partfilereformlist", "hdm_partfilereformlistdv"),
    HTM_FILE("ham_ermanfilereformlist", "ham_ermanfilereformlistdv");

    /**
     * Not final, so the setters below change the value on the shared constant, and every later
     * lookup sees that change.
     */
    private String listFormId;

    private String formId;

    FileListAndDetailEnum() {
    }

    FileListAndDetailEnum(String listFormId, String formId) {
        this.listFormId = listFormId;
        this.formId = formId;
    }

    /**
     * Compares each stored list id with the argument by exact match. For example,
     * "hdm_partfilereformlist" returns "hdm_partfilereformlistdv". No match, or a null argument,
     * returns null.
     */
    public static String getFormIdByList(String listFormIdParam) {
        for (FileListAndDetailEnum value : values()) {
            if (value.listFormId.equals(listFormIdParam)) {
                return value.getFormId();
            }
        }
        return null;
    }

    public String getListFormId() {
        return listFormId;
    }

    public void setListFormId(String listFormId) {
        this.listFormId = listFormId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }
}
