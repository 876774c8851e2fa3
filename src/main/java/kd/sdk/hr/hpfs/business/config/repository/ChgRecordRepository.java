/*
 * Thin query access to hpfs_chgrecord, returning the fields the caller names for records matching
 * the given filters.
 */
package kd.sdk.hr.hpfs.business.config.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 业务调动历史记录数据库操作
 */
public class ChgRecordRepository {

    /**
     * One helper instance is created when the class loads and reused by every query.
     */
    private static final HRBaseServiceHelper CHG_RECORD_HELPER = new HRBaseServiceHelper("hpfs_chgrecord");

    public static DynamicObject[] query(String fields, QFilter[] filters) {
        return CHG_RECORD_HELPER.query(fields, filters);
    }
}
