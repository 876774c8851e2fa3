/*
 * Thin access to hpfs_personflow: a new empty row, a query of the named fields, and a save.
 */
package kd.sdk.hr.hpfs.business.config.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 人员流转数据库操作
 */
public class PerFlowRepository {

    private static final HRBaseServiceHelper PER_FLOW_HELPER = new HRBaseServiceHelper("hpfs_personflow");

    public static DynamicObject generate() {
        return PER_FLOW_HELPER.generateEmptyDynamicObject();
    }

    public static DynamicObject[] query(String fields, QFilter[] filters) {
        return PER_FLOW_HELPER.query(fields, filters);
    }

    public static void save(DynamicObjectCollection personFlows) {
        PER_FLOW_HELPER.save(personFlows.toArray(new DynamicObject[0]));
    }
}
