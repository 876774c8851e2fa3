/*
 * Lists the business operations that can run on a change bill. Each pairs a numeric code, a
 * lowercase operation key and a localized display name; callers read these three values through
 * the getters.
 */
package kd.sdk.hr.hpfs.common.perchg;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * 异动单业务过程操作的类型
 */
public enum PerChgBizOperateType {
    CHGOPERATION_ADDNEW(1010, "addnew", new MultiLangEnumBridge("新增", "PerChgBizOperateType_0","hr-hpfs-common")),
    CHGOPERATION_ADDNEWANDEFFECT(1020, "addnewandeffect", new MultiLangEnumBridge("新增并生效", "PerChgBizOperateType_1","hr-hpfs-common")),
    CHGOPERATION_EFFECT(1030, "effect", new MultiLangEnumBridge("生效", "PerChgBizOperateType_2","hr-hpfs-common")),
    CHGOPERATION_DISCARDSCHEDULE(1040, "discardschedule", new MultiLangEnumBridge("撤回", "PerChgBizOperateType_3","hr-hpfs-common")),
    CHGOPERATION_UPDATESCHEDULE(1050, "updateschedule", new MultiLangEnumBridge("更新", "PerChgBizOperateType_4","hr-hpfs-common"));
    /**
     * Codes rise in steps of 10, from 1010 for addnew to 1050 for updateschedule.
     */
    private Integer code;
    /**
     * Lowercase operation key, such as "effect" or "discardschedule", distinct from the display
     * name.
     */
    private String operateStatus;
    private MultiLangEnumBridge operateName;
    PerChgBizOperateType(Integer code, String operateStatus, MultiLangEnumBridge operateName) {
        this.code = code;
        this.operateStatus= operateStatus;
        this.operateName=operateName;
    }

    public Integer getCode() {
        return code;
    }
    public String getOperateStatus(){
        return operateStatus;
    }

    public MultiLangEnumBridge getOperateName() {
        return operateName;
    }
}
