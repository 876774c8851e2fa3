/*
 * Person-model helpers over the person-entity configuration (hrpi_personentityconf): the
 * classification configured for an entity, or null when the entity is not configured.
 */
package kd.sdk.hr.hspm.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hspm.common.enums.PersonModelClassificationEnum;

public class PersonModelUtil {

    public static PersonModelClassificationEnum getClassification(String entityNumber) {
        DynamicObject conf = new HRBaseServiceHelper("hrpi_personentityconf").queryOne("entity,classify",
                new QFilter("entity", "=", entityNumber));
        if (conf == null) {
            return null;
        }
        for (PersonModelClassificationEnum classification : PersonModelClassificationEnum.values()) {
            if (classification.getClassify().equals(conf.getString("classify"))) {
                return classification;
            }
        }
        return null;
    }
}
