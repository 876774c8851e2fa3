/*
 * Keeps a page cache of pending field-level changes for one person's info-approval bill, so forms
 * and lists can show changed values and rejection state before approval. Each info group's changes
 * are stored under the key "<groupname>-entrycache" as a JSON list of change maps (entity, dataid,
 * fieldname, old and new value, status, reason). initCacheFromEntry fills that cache either from
 * the bill's entry rows or from the saved per-person cache record, after filtering out unaudited
 * and stale rows. getTabList resolves the current page's info group config, which the readers use
 * to pick their cache key. The readers are setCacheValueToModel, setCacheValueToList,
 * getRejectStatus and isFieldAuditPass; dealDataAfterDeleteEntry removes new, not-yet-effective
 * history records that a bill created.
 */
package kd.sdk.hr.hspm.common.utils;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Label;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.mvc.list.MobileListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisBaseBo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.annotation.SdkPublic;
import kd.sdk.hr.hspm.business.helper.ApprovalHelper;
import kd.sdk.hr.hspm.business.helper.InfoGroupHelper;

/**
 * 信息审核
 *
 */
@SdkPublic
public class ApprovalEntityUtils {
    /**
     * Loads the saved per-person cache record (personid, cachelog_tag, modifytime), which is
     * consulted when no open bill exists or when a bill is in status G.
     */
    private static final HRBaseServiceHelper CACHE_HELPER = new HRBaseServiceHelper("hspm_infoapprovalcache");

    private static final Log LOGGER = LogFactory.getLog(ApprovalEntityUtils.class);

    /**
     * Loads the approval bill itself; only its header status and its "entryentity" change rows are
     * read here.
     */
    private static final HRBaseServiceHelper BILL_HELPER = new HRBaseServiceHelper("hspm_infoapproval");

    /**
     * 从信息项实体初始化缓存
     *
     * @param view formView
     */

    public static void initCacheFromEntry(IFormView view, Map<String, Object> infoGroupConfig) {
        IPageCache pageCache = view.getPageCache();
        String ispreview = pageCache.get("ispreview");
        if (HRStringUtils.isNotEmpty(ispreview)) {
            // 信息预览不初始化缓存
            return;
        }
        // The page cache must already hold a numeric "personId"; a missing value makes
        // Long.valueOf throw NumberFormatException before any query runs.
        Long personId = Long.valueOf(pageCache.get("personId"));
        QFilter personFilter = new QFilter("person", "=", personId);
        // The status condition is a single OR of B, D and G, which is ANDed with the person filter
        // when both are passed to the load.
        QFilter statusFilter = new QFilter("billstatus", "=", "B").
                or("billstatus", "=", "D").or("billstatus", "=", "G");
        // With no bill in these statuses, the cache is rebuilt from the saved record instead, and
        // the bill-driven loop below never runs.
        DynamicObject bill = BILL_HELPER.loadDynamicObject(personFilter, statusFilter);
        if (bill == null) {
            // 查询不到未提交或驳回的单据，说明是提交成功后的页面，直接从基础数据中查询变更日志
            initCacheFromDateBaseForNoBill(view, personId);
            return;
        }
        DynamicObjectCollection entryentity = bill.getDynamicObjectCollection("entryentity");
        // A bill with no change rows leaves the page cache unchanged and skips the resubmit sync
        // and the submitVerson marker.
        if (CollectionUtils.isEmpty(entryentity)) return;
        // Maps each main-entry targetkey to its group name; Collectors.toMap throws
        // IllegalStateException on a duplicate targetkey and NullPointerException when a group
        // name is null.
        Map<String, String> groupMap = (Map) ((List<Map<String, Object>>) infoGroupConfig.get("mainentry")).stream()
                .collect(Collectors.toMap(val -> val.get("targetkey"), val -> val.get("groupname")));
        try {
            for (DynamicObject object : entryentity) {
                // A fresh list per bill row, replaced by the group's existing cached list when one
                // is found below.
                List<HashMap<String, Object>> collection = new ArrayList<>();
                String targetkey = String.valueOf(object.get("firstgroupnum"));
                String reason;
                if (HRStringUtils.isNotEmpty(object.getString("reason"))) {
                    reason = object.getString("reason");
                } else {
                    // This fallback text is used only in the avatar rejection label; the cached
                    // "reason" is taken separately in addMapToCollect, where it becomes an empty
                    // string when missing.
                    reason = ResManager.loadKDString("未填写不通过理由", "AbstractMobileFormDrawEdit_3", "sdk-hr");
                }
                String groupname = groupMap.get(targetkey);
                // 头像组的驳回变更处理
                if (targetkey.equals("0000")) {
                    // The avatar tip panel is shown only when the whole bill is in status G and
                    // this avatar row's own status is true.
                    if("G".equals(bill.getString("billstatus")) && object.getBoolean("status")) {
                        view.setVisible(true, "headtipspanel");
                        // 若是移动互联页面，给label赋值处理
                        if (!BusinessUtils.isPCFilePage(view.getEntityId())) {
                            Label label = view.getControl("notpassinfo");
                            if (label != null) {
                                label.setText(String.format(
                                        ResManager.loadKDString("您的头像已被驳回，不通过原因：%s", "MobileHomeTemplatePlugin_13",
                                                "hr-hspm-formplugin"), reason));
                            }
                        }
                    }
                    groupname = targetkey;
                }
                // 组名为空，从数据中取
                if (HRStringUtils.isEmpty(groupname)) {
                    // Rows whose group key is missing from the config fall back to the group name
                    // stored on the row.
                    groupname = String.valueOf(object.get("firstgroup"));
                }
                // 如果当前缓存数据中，含有当前信息组的缓存，判断是否需要覆盖
                if (pageCache.getAll().containsKey(groupname + "-" + "entrycache")) {
                    String entrycache = pageCache.get(groupname + "-" + "entrycache");
                    if (HRStringUtils.isNotEmpty(entrycache)) {
                        // Existing page edits for the group are kept; the isNewModify marker is
                        // cleared on every element before the match test, so stale flags are
                        // cleared even when the bill row is appended.
                        collection = JSONUtils.cast(entrycache, List.class);
                        // 清除缓存数据中的修改标志
                        for (HashMap<String, Object> hashMap : collection) {
                            hashMap.put("isNewModify", null);
                        }
                        // A match requires the same fieldname, dataid and group key; the cached
                        // entry then wins over the bill row, and only the flag-cleared list is
                        // written back.
                        boolean anyMatch = collection.stream().anyMatch(arg -> object.get("fieldname").equals(arg.get("fieldname"))
                                && object.get("dataid").equals(arg.get("dataid")) && targetkey.equals(arg.get("groupnumber")));
                        //如果存在当前缓存的，不需要覆盖缓存
                        if (anyMatch) {
                            pageCache.put(groupname + "-" + "entrycache", JSONUtils.toString(collection));
                            continue;
                        }
                    }
                }
                // No cached entry for this field, so the bill row is appended to whatever list was
                // loaded (or the empty one) and the whole group list is rewritten.
                addMapToCollect(object, groupname, targetkey, collection);
                pageCache.put(groupname + "-" + "entrycache", JSONUtils.toString(collection));
            }
            // Runs after every bill row has been merged, so a status G bill can overwrite the
            // merged groups with the newer saved cache record.
            initCacheFromDateBaseForResubmit(view, personId, bill);
            // Stores the bill id as the submitted version; it is written only after the loop and
            // resubmit step finish without an IOException.
            pageCache.put("submitVerson", bill.getString("id"));
        } catch (IOException exception) {
            // A JSON failure stops the loop part-way, so groups written before the failure keep
            // their new cache while later ones are left as before.
            LOGGER.info("pageCache-init-error:{}", exception);
        }
    }

