/*
 * Reads the person-entity configuration (hrpi_personentityconf): the numbers of the entities
 * configured as attached to a person.
 */
package kd.sdk.hr.hpfs.business.Repository;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.hspm.common.enums.PersonModelClassificationEnum;

public class PersonEntityConfRepository {

    /**
     * A single static helper is shared by every call.
     */
    private static final HRBaseServiceHelper PER_ENTITY_CONF_HELPER = new HRBaseServiceHelper("hrpi_personentityconf");

    /**
     * Returns the entity field of each row whose classify equals the PERATTACHED classify. Rows
     * come in the order the query returns them, duplicates are kept, and no matching rows gives an
     * empty list.
     */
    public static List<String> getPersonAttachEntityNumber() {
        DynamicObject[] confs = PER_ENTITY_CONF_HELPER.query("entity", new QFilter[] {
            new QFilter("classify", "=", PersonModelClassificationEnum.PERATTACHED.getClassify())});
        // Sized to the row count, since exactly one number is added per row.
        List<String> entityNumbers = new ArrayList<>(confs.length);
        for (DynamicObject conf : confs) {
            entityNumbers.add(conf.getString("entity"));
        }
        return entityNumbers;
    }
}
