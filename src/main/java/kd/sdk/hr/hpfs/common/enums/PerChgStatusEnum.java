/*
 * Defines the statuses of a personnel change event as string codes. Each processing step has a
 * success code and a failure code five higher, and each one carries the other as its mapping code.
 * The four statuses that are not steps map to themselves. The success flag splits the constants
 * into the sets that the static helpers build, and every lookup scans values() and compares codes
 * as strings.
 */
package kd.sdk.hr.hpfs.common.enums;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.sdk.annotation.SdkPublic;
import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * @Description HR人事服务-人员变动事件定义
 */
@SdkPublic
public enum PerChgStatusEnum {
    /**
     * Unexecuted and in-progress have success set to false, so getAllFailCode returns them along
     * with every step failure code.
     */
    UNEXECUTED("10", "10", new MultiLangEnumBridge("未执行", "PerChgStatusEnum_0", "sdk-hr"), false),
    PROGRESS("20", "20", new MultiLangEnumBridge("执行中", "PerChgStatusEnum_1", "sdk-hr"), false),
    /**
     * Step pairs start here. For example, SYNC_PERSON_S has code "30" and mapping "35", and
     * SYNC_PERSON_F has "35" mapping back to "30".
     */
    SYNC_PERSON_S("30", "35", new MultiLangEnumBridge("同步HR人员成功", "PerChgStatusEnum_2", "sdk-hr"), true),
    SYNC_PERSON_F("35", "30", new MultiLangEnumBridge("同步HR人员失败", "PerChgStatusEnum_3", "sdk-hr"), false),
    SYNC_FLOW_S("40", "45", new MultiLangEnumBridge("流入流出写入成功", "PerChgStatusEnum_4", "sdk-hr"), true),
    SYNC_FLOW_F("45", "40", new MultiLangEnumBridge("流入流出写入失败", "PerChgStatusEnum_5", "sdk-hr"), false),
    SYNC_MSG_S("50", "55", new MultiLangEnumBridge("消息协同发送成功", "PerChgStatusEnum_6", "sdk-hr"), true),
    SYNC_MSG_F("55", "50", new MultiLangEnumBridge("消息协同发送失败", "PerChgStatusEnum_7", "sdk-hr"), false),
    SYNC_LINENCE_S("60", "65", new MultiLangEnumBridge("同步许可成功", "PerChgStatusEnum_8", "sdk-hr"), true),
    SYNC_LINENCE_F("65", "60", new MultiLangEnumBridge("同步许可失败", "PerChgStatusEnum_9", "sdk-hr"), false),
    SYNC_VALIDATE_S("70", "75", new MultiLangEnumBridge("校验成功", "PerChgStatusEnum_10", "sdk-hr"), true),
    SYNC_VALIDATE_F("75", "70", new MultiLangEnumBridge("校验失败", "PerChgStatusEnum_11", "sdk-hr"), false),
    SYNC_LOG_S("80", "85", new MultiLangEnumBridge("事务变动记录写入成功", "PerChgStatusEnum_12", "sdk-hr"), true),
    SYNC_LOG_F("85", "80", new MultiLangEnumBridge("事务变动记录写入失败", "PerChgStatusEnum_13", "sdk-hr"), false),
    SYNC_CHA_PERSON_S("90", "95", new MultiLangEnumBridge("部门负责人写入成功", "PerChgStatusEnum_14", "sdk-hr"), true),
    SYNC_CHA_PERSON_F("95", "90", new MultiLangEnumBridge("部门负责人写入失败", "PerChgStatusEnum_15", "sdk-hr"), false),
    SYNC_DISCARD_S("100", "105", new MultiLangEnumBridge("删除数据写入成功", "PerChgStatusEnum_17", "sdk-hr"), true),
    SYNC_DISCARD_F("105", "100", new MultiLangEnumBridge("删除数据写入失败", "PerChgStatusEnum_18", "sdk-hr"), false),
    SYNC_BOSUSER_S("110", "115", new MultiLangEnumBridge("同步平台人员成功", "PerChgStatusEnum_19", "sdk-hr"), true),
    SYNC_BOSUSER_F("115", "110", new MultiLangEnumBridge("同步平台人员失败", "PerChgStatusEnum_20", "sdk-hr"), false),
    SYNC_ATTMENT_S("120", "125", new MultiLangEnumBridge("同步附件成功", "PerChgStatusEnum_21", "sdk-hr"), true),
    SYNC_ATTMENT_F("125", "120", new MultiLangEnumBridge("同步附件失败", "PerChgStatusEnum_22", "sdk-hr"), false),
    SYNC_STATUS_CHG_S("130", "135", new MultiLangEnumBridge("变更业务状态成功", "PerChgStatusEnum_23", "sdk-hr"), true),
    SYNC_STATUS_CHG_F("135", "130", new MultiLangEnumBridge("变更业务状态失败", "PerChgStatusEnum_24", "sdk-hr"), false),
    SYNC_ORG_VER_CHG_S("140", "145", new MultiLangEnumBridge("切换组织数据版本成功", "PerChgStatusEnum_25", "sdk-hr"), true),
    SYNC_ORG_VER_CHG_F("145", "140", new MultiLangEnumBridge("切换组织数据版本失败", "PerChgStatusEnum_26", "sdk-hr"), false),
    SYNC_STAFF_MSG_S("150", "155", new MultiLangEnumBridge("编制消息发送成功", "PerChgStatusEnum_27", "sdk-hr"), true),
    SYNC_STAFF_MSG_F("155", "150", new MultiLangEnumBridge("编制消息发送失败", "PerChgStatusEnum_28", "sdk-hr"), false),
    SYNC_MAN_BILL_S("160", "165", new MultiLangEnumBridge("人事业务单据处理成功", "PerChgStatusEnum_29", "sdk-hr"), true),
    SYNC_MAN_BILL_F("165", "160", new MultiLangEnumBridge("人事业务单据处理失败", "PerChgStatusEnum_30", "sdk-hr"), false),
    SYNC_BLACKLIST_S("170", "175", new MultiLangEnumBridge("黑名单处理成功", "PerChgStatusEnum_31", "sdk-hr"), true),
    SYNC_BLACKLIST_F("175", "170", new MultiLangEnumBridge("黑名单处理失败", "PerChgStatusEnum_32", "sdk-hr"), false),
    SYNC_SIGN_S("180", "185", new MultiLangEnumBridge("合同信息处理成功", "PerChgStatusEnum_33", "sdk-hr"), true),
    SYNC_SIGN_F("185", "180", new MultiLangEnumBridge("合同信息处理失败", "PerChgStatusEnum_34", "sdk-hr"), false),
    /**
     * These last two map to themselves and are skipped by getAllMappingCodes. SUCCESS is "99" but
     * is declared after "200". This does not matter, because lookups match on the code, not on
     * position.
     */
    SMALLEST_SUCCESS("200", "200", new MultiLangEnumBridge("人员信息最小事件处理成功", "PerChgStatusEnum_35", "sdk-hr"), true),
    SUCCESS("99", "99", new MultiLangEnumBridge("已完成", "PerChgStatusEnum_16", "sdk-hr"), true);

