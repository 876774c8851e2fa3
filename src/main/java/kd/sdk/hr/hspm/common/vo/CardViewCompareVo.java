/*
 * The field layout of a card: the picture field, the head fields, the sub-head fields and the
 * content fields (each a comma-separated list of field numbers), and further fields that are
 * queried without being drawn. Extensions may change it in place.
 */
package kd.sdk.hr.hspm.common.vo;

import java.util.List;

public class CardViewCompareVo {
    private String picField;
    private String headFields;
    private String subHeadFields;
    private String contentFields;
    private List<String> extFields;

    public CardViewCompareVo(String picField, String headFields, String subHeadFields, String contentFields,
            List<String> extFields) {
        this.picField = picField;
        this.headFields = headFields;
        this.subHeadFields = subHeadFields;
        this.contentFields = contentFields;
        this.extFields = extFields;
    }

    public String getPicField() {
        return picField;
    }

    public void setPicField(String picField) {
        this.picField = picField;
    }

    public String getHeadFields() {
        return headFields;
    }

    public void setHeadFields(String headFields) {
        this.headFields = headFields;
    }

    public String getSubHeadFields() {
        return subHeadFields;
    }

    public void setSubHeadFields(String subHeadFields) {
        this.subHeadFields = subHeadFields;
    }

    public String getContentFields() {
        return contentFields;
    }

    public void setContentFields(String contentFields) {
        this.contentFields = contentFields;
    }

    public List<String> getExtFields() {
        return extFields;
    }

    public void setExtFields(List<String> extFields) {
        this.extFields = extFields;
    }
}
