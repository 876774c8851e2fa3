/*
 * The category of an info-group field as FieldTypeEnum gives it: pictures, attachments, and text
 * for every other field type.
 */
package kd.sdk.hr.hspm.common.enums;

public enum InfoGroupFieldCategroyEnum {
    TEXT, IMG, ATTACH
}
