/*
 * How an entity is classified in the person-entity configuration (hrpi_personentityconf.classify):
 * a person-model entity, or an entity attached to a person. The main key is the field that links
 * a row of the entity to its person.
 */
package kd.sdk.hr.hspm.common.enums;

public enum PersonModelClassificationEnum {
    PERSONMODEL("1", "id"),
    PERATTACHED("2", "person");

    private final String classify;
    private final String mainKey;

    PersonModelClassificationEnum(String classify, String mainKey) {
        this.classify = classify;
        this.mainKey = mainKey;
    }

    public String getClassify() {
        return classify;
    }

    public String getMainKey() {
        return mainKey;
    }
}