    /**
     * 从基础数据中初始化缓存(提交成功后未生成变更申请的场景)
     *
     * @param view     视图对象
     * @param personId 人员id
     */

    private static void initCacheFromDateBaseForNoBill(IFormView view, Long personId) {
        IPageCache pageCache = view.getPageCache();
        QFilter filter = new QFilter("personid", "=", personId);
        // Only one saved cache record per person is read; there is no bill status involved in this
        // path.
        DynamicObject cacheRecord = CACHE_HELPER.loadDynamicObject(filter);
        if (cacheRecord == null) {
            //为空表示没有发起过还未生成变更申请，那么平台的缓存不用处理
            return;
        }
        String cachelog_tag = cacheRecord.getString("cachelog_tag");
        if (HRStringUtils.isEmpty(cachelog_tag)) {
            //缓存的变更数据为空，直接返回
            return;
        }
        // The saved JSON is a map from full page-cache key to that key's list of change maps; keys
        // are written back verbatim below.
        Map<String, List<Map<String, Object>>> updateFieldMap =
                SerializationUtils.fromJsonString(cachelog_tag, Map.class);
        //做个空操作，如果缓存的变更数据为空直接返回
        if (updateFieldMap == null || updateFieldMap.size() == 0) {
            return;
        }
        //剔除那些没有审核的字段 以及 那些对应数据已经被删除的字段
        removeFieldNotAudit(pageCache, updateFieldMap);
        //剔除脏数据，然后对于最终缓存的变更数据为空的数据不放入到缓存中
        removeDirtyData(updateFieldMap);
        for (Map.Entry<String, List<Map<String, Object>>> listEntry : updateFieldMap.entrySet()) {
            // Only keys that survived both filters are put; keys removed by the filters are simply
            // not written, and any existing page-cache value under them is left alone.
            pageCache.put(listEntry.getKey(), SerializationUtils.toJsonString(listEntry.getValue()));
        }
        //处理完后，同步一次缓存到数据库
        ApprovalHelper.updateSyncCacheToDataBase(view);
    }

