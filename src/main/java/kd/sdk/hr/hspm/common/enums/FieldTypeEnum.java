/*
 * Maps form field property classes to short type codes and to an info group category, and resolves
 * an entry from a full class name, a simple class name or a type code. Several entries share one
 * type code, e.g. TEXT and TELEPHONE both use "2", so lookups by code return the first entry in
 * declaration order, and reordering entries changes their results. The class-based lookups load
 * classes by name with Class.forName, so they need the property classes on the classpath.
 */
package kd.sdk.hr.hspm.common.enums;

import java.util.Arrays;

import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * 表单开发字段类型
 *
 */
@SdkPublic
public enum FieldTypeEnum {
    /**
     * 多语言文本字段
     */
    MULILANG_TEXT("kd.bos.entity.property.MuliLangTextProp", "1", InfoGroupFieldCategroyEnum.TEXT),
    TEXT("kd.bos.entity.property.TextProp", "2", InfoGroupFieldCategroyEnum.TEXT),
    /**
     * Reuses type 2; the date, long-like and text groups each hold several classes under one code,
     * so a type code alone cannot recover the exact class.
     */
    TELEPHONE("kd.bos.entity.property.TelephoneProp", "2", InfoGroupFieldCategroyEnum.TEXT),
    COMBO("kd.bos.entity.property.ComboProp", "3", InfoGroupFieldCategroyEnum.TEXT),
    DATE("kd.bos.entity.property.DateProp", "4", InfoGroupFieldCategroyEnum.TEXT),
    CREATE_DATE("kd.bos.entity.property.CreateDateProp", "4", InfoGroupFieldCategroyEnum.TEXT),
    MODIFY_DATE("kd.bos.entity.property.ModifyDateProp", "4", InfoGroupFieldCategroyEnum.TEXT),
    DATE_TIME("kd.bos.entity.property.DateTimeProp", "4", InfoGroupFieldCategroyEnum.TEXT),
    BOOLEAN("kd.bos.entity.property.BooleanProp", "5", InfoGroupFieldCategroyEnum.TEXT),
    DECIMAL("kd.bos.entity.property.DecimalProp", "6", InfoGroupFieldCategroyEnum.TEXT),
    BIG_INT("kd.bos.entity.property.BigIntProp", "7", InfoGroupFieldCategroyEnum.TEXT),
    LONG("kd.bos.entity.property.LongProp", "7", InfoGroupFieldCategroyEnum.TEXT),
    ATTACHMENT_COUNT("kd.bos.entity.property.AttachmentCountProp", "7", InfoGroupFieldCategroyEnum.TEXT),
    INTEGER("kd.bos.entity.property.IntegerProp", "8", InfoGroupFieldCategroyEnum.TEXT),
    BASE_DATA("kd.bos.entity.property.BasedataProp", "9", InfoGroupFieldCategroyEnum.TEXT),
    CREATER("kd.bos.entity.property.CreaterProp", "10", InfoGroupFieldCategroyEnum.TEXT),
    MODIFIER("kd.bos.entity.property.ModifierProp", "11", InfoGroupFieldCategroyEnum.TEXT),
    /**
     * PICTURE is the only IMG entry and ATTACHMENT the only ATTACH entry; every other entry uses
     * TEXT.
     */
    PICTURE("kd.bos.entity.property.PictureProp", "12", InfoGroupFieldCategroyEnum.IMG),
    BILL_STATUS("kd.bos.entity.property.BillStatusProp", "13", InfoGroupFieldCategroyEnum.TEXT),
    USER("kd.bos.entity.property.UserProp", "14", InfoGroupFieldCategroyEnum.TEXT),
    CITY("kd.bos.entity.property.CityProp", "15", InfoGroupFieldCategroyEnum.TEXT),
    ADMIN_DIVISION("kd.bos.entity.property.AdminDivisionProp", "16", InfoGroupFieldCategroyEnum.TEXT),
    MAIN_ORG("kd.bos.entity.property.MainOrgProp", "17", InfoGroupFieldCategroyEnum.TEXT),
    //多附件字段修订
    ATTACHMENT("kd.bos.entity.property.AttachmentProp", "18", InfoGroupFieldCategroyEnum.ATTACH),
    // 支持文本域字段类型修订
    TEXTAREA("kd.bos.entity.property.TextAreaProp", "19", InfoGroupFieldCategroyEnum.TEXT),
    Currency("kd.bos.entity.property.CurrencyProp", "20", InfoGroupFieldCategroyEnum.TEXT),
    ORGPROP("kd.bos.entity.property.OrgProp", "21", InfoGroupFieldCategroyEnum.TEXT),
    QueryProp("kd.bos.ext.hr.metadata.prop.QueryProp", "22", InfoGroupFieldCategroyEnum.TEXT),
    I18NNAMEPROP("kd.bos.ext.metadata.entity.property.I18nNameProp", "23", InfoGroupFieldCategroyEnum.TEXT),
    // 地址字段支持字段修订
    ADDRESSPROP("kd.bos.entity.property.AddressProp", "24", InfoGroupFieldCategroyEnum.TEXT),
    // 多选基础资料字段
    MULBASEDATAPROP("kd.bos.entity.property.MulBasedataProp", "25", InfoGroupFieldCategroyEnum.TEXT),
    // 多选查询字段
    MULQUERYPROP("kd.bos.ext.hr.metadata.prop.MulQueryProp", "26", InfoGroupFieldCategroyEnum.TEXT),
    // 金额字段
    AMOUNTPROP("kd.bos.entity.property.AmountProp", "27", InfoGroupFieldCategroyEnum.TEXT),
    // 基础资料动态有效期字段
    HISMODELBASEDATAPROP("kd.bos.ext.hr.entity.property.HisModelBasedataProp", "28", InfoGroupFieldCategroyEnum.TEXT),

