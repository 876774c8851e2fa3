/*
 * Person-model helpers: the classification of an entity (from hrpi_personentityconf, by entity
 * number), the filter that finds a person's rows of a classified entity from the ids a page
 * carries, and the writing of those ids onto a row.
 */
package kd.sdk.hr.hspm.common.utils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.sdk.hr.hspm.common.enums.PersonModelClassificationEnum;

public class PersonModelUtil {
    private static final List<String> PERSON_MODEL_KEYS = Arrays.asList("person", "employee", "cmpemp", "depemp");

    private PersonModelUtil() {
    }

    /** The classification configured for the entity, or null for an unclassified one. */
    public static PersonModelClassificationEnum getClassification(String entityNumber) {
        DynamicObject conf = new HRBaseServiceHelper("hrpi_personentityconf").queryOne("classify",
                new QFilter[] {new QFilter("entity", "=", entityNumber)});
        return conf == null ? null : PersonModelClassificationEnum.getByCode(conf.getString("classify"));
    }

    /**
     * The filter on the entity's key field (id for a person-model entity, else the main key) by
     * the id the params hold under the main key; null when the entity is unclassified or the id
     * is missing or 0.
     */
    public static QFilter getQFilter(String entityNumber, Map<String, Object> customParams) {
        PersonModelClassificationEnum classification = getClassification(entityNumber);
        if (classification == null || customParams == null) {
            return null;
        }
        Long id = HRJSONUtils.getLongValOfCustomParam(customParams.get(classification.getMainKey()));
        if (id == null || id == 0L) {
            return null;
        }
        String key = classification == PersonModelClassificationEnum.PERSONMODEL ? "id" : classification.getMainKey();
        return new QFilter(key, "=", id);
    }

    /** Sets person, employee, cmpemp and depemp ids that are given on the row, where its entity has them. */
    public static void setPersonModelValue(DynamicObject row, Map<String, Object> ids) {
        for (String key : PERSON_MODEL_KEYS) {
            Object id = ids.get(key);
            if (id != null && row.getDataEntityType().getProperties().containsKey(key)) {
                row.set(key, id);
            }
        }
    }
}
