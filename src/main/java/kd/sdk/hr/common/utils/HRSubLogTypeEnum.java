/*
 * Sub-log types for personnel change actions. Each type carries a number, a code and a
 * multi-language display name. Every type except EMPTY has the same number, hbss_actiontype.
 * LogUtil maps change ids to these types and writes a log entry keyed by getName with the caller's
 * value. It writes a second entry keyed by getNumber with getCode.
 */
package kd.sdk.hr.common.utils;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.hr.hbp.common.enums.logging.ISubLogType;

public enum HRSubLogTypeEnum implements ISubLogType {

    /**
     * EMPTY has a null bridge and empty strings. LogUtil returns it for "no match" and skips it
     * when building log entries.
     */
    EMPTY("", "", null),
    TYPE_PARTTIME("hbss_actiontype", "101070_s", new MultiLangEnumBridge("兼职", "HRSubLogTypeEnum_1", "sdk-hr")),
    TYPE_PARTTIMEENDE("hbss_actiontype", "101100_s", new MultiLangEnumBridge("兼职终止", "HRSubLogTypeEnum_2", "sdk-hr")),
    TYPE_TRANSFERINCOM("hbss_actiontype", "101060_s", new MultiLangEnumBridge("公司内调动", "HRSubLogTypeEnum_3", "sdk-hr")),
    TYPE_TRANSFERCROSSCOM("hbss_actiontype", "101050_s", new MultiLangEnumBridge("跨公司调动", "HRSubLogTypeEnum_4", "sdk-hr")),
    TYPE_ONBRD("hbss_actiontype", "101010_s", new MultiLangEnumBridge("入职", "HRSubLogTypeEnum_5", "sdk-hr")),
    TYPE_QUITAPPLY("hbss_actiontype", "101020_s", new MultiLangEnumBridge("离职", "HRSubLogTypeEnum_6", "sdk-hr")),
    TYPE_DISPATCH("hbss_actiontype", "101140_s", new MultiLangEnumBridge("外派", "HRSubLogTypeEnum_7", "sdk-hr")),
    TYPE_DISPATCHEND("hbss_actiontype", "101130_s", new MultiLangEnumBridge("外派终止", "HRSubLogTypeEnum_8", "sdk-hr")),
    TYPE_REG("hbss_actiontype", "101090_S", new MultiLangEnumBridge("转正", "HRSubLogTypeEnum_9", "sdk-hr"));

    private String number;
    private MultiLangEnumBridge multiLangDesc;
    private String code;

    /**
     * The arguments come as number, code, then description, which differs from the order the
     * fields are declared in.
     */
    HRSubLogTypeEnum(String number, String code, MultiLangEnumBridge multiLangDesc) {
        this.number = number;
        this.code = code;
        this.multiLangDesc = multiLangDesc;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getNumber() {
        return number;
    }

    /**
     * 获取国际化后的名称.
     *
     * @return the nameKey
     */
    public String getName() {
        // Only EMPTY reaches this branch, since every other constant passes a bridge.
        if (multiLangDesc == null) {
            return "";
        }
        return multiLangDesc.loadKDString();
    }

}
