/*
 * What a card's configured fields are turned into query fields from: the card's data map (the
 * properties of the card's entity, by name) and its field layout.
 */
package kd.sdk.hr.hspm.common.vo;

import java.util.Map;

public class FieldTransVo {
    private final Map<String, Object> dataMap;
    private final CardViewCompareVo cardViewCompareVo;

    public FieldTransVo(Map<String, Object> dataMap, CardViewCompareVo cardViewCompareVo) {
        this.dataMap = dataMap;
        this.cardViewCompareVo = cardViewCompareVo;
    }

    public Map<String, Object> getDataMap() {
        return dataMap;
    }

    public CardViewCompareVo getCardViewCompareVo() {
        return cardViewCompareVo;
    }
}
