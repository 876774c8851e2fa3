/*
 * One configured field of an info group as the edit page and the data operation draw and check
 * it. The setters return the DTO for chaining. The lock is "edit" for a field the config does not
 * let the user edit (isedit false); such a field keeps its stored value on update.
 */
package kd.sdk.hr.hspm.common.dto;

import java.util.List;

import kd.bos.metadata.entity.commonfield.ComboItem;

public class DrawFormFieldDto {
    private String field;
    private String name;
    private String classSimpleName;
    private String lock;
    private Boolean mustInput;
    private boolean fireUptEvt;
    private String origPageId;
    private List<ComboItem> comboItemList;
    private String baseEntityId;
    private String tableName;
    private boolean hasEmptyText;
    private Boolean isAudit;

    public String getField() {
        return field;
    }

    public DrawFormFieldDto setField(String field) {
        this.field = field;
        return this;
    }

    public String getName() {
        return name;
    }

    public DrawFormFieldDto setName(String name) {
        this.name = name;
        return this;
    }

    public String getClassSimpleName() {
        return classSimpleName;
    }

    public DrawFormFieldDto setClassSimpleName(String classSimpleName) {
        this.classSimpleName = classSimpleName;
        return this;
    }

    public String getLock() {
        return lock;
    }

    /** An editable field has no lock; any other is locked in edit. */
    public DrawFormFieldDto setLock(boolean editable) {
        this.lock = editable ? null : "edit";
        return this;
    }

    public DrawFormFieldDto setMustInput(Boolean mustInput) {
        this.mustInput = mustInput;
        return this;
    }

    public DrawFormFieldDto setFireUptEvt(boolean fireUptEvt) {
        this.fireUptEvt = fireUptEvt;
        return this;
    }

    public String getOrigPageId() {
        return origPageId;
    }

    public DrawFormFieldDto setOrigPageId(String origPageId) {
        this.origPageId = origPageId;
        return this;
    }

    public DrawFormFieldDto setComboItemList(List<ComboItem> comboItemList) {
        this.comboItemList = comboItemList;
        return this;
    }

    public DrawFormFieldDto setBaseEntityId(Object baseEntityId) {
        this.baseEntityId = baseEntityId == null ? null : baseEntityId.toString();
        return this;
    }

    public DrawFormFieldDto setTableName(Object tableName) {
        this.tableName = tableName == null ? null : tableName.toString();
        return this;
    }

    public DrawFormFieldDto setHasEmptyText(boolean hasEmptyText) {
        this.hasEmptyText = hasEmptyText;
        return this;
    }

    public boolean isIsAudit() {
        return Boolean.TRUE.equals(isAudit);
    }

    public DrawFormFieldDto setIsAudit(Boolean isAudit) {
        this.isAudit = isAudit;
        return this;
    }
}
