/*
 * Pairs each form button key with the operation key it runs and the operation type used for the
 * page. Lookup goes by operation key, scanning entries in declaration order and logging a warning
 * when none match.
 */
package kd.sdk.hr.hspm.common.enums;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.annotation.SdkPublic;

/**
 * @description 信息分类表单按钮事件key与operateKey对应枚举
 */
@SdkPublic
public enum InfoClassifyFormOperateEnum {

    /**
     * button的key和operateKey的不同枚举类型
     **/

    FORM_BTN_SAVE("btnsave", "save", "donothing"),
    FORM_BTN_SAVENEW("btnsavenew", "saveandaddcert", "donothing"),
    FORM_BTN_DO_SAVE("btnaddsave", "do_save", "donothing"),
    FORM_BTN_UPDATE("btnupdate", "update", "donothing"),
    FORM_BTN_DELETE("btndelete", "delete", "donothing"),
    /**
     * Entries with an empty key all share the same blank button key, so only their operation keys
     * tell them apart.
     */
    FORM_BTN_SAVEIMPORT("", "saveimport", "donothing"),
    FORM_BTN_CANCEL("btncancel", "close", "close"),
    FORM_BTN_HISINFO("btnhisinfo", "hisinfo","donothing"),
    FORM_BTN_IMPORTDATA("", "importdata","importdata"),
    FORM_BTN_IMPORTDETAILS("", "importdetails","importdetails"),
    FORM_BTN_EXPORTLIST_EXPT("", "exportlist_expt","exportlist_expt"),
    FORM_BTN_EXPORTLIST("", "exportlist","exportlist"),
    /**
     * Its operation type is exportlist rather than its own operation key, so it gets the same type
     * as FORM_BTN_EXPORTLIST.
     */
    FORM_BTN_EXPORTLISTBYSELECTFIELDS("", "exportlistbyselectfields","exportlist"),
    FORM_BTN_EXPORTDETAILS("", "exportdetails","exportdetails");


    private final static Log LOGGER = LogFactory.getLog(InfoClassifyFormOperateEnum.class);
    
    private final String key;

    private final String operateKey;

    /**
     * 映射单据页面对应的操作类型
     */
    private final String operateType;

    InfoClassifyFormOperateEnum(String key, String operateKey, String operateType) {
        this.key = key;
        this.operateKey = operateKey;
        this.operateType = operateType;
    }

    public String getKey() {
        return key;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getOperateType() {
        return operateType;
    }


    /**
     * A null operateKey throws NullPointerException because equals is called on the argument; an
     * unknown key logs a warning made of the key plus a localized message and returns null, which
     * callers must check.
     */
    public static InfoClassifyFormOperateEnum getInfoClassifyListOperateEnumByOperateKey(String operateKey) {
        InfoClassifyFormOperateEnum[] enums = InfoClassifyFormOperateEnum.values();
        for (InfoClassifyFormOperateEnum operateEnum : enums) {
            if (operateKey.equals(operateEnum.getOperateKey())) {
                return operateEnum;
            }
        }
        LOGGER.warn(operateKey + ResManager.loadKDString("枚举未定义", "InfoClassifyEntityKeyEnum_0",
                "sdk-hr", new Object[0]));

        return null;
    }

    @Override
    public String toString() {
        // Prints all three keys, so an entry with an empty button key shows key=''.
        return "InfoClassifyFormOperateEnum{" +
                "key='" + key + '\'' +
                ", operateKey='" + operateKey + '\'' +
                ", operateType='" + operateType + '\'' +
                '}';
    }
}
