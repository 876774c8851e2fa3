/*
 * The person's pending change records: the "<groupname>-entrycache" entries of the file home page
 * cache, kept in hspm_infoapprovalcache (one row per person: personid, cachelog_tag = JSON map of
 * full cache key to records, modifytime) so that they survive the page.
 */
package kd.sdk.hr.hspm.business.helper;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.common.utils.PageCacheUtils;

public final class ApprovalHelper {
    private static final String SUFFIX = "-entrycache";
    private static final HRBaseServiceHelper CACHE_HELPER = new HRBaseServiceHelper("hspm_infoapprovalcache");

    private ApprovalHelper() {
    }

    /** Saves every change-record entry of the view's home page cache for the person there. */
    public static void updateSyncCacheToDataBase(IFormView view) {
        IPageCache homeCache = PageCacheUtils.getHomePageCache(view);
        Long personId = HRJSONUtils.getLongValOfCustomParam(homeCache.get("personId"));
        if (personId == null || personId == 0L) {
            return;
        }
        Map<String, Object> records = new LinkedHashMap<>();
        homeCache.getAll().forEach((key, value) -> {
            if (key.endsWith(SUFFIX) && HRStringUtils.isNotEmpty(value)) {
                records.put(key, SerializationUtils.fromJsonString(value, List.class));
            }
        });
        DynamicObject row = CACHE_HELPER.loadDynamicObject(new QFilter("personid", "=", personId));
        if (row == null) {
            row = CACHE_HELPER.generateEmptyDynamicObject();
            row.set("personid", personId);
        }
        row.set("cachelog_tag", SerializationUtils.toJsonString(records));
        row.set("modifytime", new Date());
        CACHE_HELPER.saveOne(row);
    }

    /** The non-empty change-record lists of the view's own page cache, by group name. */
    public static Map<String, List<Map<String, Object>>> getAuditFieldMap(IFormView view) {
        Map<String, List<Map<String, Object>>> result = new LinkedHashMap<>();
        view.getPageCache().getAll().forEach((key, value) -> {
            if (key.endsWith(SUFFIX) && HRStringUtils.isNotEmpty(value)) {
                List<Map<String, Object>> records = SerializationUtils.fromJsonString(value, List.class);
                if (records != null && !records.isEmpty()) {
                    result.put(key.substring(0, key.length() - SUFFIX.length()), records);
                }
            }
        });
        return result;
    }

    /** The key of a bill entry row: group number, entity, field and data id. */
    public static String getFullKey(DynamicObject billEntryRow) {
        return billEntryRow.getString("firstgroupnum") + billEntryRow.getString("entityname")
                + billEntryRow.getString("fieldname") + billEntryRow.getString("dataid");
    }
}
