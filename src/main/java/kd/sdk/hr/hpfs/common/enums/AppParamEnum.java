/*
 * Lists the application parameter groups, each pairing a numeric index and a lookup key with a
 * localized description, an application id and a form id. Callers find a constant from its key
 * with valueByKey and then read its values through the getters. The fields are final, so the
 * constants never change.
 */
package kd.sdk.hr.hpfs.common.enums;

import java.util.Arrays;
import java.util.Optional;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

public enum AppParamEnum {
    COMMON(0, "common", new MultiLangEnumBridge("公共参数", "AppParamEnum_0","hr-hpfs-common"), "1XL6VIDTDRXN", "hpfs_appconfig"),
    HOM(1, "hom", new MultiLangEnumBridge("入职管理", "AppParamEnum_1","hr-hpfs-common"), "1WXB5G9/BL46", "hom_appconfig"),
    PERSON(2, "personinfo", new MultiLangEnumBridge("人员信息", "AppParamEnum_4","hr-hpfs-common"), "1WXBPN7+OHJZ", "hpfs_personinfo"),
    HDM(3, "hdm", new MultiLangEnumBridge("调配管理", "AppParamEnum_3","hr-hpfs-common"), "1WX49GDDDZ0V", "hdm_appconfig");

    private final int index;
    private final String key;
    private final MultiLangEnumBridge desc;
    private final String appId;
    private final String formId;

    AppParamEnum(int index, String key, MultiLangEnumBridge desc, String appId, String formId) {
        this.index = index;
        this.key = key;
        this.desc = desc;
        this.appId = appId;
        this.formId = formId;
    }

    public int getIndex() {
        return index;
    }

    public String getKey() {
        return key;
    }

    /**
     * Loads the text from the multilingual bridge on every call. Nothing is cached here.
     */
    public String getDesc() {
        return desc.loadKDString();
    }

    public String getAppId() {
        return appId;
    }

    public String getFormId() {
        return formId;
    }

    /**
     * Scans the constants in declaration order and returns the first whose key equals the argument
     * exactly. For example, "hdm" gives HDM, while "HDM" gives null. A null key throws
     * NullPointerException, because equals is called on it.
     */
    public static AppParamEnum valueByKey(String key) {
        Optional<AppParamEnum> first = Arrays.stream(AppParamEnum.values()).filter(appParamEnum -> {
            return key.equals(appParamEnum.getKey());
        }).findFirst();
        return first.orElse(null);

    }
}