    /**
     * The fields are not final, so the setters below overwrite the value on the single shared
     * constant for every caller in the running program.
     */
    private String code;
    private String mappingCode;
    private MultiLangEnumBridge desc;
    private boolean success;

    PerChgStatusEnum(String code, String mappingCode, MultiLangEnumBridge desc, boolean success) {
        this.code = code;
        this.mappingCode = mappingCode;
        this.desc = desc;
        this.success = success;
    }

    PerChgStatusEnum() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc.loadKDString();
    }

    public void setDesc(MultiLangEnumBridge desc) {
        this.desc = desc;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMappingCode() {
        return mappingCode;
    }

    public void setMappingCode(String mappingCode) {
        this.mappingCode = mappingCode;
    }

    /**
     * Exact string match: "99" returns SUCCESS, but "099" or a null code returns null.
     */
    public static PerChgStatusEnum getEnumTypeByCode(String code) {
        for (PerChgStatusEnum value : PerChgStatusEnum.values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Same scan as getEnumTypeByCode, but returns the loaded description, or null for an unknown
     * code.
     */
    public static String getFieldTypeByCode(String code) {
        for (PerChgStatusEnum value : PerChgStatusEnum.values()) {
            if (value.code.equals(code)) {
                return value.desc.loadKDString();
            }
        }
        return null;
    }

    /**
     * Collects every code, whatever its success flag. A new set is built on each call, so callers
     * may change it.
     */
    public static Set<String> getAllCode() {
        Set<String> succCode = new HashSet<>(16);
        for (PerChgStatusEnum perChgStatusEnum : values()) {
            succCode.add(perChgStatusEnum.getCode());
        }
        return succCode;

    }

    /**
     * Selects the constants whose success flag is false: "10", "20" and every code ending in 5.
     */
    public static Set<String> getAllFailCode() {
        Set<String> failCode = new HashSet<>(16);
        for (PerChgStatusEnum perChgStatusEnum : values()) {
            if (!perChgStatusEnum.isSuccess()) {
                failCode.add(perChgStatusEnum.getCode());
            }
        }
        return failCode;
    }

    /**
     * A fixed subset of eight failure codes ("35", "105", "95", "85", "45", "65", "125", "115")
     * instead of a scan. Failures such as the message, validation or contract steps are not in it.
     */
    public static Set<String> getSmallestFailCode() {
        Set<String> failCode = new HashSet<>(16);
        failCode.add(PerChgStatusEnum.SYNC_PERSON_F.getCode());
        failCode.add(PerChgStatusEnum.SYNC_DISCARD_F.getCode());
        failCode.add(PerChgStatusEnum.SYNC_CHA_PERSON_F.getCode());
        failCode.add(PerChgStatusEnum.SYNC_LOG_F.getCode());
        failCode.add(PerChgStatusEnum.SYNC_FLOW_F.getCode());
        failCode.add(PerChgStatusEnum.SYNC_LINENCE_F.getCode());
        failCode.add(PerChgStatusEnum.SYNC_ATTMENT_F.getCode());
        failCode.add(PerChgStatusEnum.SYNC_BOSUSER_F.getCode());
        return failCode;
    }

    /**
     * Selects the constants whose success flag is true: every step code ending in 0 from "30"
     * upward, plus "200" and "99".
     */
    public static Set<String> getAllSuccessCode() {
        Set<String> succCode = new HashSet<>(16);
        for (PerChgStatusEnum perChgStatusEnum : values()) {
            if (perChgStatusEnum.isSuccess()) {
                succCode.add(perChgStatusEnum.getCode());
            }
        }
        return succCode;
    }


    /**
     * Maps every code to its mapping code, including the self-mapped ones such as "10" to "10".
     */
    public static Map<String, String> getAllCodes() {
        return getAllCodeMapping(new HashSet<>());
    }

    /**
     * Leaves out the four self-mapped codes, so only step pairs remain, for example "40" to "45"
     * and "45" to "40". A caller can use this to switch between a step's success code and its
     * failure code.
     */
    public static Map<String, String> getAllMappingCodes() {
        HashSet<String> ignSet = new HashSet<>();
        ignSet.add("10");
        ignSet.add("20");
        ignSet.add("200");
        ignSet.add("99");
        return getAllCodeMapping(ignSet);
    }

    /**
     * Builds a new map on each call from code to mapping code, skipping any code in ignSet. Codes
     * are unique, so no entry is overwritten.
     */
    private static Map<String, String> getAllCodeMapping(Set<String> ignSet) {
        Map<String, String> hashMap = new HashMap<>(16);
        for (PerChgStatusEnum perChgStatusEnum : values()) {
            String code = perChgStatusEnum.getCode();
            if (!ignSet.contains(code)) {
                String mappingCode = perChgStatusEnum.getMappingCode();
                hashMap.put(code, mappingCode);
            }

        }
        return hashMap;
    }
}
