/* What a card has before it binds its data: its data map, the properties of the card's entity by name. */
package kd.sdk.hr.hspm.common.vo;

import java.util.Map;

public class PreBindDataVo {
    private final Map<String, Object> dataMap;

    public PreBindDataVo(Map<String, Object> dataMap) {
        this.dataMap = dataMap;
    }

    public Map<String, Object> getDataMap() {
        return dataMap;
    }
}