    /**
     * Drops rows whose record no longer exists and new rows whose record already has datastatus
     * "1", then drops groups left empty. Example: a group with rows A (existing, not new), B
     * (record deleted) and C (new, datastatus "1") keeps only A.
     */
    private static void removeDirtyData(Map<String, List<Map<String, Object>>> updateFieldMap) {
        //做个空操作，如果缓存的变更数据为空直接返回
        if (updateFieldMap == null || updateFieldMap.size() == 0) {
            return;
        }
        Iterator<Map.Entry<String, List<Map<String, Object>>>> entryIterator = updateFieldMap.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<String, List<Map<String, Object>>> listEntry = entryIterator.next();
            List<Map<String, Object>> mapList = listEntry.getValue();
            if (mapList == null || mapList.size() == 0) {
                //空值的数据直接移除
                entryIterator.remove();
                continue;
            }
            Iterator<Map<String, Object>> iterator = mapList.iterator();
            while (iterator.hasNext()) {
                Map<String, Object> next = iterator.next();
                // 实体名
                String entityName = String.valueOf(next.get("entityName"));
                // 数据id
                long dataId = Long.parseLong(String.valueOf(next.get("dataid")));
                boolean isNew = Boolean.TRUE.equals(next.get("isnew"));
                // A helper is built per row from the row's own entity name, so one group can hold
                // rows from several entities and each costs one or two existence queries.
                HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
                boolean exists = helper.isExists(dataId);
                if (!exists) {
                    // 如果此数据所对应的数据id不存在，则从缓存数据中移除该条数据
                    iterator.remove();
                    continue;
                }
                if (isNew) {
                    QFilter statusFilter = new QFilter("datastatus", "=", "1");
                    QFilter idFilter = new QFilter("id", "=", dataId);
                    boolean alreadyEffect = helper.isExists(statusFilter, idFilter);
                    if (alreadyEffect) {
                        // 若是新增数据，且datastatus=1,说明已经生效的数据，非正常数据，则从缓存数据中移除该条数据
                        iterator.remove();
                    }
                }
            }
            if (mapList == null || mapList.size() == 0) {
                //为空的数据移除
                entryIterator.remove();
            }
        }
    }

    /**
     * Keeps only rows whose field is configured as audited in the current page's "cnfjson" config;
     * groups with no configured fields, and groups emptied by the filter, are removed from the
     * map. Without a "cnfjson" the map is left as it is.
     */
    private static void removeFieldNotAudit(IPageCache pageCache,
                                            Map<String, List<Map<String, Object>>> updateFieldMap) {
        String cnfStr = pageCache.get("cnfjson");
        Map<String, Object> infoGroupConfig = SerializationUtils.fromJsonString(cnfStr, Map.class);
        if (infoGroupConfig == null) {
            return;
        }
        //将所有信息项通过信息组key为维度进行分组，最终value是信息组对应的信息项列表
        Map<Object, List<Map<String, Object>>> allFieldGroupByInfoGroup =
                getAllFieldGroupByInfoGroup(infoGroupConfig);
        Iterator<Map.Entry<String, List<Map<String, Object>>>> entryIterator = updateFieldMap.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<String, List<Map<String, Object>>> listEntry = entryIterator.next();
            //变更申请的数据基本都是按照组 存放的
            List<Map<String, Object>> mapList = listEntry.getValue();
            if (mapList == null || mapList.size() == 0) {
                //空值的数据直接移除
                entryIterator.remove();
                continue;
            }
            //先获取某一个变更数据的分组名字作为key，去取实体下此信息组下的所有信息项
            String groupNumber = String.valueOf(mapList.get(0).get("groupnumber"));
            List<Map<String, Object>> list =
                    allFieldGroupByInfoGroup.get(groupNumber);
            if (list == null || list.size() == 0) {
                entryIterator.remove();
                continue;
            }
            Iterator<Map<String, Object>> iterator = mapList.iterator();
            //如果没有配置过实体，不需要进行判断信息项是否配置成审核
            if (HRStringUtils.isNotEmpty(cnfStr)) {
                while (iterator.hasNext()) {
                    Map<String, Object> next = iterator.next();
                    //字段名称
                    String fieldName = String.valueOf(next.get("fieldname"));
                    // 实体名
                    String entityName = String.valueOf(next.get("entityName"));
                    boolean anyMatch = true;
                    // Head fields carry their entity under "source", main-entry fields under
                    // "pnumber"; the row's entityName is compared with whichever applies, together
                    // with "number" against fieldname and isaudit being Boolean true.
                    if ("0000".equals(groupNumber)) {
                        anyMatch = list.stream().anyMatch(map -> map.get("source").equals(entityName)
                                && map.get("number").equals(fieldName)
                                && Boolean.TRUE.equals(map.get("isaudit")));
                    } else {
                        anyMatch = list.stream().anyMatch(field -> field.get("pnumber").equals(entityName)
                                && field.get("number").equals(fieldName) && Boolean.TRUE.equals(field.get("isaudit")));
                    }
                    if (!anyMatch) {
                        //排除那些没有被设置为审核的字段，以及缓存数据实体名字或者编码没有在基础数据中找到的数据
                        iterator.remove();
                    }
                }
            }
            if (mapList == null || mapList.size() == 0) {
                //为空的数据移除
                entryIterator.remove();
            }
        }
    }

    /**
     * Flattens the config into group key → field list. "0000" gets the headentity list as is; each
     * main entry's groups are concatenated under its targetkey, e.g. a main entry with two groups
     * of 2 and 3 fields yields one list of 5 fields.
     */
    private static Map<Object, List<Map<String, Object>>> getAllFieldGroupByInfoGroup(Map<String, Object> infoGroupConfig) {
        Map<Object, List<Map<String, Object>>> result = Maps.newHashMapWithExpectedSize(16);
        List<Map<String, Object>> headEntity = (List<Map<String, Object>>) infoGroupConfig.get("headentity");
        result.put("0000", headEntity);
        List<Map<String, Object>> mainEntity = (List<Map<String, Object>>) infoGroupConfig.get("mainentry");
        for (Map<String, Object> stringObjectMap : mainEntity) {
            List<Map<String, Object>> groups = ParamAnalysisUtil.getGroups(stringObjectMap);
            // Main entries or groups without field lists are skipped, so such a main entry either
            // has no key or maps to a shorter list.
            if (groups == null) {
                continue;
            }
            List<Map<String, Object>> allFields = new ArrayList<>();
            for (Map<String, Object> group : groups) {
                List<Map<String, Object>> fields = ParamAnalysisUtil.getFields(group);
                if (fields == null) {
                    continue;
                }
                allFields.addAll(fields);
            }
            result.put(stringObjectMap.get("targetkey"), allFields);
        }
        return result;
    }

    /**
     * 从基础数据中初始化缓存(且状态是被驳回的场景)
     *
     * @param view     视图对象
     * @param personId 人员id
     * @param bill     变更申请的单据
     */

    private static void initCacheFromDateBaseForResubmit(IFormView view, Long personId, DynamicObject bill) {
        // Only bills in status G take part; for other statuses the bill-derived cache from
        // initCacheFromEntry stands as built.
        if (!"G".equals(bill.getString("billstatus"))) {
            return;
        }

        DynamicObject cacheRecord;
        QFilter filter = new QFilter("personid", "=", personId);
        cacheRecord = CACHE_HELPER.loadDynamicObject(filter);
        // No saved record yet, so the current page cache, just built from the bill, is saved as
        // the first one.
        if (cacheRecord == null) {
            ApprovalHelper.updateSyncCacheToDataBase(view);
        } else {
            //如果部分更新的最后更新时间是在变更申请单更新实际前，也要更新整个信息审核缓存
            if (cacheRecord.getDate("modifytime").before(bill.getDate("modifytime"))) {
                ApprovalHelper.updateSyncCacheToDataBase(view);
                return;
            }
            String cachelog_tag = cacheRecord.getString("cachelog_tag");
            // From here the saved record is newer than the bill, so its contents replace the
            // bill-derived cache.
            Map<String, List<Map<String, Object>>> updateFieldMap =
                    SerializationUtils.fromJsonString(cachelog_tag, Map.class);
            //做个空操作，如果缓存的变更数据为空直接返回
            if (updateFieldMap == null || updateFieldMap.size() <= 0) {
                return;
            }

            //剔除那些没有审核的字段 以及 那些对应数据已经被删除的字段
            removeFieldNotAudit(view.getPageCache(), updateFieldMap);
            removeDirtyData(updateFieldMap);

            //先获取所有的被审核的信息项缓存的字段
            Map<String, List<Map<String, Object>>> auditFieldMap = ApprovalHelper.getAuditFieldMap(view);
            // Every audited group's cache entry is cleared first, so a group absent from the saved
            // record does not keep rows merged from the bill.
            for (String key : auditFieldMap.keySet()) {
                view.getPageCache().remove(key + "-entrycache");
            }
            for (Map.Entry<String, List<Map<String, Object>>> listEntry : updateFieldMap.entrySet()) {
                view.getPageCache().put(listEntry.getKey(), SerializationUtils.toJsonString(listEntry.getValue()));
            }
            // Saves the cache as rebuilt from the filtered record, dropping rows the filters
            // removed.
            ApprovalHelper.updateSyncCacheToDataBase(view);
        }
    }

    /**
     * 处理信息项数据中试头像且状态为被驳回场景下的数据
     *
     * @param bill      变更申请单据格式
     * @param pageCache 缓存页面
     */
    private static boolean handleHeadsculptureAudit(DynamicObject bill, IPageCache pageCache) {
        //单据状态为"已驳回" && 信息项只有头像信息，则撤回并删除单据
        if (!"G".equals(bill.getString("billstatus"))) {
            // 表示没有在已驳回状态中，返回false，不需要需要后续处理
            return false;
        }
        DynamicObjectCollection entryentity = bill.getDynamicObjectCollection("entryentity");
        if (CollectionUtils.isEmpty(entryentity)) {
            return false;
        }
        List<String> delList = new ArrayList<>();
        delList.add("0000" + "-" + "entrycache");
        delList.add("submitVerson");
        pageCache.batchRemove(delList);
        if (entryentity.size() == 1 && "0000".equals(entryentity.get(0).getString("firstgroupnum"))) {
            try {
                WorkflowServiceHelper.withdraw(bill);
            } catch (Exception ex) {
                LOGGER.error("withdraw ex:", ex);
            }
            OperationResult result = new OperationServiceImpl().localInvokeOperation("delete",
                    new DynamicObject[]{bill}, OperateOption.create());
            if (CollectionUtils.isEmpty(result.getSuccessPkIds())) {
                StringBuilder tip = new StringBuilder();
                List<IOperateInfo> errors = result.getAllErrorOrValidateInfo();
                if (!CollectionUtils.isEmpty(errors)) {
                    if (errors.get(0) != null) {
                        tip.append("\r\n").append(errors.get(0));
                    }
                }
                throw new KDBizException(tip.toString());
            }
            return true;
        }
        return false;
    }

    /**
     * Converts one bill row into the cache map format that all readers here use; note the row's
     * "entityname" is stored under the key "entityName", and "groupname" and "groupnumber" come
     * from the caller rather than the row.
     */
    private static void addMapToCollect(DynamicObject object, String groupname, String targetkey,
                                        List<HashMap<String, Object>> collection) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("entityName", object.get("entityname"));
        map.put("dataid", object.get("dataid"));
        map.put("isnew", object.get("isnew"));
        map.put("isdel", object.get("isdel"));
        map.put("groupname", groupname);
        map.put("groupnumber", targetkey);
        map.put("fieldtype", object.get("fieldtype"));
        map.put("displayname", object.get("displayname"));
        map.put("fieldname", object.get("fieldname"));
        map.put("newvalue", object.get("newvalue"));
        map.put("oldvalue", object.get("oldvalue"));
        // Uses the reason's value in the current locale and stores an empty string when it has
        // none, so readers casting reason to String never receive null from this path.
        map.put("reason", Optional.ofNullable(object.getLocaleString("reason").getLocaleValue()).orElse(""));
        map.put("status", object.get("status"));
        collection.add(map);
    }

    /**
     * 获取信息项的审核状态：true是已驳回
     *
     * @param fieldName 字段名
     * @param view formView
     * @return 审核状态
     */

    public static Tuple<Boolean, String> getRejectStatus(String fieldName, IFormView view) {
        // Returns (rejected, reason) for one field of the current record; a new record, an
        // auditing entry for the person, or an empty group cache all give (false, "").
        if (view.getFormShowParameter().getStatus().equals(OperationStatus.ADDNEW)) {
            return Tuple.create(false, "");
        }
        Long personId =
                HRJSONUtils.getLongValOfCustomParam(PageCacheUtils.getReformHomePageCache(view).get("personId"));
        if (CommonUtil.existAuditingEntry(personId)) {
            return Tuple.create(false, "");
        }
        // The current record's id, compared with cached dataid for multi-row entities only.
        long pkid = view.getModel().getDataEntity().getLong("id");
        Map<String, Object> tabList = getTabList(view);
        String groupName = (String) tabList.get("groupname");
        // The cache is read from the home page returned by PageCacheUtils, not from this view,
        // using the group name resolved by getTabList.
        String entryCache = PageCacheUtils.getReformHomePageCache(view).get(groupName + "-" + "entrycache");
        if (HRStringUtils.isEmpty(entryCache)) {
            return Tuple.create(false, "");
        }
        List<HashMap<String, Object>> collection = SerializationUtils.fromJsonString(entryCache, List.class);

        if (collection != null) {
            for (Map<String, Object> map : collection) {
                // Single-row entities match by field name alone; others also need dataid equal to
                // the current record id, compared as strings so a deserialized Integer and Long
                // with the same value still match.
                if (InfoGroupHelper.isSingleRowTpl(map.get("entityName").toString())) {

                    if (fieldName.equals(map.get("fieldname"))) {
                        // The first matching entry decides; status counts as rejected when its
                        // string form is "true", so both Boolean true and the text "true" qualify.
                        return Tuple.create("true".equals(String.valueOf(map.get("status"))), (String) map.get("reason"));
                    }
                } else {
                    if (fieldName.equals(map.get("fieldname")) && map.get("dataid").toString().equals(String.valueOf(pkid))) {
                        return Tuple.create("true".equals(String.valueOf(map.get("status"))), (String) map.get("reason"));
                    }
                }
            }
        }
        return Tuple.create(false, "");
    }

    /**
     * Checks the bill rows themselves, but only when the home page already has a cache for the
     * current group; no cache, a new record, or no matching row all give false.
     */
    public static boolean isFieldAuditPass(String fieldName, IFormView view, DynamicObject bill) {
        if (view.getFormShowParameter().getStatus().equals(OperationStatus.ADDNEW)) {
            return false;
        }
        long pkid = view.getModel().getDataEntity().getLong("id");
        Map<String, Object> tabList = getTabList(view);
        String groupName = (String) tabList.get("groupname");
        String entryCache = PageCacheUtils.getReformHomePageCache(view).get(groupName + "-" + "entrycache");
        if (HRStringUtils.isEmpty(entryCache)) {
            return false;
        }
        String targetKey = (String) tabList.get("targetkey");
        DynamicObjectCollection collection = bill.getDynamicObjectCollection("entryentity");
        boolean isBillReject = bill.getString("billstatus").equals("G");
        if (collection != null) {
            for (DynamicObject dynamicObject : collection) {
                // Only rows of the current group, identified by the config's targetkey, are
                // considered.
                if (!targetKey.equals(dynamicObject.getString("firstgroupnum"))) {
                    continue;
                }
                if (InfoGroupHelper.isSingleRowTpl(dynamicObject.getString("entityname"))) {

                    if (fieldName.equals(dynamicObject.getString("fieldname"))) {
                        // A field counts as passed unless its row status is true while the bill is
                        // in status G. Example: status G with row status true gives false; status
                        // D with row status true gives true.
                        return !dynamicObject.getBoolean("status") || !isBillReject;
                    }
                } else {
                    if (fieldName.equals(dynamicObject.get("fieldname"))
                            && dynamicObject.get("dataid").toString().equals(String.valueOf(pkid))) {
                        return !dynamicObject.getBoolean("status") || !isBillReject;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 删除或移除分录行数据 操作数据
     *
     * @param entryIdList 需要操作的dataId
     * @param bill        变更申请单据
     * @param pkid        当前操作的记录
     * @param isFromBill  是否在变更申请单据上
     */
    public static void dealDataAfterDeleteEntry(List<Long> entryIdList, DynamicObject bill, Long pkid,
                                                boolean isFromBill) {
        // A null id list is treated as empty, so only pkid can then select rows in the first
        // branch.
        if (entryIdList == null) {
            entryIdList = new ArrayList<>();
        }
        DynamicObjectCollection entryentity = bill.getDynamicObjectCollection("entryentity");
        HisModelController controller = HisModelController.getInstance();
        // A non-zero pkid selects only new bill rows whose dataid is pkid or in the given list;
        // the bill-wide branch is then never taken even if isFromBill is true.
        if (pkid != 0) {
            List<Long> finalEntryIdList = entryIdList;
            List<DynamicObject> newRows = entryentity.stream().filter(dynamicObject ->
                            dynamicObject.getBoolean("isnew") && (pkid.equals(dynamicObject.getLong("dataid"))
                                    || finalEntryIdList.contains(dynamicObject.getLong("dataid"))))
                    .collect(Collectors.toList());
            if (newRows != null && newRows.size() > 0) {
                for (DynamicObject object : newRows) {
                    String entityName = object.getString("entityname");
                    // 需要判断是否是未生效的数据状态
                    Set<Long> set = new HashSet<>();
                    set.add(object.getLong("dataid"));
                    // Each row is checked with its own query and deleted only if its record still
                    // has datastatus "-3"; rows whose records are not in that status are left
                    // untouched.
                    if (HRArrayUtils.isEmpty(getDataStatus(entityName, set))) continue;

                    HisBaseBo hisBaseBo = new HisBaseBo();
                    hisBaseBo.setEntityNumber(entityName);
                    hisBaseBo.setBoIdList(Collections.singletonList(object.getLong("dataid")));
                    controller.deleteBo(hisBaseBo);
                }
            }
        } else if (isFromBill) {
            // 来源变更申请单
            Map<String, List<DynamicObject>> listMap =
                    entryentity.stream().filter(dynamicObject -> dynamicObject.getBoolean("isnew"))
                            .collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getString("entityname")));
            for (Map.Entry<String, List<DynamicObject>> listEntry : listMap.entrySet()) {
                Set<Long> dataid =
                        listEntry.getValue().stream().map(dynamicObject -> dynamicObject.getLong("dataid"))
                                .collect(Collectors.toSet());
                // dataid 查询是否是未生效的
                DynamicObject[] objects = getDataStatus(listEntry.getKey(), dataid);
                if (objects == null || objects.length == 0) {
                    continue;
                }
                // Only ids returned by the status query are deleted, so ids in the bill that no
                // longer have datastatus "-3" are dropped from the batch.
                List<Long> longList =
                        Arrays.stream(objects).map(dy -> dy.getLong("id")).collect(Collectors.toList());
                HisBaseBo hisBaseBo = new HisBaseBo();
                hisBaseBo.setEntityNumber(listEntry.getKey());
                hisBaseBo.setBoIdList(longList);
                controller.deleteBo(hisBaseBo);
            }
        }
    }

    /**
     * Returns the records among the given ids that have datastatus "-3"; callers treat an empty
     * result as nothing to delete.
     */
    private static DynamicObject[] getDataStatus(String entityName, Set<Long> set) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        QFilter idFilter = new QFilter("id", "in", set);
        QFilter statusFilter = new QFilter("datastatus", "=", "-3");
        return serviceHelper.query(idFilter, statusFilter);
    }

    /**
     * 给model赋值
     *
     * @param view 表单视图
     */
    public static void setCacheValueToModel(IFormView view, String entityName, long dataId) {
        // Prefers the group config that setCacheValueToList stored in the parent view's page
        // cache, falling back to a fresh getTabList lookup.
        String params = view.getParentView().getPageCache().get("infoConfigParams");
        Map<String, Object> tabList = null;
        if (HRStringUtils.isNotEmpty(params)) {
            tabList = SerializationUtils.fromJsonString(params, Map.class);
        } else {
            tabList = getTabList(view);
        }
        IPageCache pageCache = PageCacheUtils.getReformHomePageCache(view);
        String entrycache = pageCache.get(tabList.get("groupname")  + "-" + "entrycache");
        List<HashMap<String, Object>> collection = new ArrayList<>();
        if (HRStringUtils.isNotEmpty(entrycache)) {
            collection = SerializationUtils.fromJsonString(entrycache, List.class);
            DataEntityPropertyCollection properties = view.getModel().getDataEntityType().getProperties();
            for (IDataEntityProperty property : properties) {
                // Entries must match the record id (compared by equals against the boxed long),
                // the property name and the entity, and must not be flagged deleted; several
                // matches are applied in list order, so the last one wins.
                List<Map> matches = collection.stream().filter(
                                arg -> arg.get("dataid").equals(dataId) &&
                                        arg.get("fieldname").equals(property.getName())
                                        && arg.get("entityName").equals(entityName) && !Boolean.TRUE.equals(arg.get("isdel")))
                        .collect(Collectors.toList());
                for (Map object : matches) {
                    Object newvalue = object.get("newvalue");
                    // Unlike the list version, a null new value actively clears the field here.
                    if(newvalue == null) {
                        // 新值为空时清空字段
                        view.getModel().setValue(property.getName(), null);
                        continue;
                    }
                    // Date values are cached as a millisecond count and rebuilt with new Date; an
                    // empty string leaves the field as it is.
                    if(property.getPropertyType().equals(Date.class)) {
                        if(HRStringUtils.isEmpty(String.valueOf(newvalue))) {
                            continue;
                        }
                        view.getModel().setValue(property.getName(), new Date(Long.parseLong(String.valueOf(newvalue))));
                    } else if(property instanceof BasedataProp) {
                        if(HRStringUtils.isEmpty(String.valueOf(newvalue))) {
                            continue;
                        }
                        String baseEntityId = ((BasedataProp) property).getComplexType().getName();
                        HRBaseServiceHelper helper = new HRBaseServiceHelper(baseEntityId);
                        boolean isExist = helper.isExists(newvalue);
                        DynamicProperty idProperty = view.getModel().getDataEntityType().getProperty(property.getName() + "_id");
                        if(isExist) {
                            view.getModel().setValue(property.getName(), newvalue);
                            idProperty.setValue(view.getModel().getDataEntity(), newvalue);
                        } else {
                            view.getModel().setValue(property.getName(), null);
                            idProperty.setValue(view.getModel().getDataEntity(), null);
                        }
                    } else if (property instanceof DynamicCollectionProperty && HRStringUtils.isNotEmpty(String.valueOf(newvalue))) {
                        // Multi-value fields are cached as ids joined by ";", e.g. "3;7" becomes
                        // the Object array [3L, 7L]; any non-numeric part throws
                        // NumberFormatException.
                        String [] split = newvalue.toString().split(";");
                        List<Long> idSet = Arrays.stream(split).map(arg -> Long.parseLong(arg)).collect(Collectors.toList());
                        Object[] objects = idSet.stream().toArray();
                        view.getModel().setValue(property.getName(), objects);
                    } else if(property instanceof MuliLangTextProp) {
                        if(StringUtils.isEmpty(String.valueOf(newvalue))) {
                            view.getModel().setValue(property.getName(), null);
                        } else {
                            // Multi-language text is wrapped in a LocaleString built from the
                            // plain string; an empty string clears it instead.
                            view.getModel().setValue(property.getName(), new LocaleString(String.valueOf(newvalue)));
                        }
                    } else {
                        view.getModel().setValue(property.getName(), newvalue);
                    }
                }
            }
        }
    }


    /**
     * 获取当前信息组配置
     *
     * @param view 表单视图
     * @return 配置map
     */

    public static Map<String, Object> getTabList(IFormView view) {
        Map<String, Object> hashMap = new HashMap<>();
        // The file-view config id comes from the home page's "fileview" field; with no file view
        // there is no config and an empty map is returned.
        DynamicObject fileview = PageCacheUtils.getHomePage(view).getModel().getDataEntity()
                .getDynamicObject("fileview");
        if (fileview == null) {
            return new HashMap<>();
        }
        Object pkValue = fileview.getPkValue();
        hashMap.put("configId", pkValue);
        hashMap.put("employeeself", "1");
        // Fetches the whole file-view config through the hr/hspm business service; only its
        // "data.mainentry" list is used here.
        Object invokeBizService = HRMServiceHelper.invokeBizService("hr", "hspm",
                "IFileViewConfigService", "getFileViewById", new Object[]{hashMap});
        HashMap<String, Object> data = (HashMap<String, Object>) ((HashMap<String, Object>) invokeBizService).get("data");
        if (data == null || data.size() == 0) {
            return new HashMap<>();
        }
        List<Map<String, Object>> mainentryList = (List<Map<String, Object>>) data.get("mainentry");
        String conditionField;
        String billFormId = null;
        // Picks the form id that main entries store as "pagenumber": the entity type id for mobile
        // lists, the entity id for mobile views, and for PC pages the entity id or, for list
        // views, the bill form id.
        if (view instanceof MobileListView) {
            conditionField = "pagenumber";
            billFormId = ((MobileListView) view).getEntityTypeId();
        } else if (view instanceof IMobileView) {
            conditionField = "pagenumber";
            billFormId = ((MobileBillView) view).getEntityId();
        } else {
            conditionField = "pagenumber";
            billFormId = view.getEntityId();
            // 如果是移动列表，返回list的entityId；如果是移动单据页面，直接返回view.getEntityId()；如果是pc页面，因为pc基础页面工作台和工作记录都是list插件，所以两者的view.getEntityId()都是工作记
            // 录表的，但是我们取的是工作台的，所以此处取billFormId，不然infoGroupConfig永遠是空，取值取不到
            if(view instanceof IListView) {
                billFormId  = ((IListView)view).getBillFormId();
            }
        }
        String finalBillFormId = billFormId;
        Optional<Map<String, Object>> first = mainentryList.stream()
                .filter(ag -> ag.get(conditionField).equals(finalBillFormId)).findFirst();
        // This form has no main entry of its own and reuses the config of "hspm_pereduexp_pref".
        if (billFormId.equals("hspm_pereduexpcert_pref")) {
            first = mainentryList.stream().filter(ag -> ag.get(conditionField).equals("hspm_pereduexp_pref")).findFirst();
        }
        if (!first.isPresent()) {
            return new HashMap<>();
        }
        // Returns the matching main-entry map itself; callers read "groupname" and "targetkey"
        // from it, and an empty map means no entry matched.
        return first.get();
    }

    /**
     * 给列表赋值
     *
     * @param e      数据打包前事件
     * @param formId 当前表单视图id
     * @param view   formView
     */
    public static void setCacheValueToList(BeforePackageDataEvent e, String formId, IFormView view) {
        // 设计器打开屏蔽此逻辑，否则详情页面不能保存字段
        if ("ide_formdesigner".equals(formId)) {
            return;
        }
        // Rows about to be sent to the list; changed values are written straight into these rows,
        // not into the model.
        DynamicObjectCollection pageData = e.getPageData();

        // 获取当前分录数据的信息组
        Map<String, Object> tabList = getTabList(view);
        // 放入缓存，提供前端js获取信息组是否必填
        view.getPageCache().put("infoConfigParams", SerializationUtils.toJsonString(tabList));
        IPageCache pageCache = PageCacheUtils.getReformHomePageCache(view);
        String entrycache = pageCache.get(tabList.get("groupname") + "-" + "entrycache");
        List<HashMap<String, Object>> collection = new ArrayList<>();
        if (HRStringUtils.isNotEmpty(entrycache)) {
            collection = SerializationUtils.fromJsonString(entrycache, List.class);
            Long personId =
                    HRJSONUtils.getLongValOfCustomParam(PageCacheUtils.getReformHomePageCache(view).get("personId"));
            // The abandon button stays visible only when some cached entry has status true and no
            // auditing entry exists for the person.
            Optional<HashMap<String, Object>> first =
                    collection.stream().filter(map -> Boolean.TRUE.equals(map.get("status"))).findFirst();
            if (!first.isPresent() || CommonUtil.existAuditingEntry(personId)) {
                // 不存在已被驳回的数据 或者 有变更申请在审核中 设置放弃变更按钮不可见
                view.setVisible(Boolean.FALSE, "abandonhspm");
            }
            DataEntityPropertyCollection properties = pageData.getDynamicObjectType().getProperties();
            for (DynamicObject row : pageData) {
                for (IDataEntityProperty property : properties) {
                    // Rows are matched by primary key and field name only; unlike
                    // setCacheValueToModel, the entity name is not compared and null new values
                    // are skipped rather than clearing the cell.
                    List<Map> matches = collection.stream().filter(
                                    arg -> arg.get("dataid").equals(row.getPkValue()) &&
                                            arg.get("fieldname").equals(property.getName()) && !Boolean.TRUE.equals(arg.get("isdel")))
                            .collect(Collectors.toList());
                    for (Map object : matches) {
                        Object newvalue = object.get("newvalue");
                        if (newvalue == null) {
                            continue;
                        } else if (property.getPropertyType().equals(Date.class)) {
                            if(HRStringUtils.isEmpty(String.valueOf(newvalue))) {
                                continue;
                            }
                            row.set(property.getName(), new Date(Long.parseLong(String.valueOf(newvalue))));
                        } else if(property instanceof BasedataProp) {
                            if(HRStringUtils.isEmpty(String.valueOf(newvalue))) {
                                continue;
                            }
                            String baseEntityId = ((BasedataProp) property).getComplexType().getName();
                            HRBaseServiceHelper helper = new HRBaseServiceHelper(baseEntityId);
                            boolean exists = helper.isExists(newvalue);
                            if (exists) {
                                List<String> fields = ((BasedataProp) property).getComplexType().getProperties().stream().map(arg -> arg.getName()).collect(Collectors.toList());
                                String fieldStr = String.join(",", fields);
                                DynamicObject loadSingle = helper.queryOne(fieldStr, Long.parseLong(String.valueOf(newvalue)));
                                row.set(property.getName(), loadSingle);
                                row.set(property.getName() + "_Id", newvalue);
                            } else {
                                row.set(property.getName(), null);
                            }
                        } else if (property instanceof DynamicCollectionProperty
                                && HRStringUtils.isNotEmpty(String.valueOf(newvalue))) {
                            // Same ";" separated id format as the model path, e.g. "3;7" becomes
                            // [3L, 7L].
                            String[] split = newvalue.toString().split(";");
                            List<Long> idSet =
                                    Arrays.stream(split).map(arg -> Long.parseLong(arg)).collect(Collectors.toList());
                            Object[] objects = idSet.stream().toArray();
                            row.set(property.getName(), objects);
                        } else {
                            row.set(property.getName(), newvalue);
                        }
                    }
                }
            }
        } else {
            // 无变更缓存数据，设置放弃变更按钮不可见
            view.setVisible(Boolean.FALSE, "abandonhspm");
        }

    }

}
