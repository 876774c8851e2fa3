/*
 * What a card draws beside its fields: whether it offers an add button, that button's key and the
 * page it opens, and the key prefixes of each row's edit and delete controls.
 */
package kd.sdk.hr.hspm.common.vo;

public class DefineSpecialVo {
    private final boolean showAdd;
    private final String addKey;
    private final String addPageNumber;
    private final String editPrefix;
    private final String delPrefix;

    public DefineSpecialVo(boolean showAdd, String addKey, String addPageNumber, String editPrefix, String delPrefix) {
        this.showAdd = showAdd;
        this.addKey = addKey;
        this.addPageNumber = addPageNumber;
        this.editPrefix = editPrefix;
        this.delPrefix = delPrefix;
    }

    public boolean isShowAdd() {
        return showAdd;
    }

    public String getAddKey() {
        return addKey;
    }

    public String getAddPageNumber() {
        return addPageNumber;
    }

    public String getEditPrefix() {
        return editPrefix;
    }

    public String getDelPrefix() {
        return delPrefix;
    }
}
