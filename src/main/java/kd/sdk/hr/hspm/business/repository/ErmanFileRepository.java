/*
 * Reads person files (hspm_ermanfile): a person's primary file is the effective file
 * (businessstatus "1") flagged primary (isprimary "1") that belongs to the person.
 */
package kd.sdk.hr.hspm.business.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ErmanFileRepository {
    private static final HRBaseServiceHelper ERMANFILE_HELPER = new HRBaseServiceHelper("hspm_ermanfile");

    private ErmanFileRepository() {
    }

    /** The person's primary file, or null when the person has none. */
    public static DynamicObject getPrimaryErmanFile(long personId) {
        return ERMANFILE_HELPER.loadDynamicObject(new QFilter("person", "=", personId),
                new QFilter("isprimary", "=", "1"), new QFilter("businessstatus", "=", "1"));
    }
}
