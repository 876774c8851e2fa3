/*
 * Reads the developer parameter config rows (entity hpfs_devconfig, table t_hpfs_devconfig): one
 * row by its business key, or the rows that match a filter.
 */
package kd.sdk.hr.hpfs.business.config.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class DevParamConfigRepository {

    private static final HRBaseServiceHelper DEV_CONFIG_HELPER = new HRBaseServiceHelper("hpfs_devconfig");

    public static DynamicObject queryConfigByBusinessKey(String businessKey) {
        return DEV_CONFIG_HELPER.queryOne("businesskey,businessvalue,largebusinessvalue_tag",
                new QFilter[]{new QFilter("businesskey", "=", businessKey)});
    }

    public static DynamicObject[] listDevParamConfig(String selectFields, QFilter filter) {
        return DEV_CONFIG_HELPER.query(selectFields, new QFilter[]{filter});
    }
}