    ;

    /**
     * Fully qualified property class name; it is the value matched by getFieldTypeByCode and
     * loaded by Class.forName.
     */
    private String code;

    /**
     * Numeric string code that related classes share, searched by geCodeByFieldType.
     */
    private String type;
    private InfoGroupFieldCategroyEnum categroy;

    FieldTypeEnum(String code, String type, InfoGroupFieldCategroyEnum categroy) {
        this.code = code;
        this.type = type;
        this.categroy = categroy;
    }


    /**
     * Compares the text after the last dot, ignoring case, so "textprop" finds TEXT; an argument
     * containing a dot never matches, and no match or a null argument gives null.
     */
    public static FieldTypeEnum getFieldTypeBySimpleCode(String simpleCode) {
        for (FieldTypeEnum value : values()) {
            String[] str = value.getCode().split("\\.");
            if (str.length > 0 && str[str.length - 1].equalsIgnoreCase(simpleCode)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Tries an exact class name match first, so listed classes always get their own entry; only
     * then does it return the first entry, in declaration order, whose class is a supertype of the
     * given class.
     */
    public static FieldTypeEnum getFieldTypeByCode(String code) {
        for (FieldTypeEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        for (FieldTypeEnum value : values()) {
            try {
                // If either class name fails to load, including an unknown code, the lookup ends
                // with a KDBizException instead of trying the remaining entries.
                if (Class.forName(value.code).isAssignableFrom(Class.forName(code))) {
                    return value;
                }
            }catch (ClassNotFoundException e){
                throw new KDBizException("not support : "+code);
            }
        }
        return null;
    }

    /**
     * 根据字段类型获取枚举实例
     * @param fieldType
     * @return
     */
    public static FieldTypeEnum geCodeByFieldType(String fieldType) {
        // Returns the first declared entry whose type equals fieldType, e.g. "4" gives DATE and
        // "7" gives BIG_INT, never the later entries sharing that code.
        return Arrays.stream(values()).filter(row -> HRStringUtils.equals(row.getType(), fieldType)).findFirst().orElse(null);
    }
    public String getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    /**
     * Loads the class on every call and returns null on any failure instead of throwing.
     */
    public String getCodeSimpleName() {
        try {
            return Class.forName(code).getSimpleName();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Works for any class name, not only the enum codes, and returns null rather than throwing
     * when loading fails.
     */
    public static Class getTypeClassObject(String code){
        try {
            return  Class.forName(code);
        }catch (Exception e){
            return null;
        }
    }

    public InfoGroupFieldCategroyEnum getCategroy() {
        return categroy;
    }

    /**
     * 是否基础资料类型
     *
     * @param type
     * @return
     */
    public static boolean isBaseDataType(FieldTypeEnum type) {
        // Only these nine entries count as base data; a null argument and every other entry, such
        // as MULBASEDATAPROP, give false.
        if (type != null) {
            switch (type) {
                case BASE_DATA:
                case CREATER:
                case MODIFIER:
                case USER:
                case CITY:
                case MAIN_ORG:
                case Currency:
                case ORGPROP:
                case QueryProp:
                    return true;
                default:
            }
        }

        return false;
    }
}
