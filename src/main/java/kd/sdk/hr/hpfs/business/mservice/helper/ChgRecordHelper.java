/*
 * Records each personnel change as per-entity results, saves them as an hpfs_chgrecord with one
 * entry row per changed entity row, and derives hpfs_personflow rows from that record. Callers
 * first fill a PerChgBizInfoNew's entity record map through updIdsRecord, addChgIdRecord or
 * unChgIdRecord. After the versioned save, doWriteBackVidAfterSuccess attaches the new version ids
 * to those entries. addFileChgRecord then saves the change record and stores its id on the same
 * PerChgBizInfoNew, which generatePersonFlow reads, so the two must run in that order. Person
 * flows get employee, organization and in/out exception data from remote hrpi and haos services
 * before they are saved; the remaining methods look up existing records or supply history and new
 * data objects for an entity.
 */
package kd.sdk.hr.hpfs.business.mservice.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.ThreeTuple;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.HRBizLoggingUtil;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.common.enums.FlowTypeEnum;
import kd.sdk.hr.common.utils.HRSubLogTypeEnum;
import kd.sdk.hr.common.utils.LogUtil;
import kd.sdk.hr.hpfs.business.config.repository.PerFlowRepository;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgFlowTypeEnum;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;
import kd.sdk.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;
import kd.sdk.hr.hpfs.business.personflow.ICustomPersonFlowService;
import kd.sdk.hr.hpfs.common.constants.ChgConstants;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

/**
 * 生成变动记录
 */
public class ChgRecordHelper {

    private static final Log LOG = LogFactory.getLog(ChgRecordHelper.class);

    /**
     * Parameter keys that generatePersonFlow(Map) requires to be non-empty; the set is made
     * unmodifiable so the list checked by checkParams cannot change after class load.
     */
    private static final Set<String> MUST_INPUT_SET;

    private static final ThreadPool THREAD_POOL = ThreadPools.newCachedThreadPool("PerFlowService", 5,
            1000);

    static {
        Set<String> set = Sets.newHashSet();
        set.add("flowTime");
        set.add("chgAction");
        set.add("chgCategory");
        set.add("chgRecord");
        MUST_INPUT_SET = Collections.unmodifiableSet(set);
    }

    /**
     * 数据修改时，生成变动数据封装
     */
    public static void updIdsRecord(String entityNumber, DynamicObject source, DynamicObject newHis, PerChgBizInfoNew perChgInfoNew, String chgModel) {
        // vidBefore falls back to the source id when the entity type has no sourcevid property, so
        // entities without versions still get a before-version; for example, a source with id 42
        // and no sourcevid gives 42 for both.
        long idBefore = source.getLong("id");
        Long vidBefore = source.getDataEntityType().getProperties().get("sourcevid") != null ? source.getLong("sourcevid") : idBefore;
        Long idNew = newHis.getLong("id");
        // The source id is passed in both the first and third positions, with the new history id
        // fourth; the flow type is fixed to FLOW_UNRELATED, and the overload below lets the caller
        // choose it.
        perChgInfoNew.setEntityRecord(entityNumber, ChgRecordEntryDto.formatRecord(idBefore, vidBefore, idBefore, idNew, chgModel, ChgFlowTypeEnum.FLOW_UNRELATED.getFlowType(), newHis));
    }

    /**
     * Same as the overload above, except that the caller supplies the flow type stored on the
     * entry.
     */
    public static void updIdsRecord(String entityNumber, DynamicObject source, DynamicObject newHis, PerChgBizInfoNew perChgInfoNew, String chgModel, String flowType) {
        long idBefore = source.getLong("id");
        Long vidBefore = source.getDataEntityType().getProperties().get("sourcevid") != null ? source.getLong("sourcevid") : idBefore;
        Long idNew = newHis.getLong("id");
        perChgInfoNew.setEntityRecord(entityNumber, ChgRecordEntryDto.formatRecord(idBefore, vidBefore, idBefore, idNew, chgModel, flowType, newHis));
    }

    /**
     * 新增时，生成变动数据封装
     */
    public static void addChgIdRecord(String entityNum, PerChgBizInfoNew perChgBizInfoNew,
                                      Long idAfter, String flowType, DynamicObject dataDy) {
        // formatNewRecord is used because an added row has no before id or before version; only
        // the generated id, the flow type and the data object are recorded.
        perChgBizInfoNew.setEntityRecord(entityNum, ChgRecordEntryDto.formatNewRecord(idAfter, flowType, dataDy));
    }

    /**
     * 不变更时数据封装
     */
    public static void unChgIdRecord(PerChgBizInfoNew perChgBizInfoNew, DynamicObject dataDy, String entityNum) {
        // A null data object records nothing at all for this entity.
        if (dataDy != null) {
            long boid = dataDy.getLong("boid");
            Long vidBefore = dataDy.getLong("sourcevid");
            // The row's boid fills both id positions and no new id is given, which marks the row
            // UNCHANGED; its current sourcevid serves as the before version.
            perChgBizInfoNew.setEntityRecord(entityNum, ChgRecordEntryDto.formatRecord(boid, vidBefore, boid, null, ChgModeEnum.UNCHANGED.getChgMode(), ChgFlowTypeEnum.FLOW_UNRELATED.getFlowType(), dataDy));
        }
    }

    /**
     * Reads the event id through the action's change category and returns 0 when the action has no
     * category, so callers must treat 0 as absent; the action object itself must already be set on
     * perChgInfoNew.
     */
    public static long getChgEventId(PerChgBizInfoNew perChgInfoNew) {
        DynamicObject chgActionDy = perChgInfoNew.getChgActionDy();
        DynamicObject chgcategory = chgActionDy.getDynamicObject("chgcategory");
        return chgcategory != null ? chgcategory.getLong("chgevent.id") : 0L;
    }

    /**
     * Walks from a change action to its category's actiontype, returning null if either the action
     * or its category is missing.
     */
    public static DynamicObject getHbssActionType(DynamicObject chgActionDy) {
        if(chgActionDy == null){
            return null;
        }
        DynamicObject category = chgActionDy.getDynamicObject("chgcategory");
        if(category != null){
            return category.getDynamicObject("actiontype");
        }
        return null;
    }

    /**
     * 根据保存结果，将生成的版本id回写到变动记录封装内
     *
     * @param perChgBizInfoNew 业务层封装实体对象
     */
    public static void doWriteBackVidAfterSuccess(PerChgBizInfoNew perChgBizInfoNew, Map<String, Object> res) {
        LOG.info("==begin doWriteBackVidAfterSuccess==");
        try {
            List<Map<String, Object>> successDataList = new ArrayList<>(10);
            // Expected shape: res.data is a list whose first element's data map holds
            // versionChangeRespDataList; when res has no data key, nothing is written back.
            List<Map<String, Object>> data = (List<Map<String, Object>>) res.get("data");
            if (data != null) {
                // Only the first list element is read; an empty list, a missing map or a wrong
                // type throws here and is converted in the catch below.
                Map<String, Object> dataMap = (Map<String, Object>) data.get(0).get("data");
                successDataList = (List<Map<String, Object>>) dataMap.get("versionChangeRespDataList");
                writeBackVidAfterSuccess(successDataList, perChgBizInfoNew);
            }
        } catch (Exception e) {
            // Any parsing failure, including a null res, is logged with the serialized response
            // and rethrown as a KDException, so the caller's flow stops instead of going on
            // without version ids.
            String errorInfo = String.format(Locale.ROOT,
                    "CHG_HPFS_ERROR saveBatchData.parseVersionChangeRespDataList res error format res : %s",
                    res == null ? null : SerializationUtils.toJsonString(res));
            LOG.error(errorInfo, e);
            throw new KDException(e, new ErrorCode("parseVersionChangeRespDataList", errorInfo));
        }
    }

    /**
     * Builds a map per entity from boid to the version id to write back, then sets vidAfter on
     * every recorded row whose before or after id matches that boid.
     */
    private static void writeBackVidAfterSuccess(List<Map<String, Object>> dataRes, PerChgBizInfoNew perChgBizInfoNew) {
        Map<String, Map<Long, Long>> idMaps = new HashMap<>(16);
        dataRes.forEach(row -> {
            String entityNumber = (String) row.get("entitynumber");
            DynamicObject[] dyns = (DynamicObject[]) row.get("newDynamicObjects");
            // Rows whose boid equals their id are the business object itself and are skipped; any
            // other row maps its boid to its own id.
            for (DynamicObject dyn : dyns) {
                if (dyn.getLong("boid") == dyn.getLong("id")) {
                    continue;
                }
                idMaps.computeIfAbsent(entityNumber, mapNew -> new HashMap<>(1))
                        .put(dyn.getLong("boid"),
                                dyn.getLong("id"));
            }
            // When the response holds exactly one object, its sourcevid replaces what the loop
            // stored. Example: boid 100, id 200, sourcevid 150 first stores 100→200, then 100→150;
            // with boid 100 and id 100, only 100→150 is stored. With two or more objects, the ids
            // from the loop remain.
            if (dyns.length == 1) {
                idMaps.computeIfAbsent(entityNumber, mapNew -> new HashMap<>(1))
                        .put(dyns[0].getLong("boid"),
                                dyns[0].getLong("sourcevid"));
            }
        });

        idMaps.forEach((entityName, idMap) -> idMap.forEach((boid, vid) -> {
            List<ChgRecordEntryDto> list = perChgBizInfoNew.getEntityRecord().get(entityName);
            // An entity that was saved but has no recorded entries gets a new entry holding only
            // the boid and the version, with empty mode and flow type, so it still appears in the
            // change record.
            if (CollectionUtils.isEmpty(list)) {
                perChgBizInfoNew.setEntityRecord(entityName, ChgRecordEntryDto.formatRecord(null, null, boid, vid, "", ""));
                return;
            }
            // Matching on both idAfter and idBefore reaches rows recorded under either their new
            // id or their source id; every matching row gets the same version.
            list.stream().filter(row -> boid.equals(row.getIdAfter()) || boid.equals(row.getIdBefore()))
                    .forEach(row -> row.setVidAfter(vid));
        }));
    }

    /**
     * 生成变动记录对象
     *
     * @param perChgList 业务层封装实体对象
     */
    public static void addFileChgRecord(List<PerChgBizInfoNew> perChgList){
        LOG.info("==addFileChgRecord begin ==");
        for (PerChgBizInfoNew perChgBizInfoNew : perChgList) {
            // The sub log type comes from the action's category id; it and the parameter map only
            // shape the begin and success log lines.
            HRSubLogTypeEnum subLogType = LogUtil.getLogTypeByChgcategoryId(perChgBizInfoNew.getChgActionDy().getLong("chgcategory.id"));
            LinkedHashMap<String, String> logParamMap = LogUtil.getLogMap(perChgBizInfoNew,subLogType,"filechgrecord");
            LOG.info(HRBizLoggingUtil.genLogOutStr(LogUtil.mainLogType, subLogType, logParamMap) + "descrip:{},","beging");
            HRBaseServiceHelper fileChgRedHelper = new HRBaseServiceHelper("hpfs_chgrecord");
            QFilter billQFilter = new QFilter("bill", "=", perChgBizInfoNew.getBillId());
            QFilter sourceQFilter = new QFilter("billsource", "=", perChgBizInfoNew.getBillSource());
            // An existing record for the same bill and bill source in status 0 or 2 is reused and
            // overwritten; a record already in status 1 does not match, so a new record is built
            // instead.
            QFilter statusFilter = new QFilter("datastatus", "in", Arrays.asList("0", "2"));
            DynamicObject fileChgRedDy = fileChgRedHelper.loadDynamicObject(new QFilter[]{billQFilter, sourceQFilter, statusFilter});
            if (fileChgRedDy == null) {
                fileChgRedDy = fileChgRedHelper.generateEmptyDynamicObject();
            }
            // A freshly generated empty object has no id yet, so one is drawn from the
            // hpfs_chgrecord type before saving; a reused record keeps its id.
            if (fileChgRedDy.get("id") == null || fileChgRedDy.getLong("id") == 0) {
                DynamicObjectType dyType = EntityMetadataCache.getDataEntityType("hpfs_chgrecord");
                long id = HPFSNewChgHelper.getId(dyType);
                fileChgRedDy.set("id", id);
            }
            fileChgRedDy.set("event", perChgBizInfoNew.getEventId());
            fileChgRedDy.set("chgaction", perChgBizInfoNew.getChgActionId());
            // Status 1 is what getRecordByEmployee filters on, and it keeps this record from
            // matching the reuse query of a later call for the same bill.
            fileChgRedDy.set("datastatus", "1");
            fileChgRedDy.set("bill", perChgBizInfoNew.getBillId());
            fileChgRedDy.set("billsource", perChgBizInfoNew.getBillSource());
            fileChgRedDy.set("effecttime", perChgBizInfoNew.getEffectivedate());
            fileChgRedDy.set("evententity", "hrpi_event");
            fileChgRedDy.set("billno", perChgBizInfoNew.getBillNo());
            // The category is copied from the change action, so person flows and
            // getRecordByEmployee's event filter can read it from the record.
            fileChgRedDy.set("chgcategory", perChgBizInfoNew.getChgActionDy().get("chgcategory"));
            DynamicObjectCollection collection = fileChgRedDy.getDynamicObjectCollection("entryentity");
            // Entries are rebuilt from the entity record map, so a reused record loses all of its
            // previous entries.
            formatCollection(perChgBizInfoNew, collection);
            HPFSNewChgHelper.setSysField(fileChgRedDy);
            fileChgRedHelper.saveOne(fileChgRedDy);
            // The saved id is stored back because generatePersonFlow passes it as the chgRecord
            // parameter; without it, that method's parameter check fails.
            perChgBizInfoNew.setChgRecordId(fileChgRedDy.getLong("id"));
            LOG.info(HRBizLoggingUtil.genLogOutStr(LogUtil.mainLogType, subLogType, logParamMap) + "descrip:{},","success");
        }
    }

    /**
     * 生成人员流转对象
     *
     * @param perChgList 业务层封装实体对象
     */
    public static void generatePersonFlow(List<PerChgBizInfoNew> perChgList){
        LOG.info("==generatePersonFlow begin ==");
        for (PerChgBizInfoNew perChgBizInfoNew : perChgList) {
            // Each item has its own try block, so a failure is recorded in that item's errMsg and
            // the remaining items still get their person flows.
            try {
                HRSubLogTypeEnum subLogType = LogUtil.getLogTypeByChgcategoryId(perChgBizInfoNew.getChgActionDy().getLong("chgcategory.id"));
                LinkedHashMap<String, String> logParamMap = LogUtil.getLogMap(perChgBizInfoNew,subLogType,"personflow");
                LOG.info(HRBizLoggingUtil.genLogOutStr(LogUtil.mainLogType, subLogType, logParamMap) + "descrip:{},","beging");
                // 构造generatePersonFlow方法入参
                Map<String, Object> params = new HashMap<>(8);
                params.put("flowTime", perChgBizInfoNew.getEffectivedate());
                params.put("chgAction", perChgBizInfoNew.getChgActionId());

                params.put("chgCategory", perChgBizInfoNew.getChgActionDy().get("chgcategory"));
                params.put("chgRecord", perChgBizInfoNew.getChgRecordId());

                // 调用generatePersonFlow方法生成人员流转
                Tuple<Boolean, String> result = generatePersonFlow(params);
                if (!result.item1) {
                    perChgBizInfoNew.setErrMsg(result.item2);
                }
                LOG.info(HRBizLoggingUtil.genLogOutStr(LogUtil.mainLogType, subLogType, logParamMap) + "descrip:{},","success");
            } catch (Exception e) {
                // 记录异常信息
                String errorInfo = String.format(
                        "==generatePersonFlow CHG_HPFS_ERROR generatePersonFlow chgActionId : %s, chgRecordId: %s",
                        perChgBizInfoNew.getChgActionId(), perChgBizInfoNew.getChgRecordId());
                // A thrown exception sets errMsg to a message naming the action and record ids (a
                // failed check above sets its own message), and the stack trace goes only to the log.
                perChgBizInfoNew.setErrMsg(errorInfo);
                LOG.error(errorInfo, e);
            }
        }
    }

    /**
     * Generate person flow tuple.
     *
     * @param params the params
     * @return the tuple
     */
    public static Tuple<Boolean, String> generatePersonFlow(Map<String, Object> params) {
        LOG.info(MessageFormat.format("PersonFlowServiceImpl.generatePersonFlow param:{0}", params));
        //先校验入参
        Tuple<Boolean, String> checkResult = checkParams(params);
        if (!checkResult.item1) {
            LOG.info(MessageFormat.format("PersonFlowServiceImpl.generatePersonFlow param check fail,error:{0}", checkResult.item2));
            return checkResult;
        }
        // The record is loaded from storage, so flows are built from the saved entries rather than
        // from the in-memory entity record map.
        DynamicObject recordDy = RepositoryUtils.queryById("hpfs_chgrecord", HRJSONUtils.getLongValOfCustomParam(params.get("chgRecord")));
        if (recordDy == null) {
            String errorMsg = "Can not found the chg record";
            LOG.info(MessageFormat.format("PersonFlowServiceImpl.generatePersonFlow param check fail,error:{0}", errorMsg));
            return Tuple.create(Boolean.FALSE, errorMsg);
        }
        final DynamicObjectCollection dyCols = createPersonFlow(params, recordDy);
        // An empty result is not an error: it occurs when the record has no hrpi_depemp entry with
        // a usable flow type, and the method still returns true.
        if (dyCols.size() == 0) {
            LOG.info("PersonFlowServiceImpl.generatePersonFlow dyCols size is zero, please check the flowtype, recordId is {}", recordDy.getString("id"));
        } else {
            // true selects the plain depemp key, because these new objects hold the depemp id
            // directly rather than as a loaded reference.
            completePersonFlow(dyCols.toArray(new DynamicObject[dyCols.size()]), true);
        }
        return Tuple.create(Boolean.TRUE, null);
    }

    /**
     * Maps each given employee id to one change record in status 1 whose category's chgevent is
     * 1070 and that has an hrpi_employee entry with that employee as its before id.
     */
    public static Map<Long, Long> getRecordByEmployee(List<Long> employeeIds){
        HRBaseServiceHelper chgRecordHelper = new HRBaseServiceHelper("hpfs_chgrecord");
        QFilter filter = new QFilter("datastatus", "=", "1").and(new QFilter("entryentity.chgentity", "=", "hrpi_employee")
                .and(new QFilter("entryentity.idbefore", "in", employeeIds)));
        QFilter quitFilter = new QFilter("chgcategory.chgevent","=", ChgConstants.CHG_EVENTID_QUIT);
        DynamicObject[] chgRecord = chgRecordHelper.query("id,entryentity,entryentity.chgentity,entryentity.idbefore,chgcategory.chgevent",
                new QFilter[]{filter,quitFilter}, "effecttime desc");
        Map<Long,Long> map = new HashMap<>();
        for (DynamicObject dy : chgRecord) {
            DynamicObjectCollection entry = dy.getDynamicObjectCollection("entryentity");
            // The entry filter is repeated in memory because the query returns whole records,
            // whose other entries may belong to other entities or employees.
            entry.stream().filter(item -> "hrpi_employee".equals(item.getString("chgentity.number"))
                    && employeeIds.contains(item.getLong("idbefore")))
                    .forEach(item -> {
                        Long employeeId = item.getLong("idbefore");
                        if (!map.containsKey(employeeId)){
                            map.put(employeeId,dy.getLong("id"));
                        }
                    });
        }
        return map;
    }

    /**
     * Builds one unsaved person flow per hrpi_depemp entry whose flow type is non-empty and not
     * "0"; all flows share time, action, category, record, bill and bill source, and differ only
     * in depemp and flow type.
     */
    private static DynamicObjectCollection createPersonFlow(Map<String, Object> params, DynamicObject recordDy) {
        DynamicObjectCollection entry = recordDy.getDynamicObjectCollection("entryentity");
        Object flowTime = params.get("flowTime");
        Object chgAction = params.get("chgAction");
        Object chgCategory = params.get("chgCategory");
        Object chgRecord = params.get("chgRecord");
        DynamicObjectCollection personFlowCols = new DynamicObjectCollection();
        entry.stream().filter(item -> "hrpi_depemp".equals(item.getString("chgentity.number"))
                // 除去流转类型为空或者为"0"的
                && !StringUtils.isEmpty(item.getString("flowtype"))
                && !ChgFlowTypeEnum.FLOW_UNRELATED.getFlowType().equals(item.getString("flowtype")))
                .forEach(item -> {
                    DynamicObject dy = PerFlowRepository.generate();
                    dy.set("id", ORM.create().genLongId("hpfs_personflow"));
                    // The creator is the user of the current request, and each flow gets its own
                    // generated hpfs_personflow id.
                    dy.set("creator", RequestContext.get().getCurrUserId());
                    dy.set("flowtime", flowTime);
                    dy.set("chgaction", chgAction);
                    dy.set("chgcategory", chgCategory);
                    dy.set("chgrecord", chgRecord);
                    dy.set("depemp", getDepEmp(item));
                    dy.set("billsource", recordDy.get("billsource"));
                    dy.set("bill", recordDy.get("bill"));
                    dy.set("flowtype", item.get("flowtype"));
                    personFlowCols.add(dy);
                });
        // The custom plugin hook runs only when flows exist; it receives the unsaved flows, the
        // record and the original parameters, so it can set extra fields before completion.
        if (personFlowCols.size() > 0) {
            //自定义插件扩展
            HRPluginProxy<ICustomPersonFlowService> hrPluginProxy = HRPlugInProxyFactory.create(null,
                    ICustomPersonFlowService.class, "kd.sdk.hr.hpfs.business.personflow.ICustomPersonFlowService",
                    null);
            hrPluginProxy.callReplace(plugin -> {
                plugin.setCustomField(personFlowCols, recordDy, params);
                return null;
            });
        }
        return personFlowCols;
    }

    /**
     * Returns (false, reason) at the first failed check and (true, null) otherwise; when several
     * keys are missing, the set's iteration order decides which one is reported.
     */
    private static Tuple<Boolean, String> checkParams(final Map<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return Tuple.create(Boolean.FALSE, "The parameter is empty");
        }
        for (final String field: MUST_INPUT_SET) {
            if (ObjectUtils.isEmpty(params.get(field))) {
                return Tuple.create(Boolean.FALSE, MessageFormat.format("Can not found the parameter {0}", field));
            }
        }
        // 先判断是否已存在该变动记录对应的人员流转
        final Long recordId = HRJSONUtils.getLongValOfCustomParam(params.get("chgRecord"));
        // Any stored person flow that points at this record counts as a duplicate, so generation
        // happens at most once per change record.
        final DynamicObject[] dys = PerFlowRepository.query("id", new QFilter[] {
            new QFilter("chgrecord", "=", recordId)});
        if (dys != null && dys.length > 0) {
            return Tuple.create(Boolean.FALSE, MessageFormat.format("Already exists the chgRecord:{0}", recordId));
        }
        return Tuple.create(Boolean.TRUE, null);
    }

    /**
     * Fills derived fields on the new flows and then saves them. Data is gathered in order: flow
     * counts, then depemp-to-employee details, then employee-to-enterprise attachments. Any
     * exception marks every flow with completionresult 1, but the flows are still saved, possibly
     * with some fields already filled; success marks them 0.
     */
    private static void completePersonFlow(DynamicObject[] dyCols, boolean isInit) {
        try {
            LOG.info("==begin completePersonFlow==");
            final String depEmpKey = getDepEmpIdKey(isInit);
            // Returns this batch's depemp ids together with per-depemp in and out counts, which
            // already include stored flows and this batch's IN flows.
            final ThreeTuple<List<Long>, Map<Long, Integer>, Map<Long, Integer>> countFlowRecord = countFlowRecord(dyCols,
                    depEmpKey);
            final List<DynamicObject> empList = (List<DynamicObject>)HRMServiceHelper.invokeHRMPService("hrpi",
                    "IHRPIDepempService", "listDataEmpOrgrelDys", new Object[] { countFlowRecord.item1 });
            final Map<Long, DynamicObject> empMap = Maps.newHashMapWithExpectedSize(empList.size());
            final List<Long> employeeList = Lists.newArrayListWithExpectedSize(dyCols.length);
            // Infos are keyed by depemp id for the lookup per flow below, and employee ids are
            // collected alongside so that enterprise relations are fetched in one call.
            empList.forEach(item -> {
                empMap.put(HRJSONUtils.getLongValOfCustomParam(item.get("depemp.id")), item);
                employeeList.add(item.getLong("employee.id"));
            });
            final List<Map<String, Object>> empentrelList = (List<Map<String, Object>>)HRMServiceHelper.invokeHRMPService(
                    "hrpi", "IHRPIEmployeeService", "listBatchPropEmployeeAttachs",
                    new Object[] { employeeList, "employee,enterprise", "hrpi_empentrel" });
            final Map<Long, Map<String, Object>> empentrelMap = Maps.newHashMapWithExpectedSize(empentrelList.size());
            empentrelList
                    .forEach(item -> empentrelMap.put(HRJSONUtils.getLongValOfCustomParam(item.get("employee")), item));
            for (final DynamicObject dy : dyCols) {
                // Year, quarter, month and week are all derived from the same flowtime through
                // HRDateTimeUtils.
                final Date flowTime = dy.getDate("flowtime");
                dy.set("flowyear", HRDateTimeUtils.getYear(flowTime));
                dy.set("flowquarter", HRDateTimeUtils.getQuarter(flowTime));
                dy.set("flowmonth", HRDateTimeUtils.getMonth(flowTime));
                dy.set("flowweek", HRDateTimeUtils.getWeek(flowTime));

                final Long depEmpId = dy.getLong(depEmpKey);
                // A depemp the service did not return leaves the person and enterprise fields
                // unset, but the flow still gets an exception status.
                final DynamicObject empInfo = empMap.get(depEmpId);
                setPersonInfo(empInfo, dy);
                final Map<String, Object> empentrelInfo = empInfo == null ? null
                        : empentrelMap.get(empInfo.get("employee.id"));
                if (empentrelInfo != null) {
                    dy.set("enterprise", empentrelInfo.get("enterprise"));
                }
                // Called in array order, so OUT flows for the same depemp within one batch are
                // counted cumulatively; see setExceptionStatus.
                setExceptionStatus(countFlowRecord.item2, countFlowRecord.item3, dy, depEmpKey);
                dy.set("completionresult", "0");
            }
        } catch (final Exception exception) {
            LOG.error("PersonFlowServiceImpl.completePersonFlow fail", exception);
            for (final DynamicObject dy : dyCols) {
                dy.set("completionresult", "1");
            }
        }
        final DynamicObjectCollection saveCol = new DynamicObjectCollection();
        saveCol.addAll(Arrays.asList(dyCols));
        PerFlowRepository.save(saveCol);
    }

    /**
     * Marks an OUT flow abnormal ("1") when, after counting it, its depemp has no IN or fewer INs
     * than OUTs; other flow types stay "0". Example: history gives depemp 7 one IN and no OUT. The
     * first OUT in the batch makes outs 1, and 1 is not below 1, so it gets "0"; a second OUT for
     * depemp 7 makes outs 2, so it gets "1".
     */
    private static void setExceptionStatus(Map<Long, Integer> flowInCountMap, Map<Long, Integer> flowOutCountMap,
            DynamicObject dy, String depEmpKey) {
        final String type = dy.getString("flowtype");
        final Long depEmpId = dy.getLong(depEmpKey);
        String exceptionStatus = "0";
        if (FlowTypeEnum.OUT.getValue().equals(type)) {
            addCount(flowOutCountMap, depEmpId);
            final Integer inCount = flowInCountMap.get(depEmpId);
            final Integer outCount = flowOutCountMap.get(depEmpId);
            if (inCount == null || inCount < outCount) {
                exceptionStatus = "1";
            }
        }
        dy.set("exceptionstatus", exceptionStatus);
    }

    /**
     * Stored flows are queried before this batch is saved, so the counts start from history only;
     * this batch's IN flows are all added here at once, while its OUT flows are added one at a
     * time in setExceptionStatus.
     */
    private static ThreeTuple<List<Long>, Map<Long, Integer>, Map<Long, Integer>> countFlowRecord(
            DynamicObject[] dyCols, String depEmpKey) {
        final List<Long> depEmpIds = Lists.newArrayListWithExpectedSize(dyCols.length);
        final Map<Long, Integer> flowInCountMap = new HashMap<>(16);
        final Map<Long, Integer> flowOutCountMap = new HashMap<>(16);
        Arrays.stream(dyCols).forEach(item -> depEmpIds.add(item.getLong(depEmpKey)));

        final DynamicObject[] dys = PerFlowRepository.query("id,flowtype,depemp", new QFilter[] {
                new QFilter("depemp", "in", depEmpIds) });
        for (final DynamicObject dy : dys) {
            // Stored rows carry depemp as a loaded reference, hence depemp.id instead of the
            // batch's key.
            handleFlowCount(flowInCountMap, flowOutCountMap, dy, "depemp.id");
        }
        for (final DynamicObject dy : dyCols) {
            if (FlowTypeEnum.IN.getValue().equals(dy.getString("flowtype"))) {
                addCount(flowInCountMap, dy.getLong(depEmpKey));
            }
        }
        return new ThreeTuple<>(depEmpIds, flowInCountMap, flowOutCountMap);
    }

    /**
     * Increments the depemp's count in place, starting at 1 when it is absent.
     */
    private static void addCount(Map<Long, Integer> flowCountMap, Long depEmpId) {
        Integer count = flowCountMap.get(depEmpId);
        if (count == null) {
            flowCountMap.put(depEmpId, 1);
        } else {
            count = count + 1;
            flowCountMap.put(depEmpId, count);
        }
    }

    /**
     * Any flow type other than IN, including an empty one, is counted as an out.
     */
    private static void handleFlowCount(Map<Long, Integer> flowInCountMap, Map<Long, Integer> flowOutCountMap,
            DynamicObject dy, String depEmpKey) {
        final String type = dy.getString("flowtype");
        final Long depEmpId = dy.getLong(depEmpKey);
        if (FlowTypeEnum.IN.getValue().equals(type)) {
            addCount(flowInCountMap, depEmpId);
        } else {
            addCount(flowOutCountMap, depEmpId);
        }
    }

    /**
     * For added rows the depemp is the new id; for every other change mode it is the id before the
     * change.
     */
    private static Long getDepEmp(DynamicObject dy) {
        if (ChgModeEnum.ADD_NEW.getChgMode().equals(dy.getString("chgmode"))) {
            return dy.getLong("idafter");
        } else {
            return dy.getLong("idbefore");
        }
    }

    /**
     * true is for objects built in memory, where depemp holds a raw id; false is for loaded
     * objects, where the id is read through the reference.
     */
    private static String getDepEmpIdKey(boolean isInit) {
        if (isInit) {
            return "depemp";
        } else {
            return "depemp.id";
        }
    }

    /**
     * A null info leaves every person, employee and organization field untouched.
     */
    private static void setPersonInfo(DynamicObject empInfo, DynamicObject dy) {
        if (empInfo == null) {
            return;
        }
        dy.set("person", empInfo.get("person.id"));
        dy.set("personname", empInfo.get("person.name"));
        dy.set("personnumber", empInfo.get("person.number"));
        dy.set("employee", empInfo.get("employee.id"));
        dy.set("cmpemp", empInfo.get("cmpemp.id"));
        dy.set("managescope", empInfo.get("cmpemp.managingscope.id"));
        dy.set("laborreltype", empInfo.get("employee.laborreltype.id"));
        setAdminOrgInfo(HRJSONUtils.getLongValOfCustomParam(empInfo.get("adminorg.id")), dy);
    }

    /**
     * Queries the admin org structure as of the flow time, one org per call. The result is keyed
     * by the org id as a string, and the history id, structure version and long number are set
     * only when that key is present. Any failure here reaches completePersonFlow's catch.
     */
    private static void setAdminOrgInfo(Long adminOrgId, DynamicObject dy) {
        dy.set("adminorg", adminOrgId);
        List<Long> ids = new ArrayList<>();
        ids.add(adminOrgId);
        Map<String, Map<String, Object>> result = (Map<String, Map<String, Object>>) HRMServiceHelper.invokeHRMPService("haos",
                "IHAOSBatchAdminOrgStructQueryService",
                "adminOrgStructQuery",
                new Object[]{ids, dy.getDate("flowtime"), true});
        Map<String, Object> infoMap = result.get(String.valueOf(adminOrgId));
        if (infoMap != null) {
            dy.set("adminorghis", infoMap.get("id"));
            dy.set("orglonghisid", infoMap.get("adminorgstructvid"));
            dy.set("orglongnumber", infoMap.get("longnumber"));
        }
    }

    /**
     * 组装流转记录中对应实体的变动结果
     *
     * @param bizInfo    流转信息
     * @param collection 待赋值对应实体的子表集合
     */
    private static void formatCollection(PerChgBizInfoNew bizInfo, DynamicObjectCollection collection) {
        // Clearing first makes the entries mirror the current entity record map exactly: one entry
        // per ChgRecordEntryDto, grouped by entity in the map's iteration order.
        collection.clear();
        Map<String, List<ChgRecordEntryDto>> idsRecord = bizInfo.getEntityRecord();
        idsRecord.forEach((entityName, ids) -> ids.forEach(row -> {
            DynamicObject dynNew = collection.addNew();
            ChgRecordEntryDto.recordEntrySetValue(dynNew, entityName, row);
        }));
    }

    /**
     * Removes an entity's recorded entries, then drops from the personParams data list every map
     * that holds a collection of that entity type. Missing or empty params or data end the method
     * after the first step, and a data value that is not a list is left alone.
     */
    public static void deleteEntityRecord(PerChgBizInfoNew perChgBizInfoNew, String entityNum) {
        perChgBizInfoNew.getEntityRecord().remove(entityNum);
        Map<String, Object> personParams = perChgBizInfoNew.getPersonParams();
        if (personParams == null || personParams.size() == 0) {
            return;
        }
        Object data = personParams.get("data");
        if (HRObjectUtils.isEmpty(data)) {
            return;
        }
        if (data instanceof List) {
            for (Iterator<Map> iterator = ((List<Map>) data).iterator(); iterator.hasNext(); ) {
                Map<String, DynamicObjectCollection> map = iterator.next();
                final Collection<DynamicObjectCollection> values = map.values();
                if (HRCollUtil.isNotEmpty(values)) {
                    values.forEach(value -> {
                        if (entityNum.equals(value.getDynamicObjectType().getName())) {
                            iterator.remove();
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns the data object of a MODIFY entry whose boid equals dbDy's non-zero boid, so one row
     * edited twice in a change reuses one history object; otherwise returns a copy of dbDy with a
     * new id.
     */
    public static DynamicObject getHisDyByBoId(PerChgBizInfoNew perChgBizInfoNew, DynamicObject dbDy, String entityNum) {
        if (perChgBizInfoNew == null) {
            return createHisDyByCurDy(dbDy, entityNum);
        }
        List<ChgRecordEntryDto> chgRecordEntryList = perChgBizInfoNew.getEntityRecord().get(entityNum);
        if (HRCollUtil.isEmpty(chgRecordEntryList)) {
            return createHisDyByCurDy(dbDy, entityNum);
        } else {
            for (ChgRecordEntryDto chgRecordEntryDto : chgRecordEntryList) {
                if (chgRecordEntryDto == null || !ChgModeEnum.MODIFY.getChgMode().equals(chgRecordEntryDto.getChgMode())) {
                    continue;
                }
                DynamicObject dataDy = chgRecordEntryDto.getDataDy();
                // Entries without a boid property on either side cannot be matched and are
                // skipped, and a boid of 0 never matches.
                if (dataDy == null || (!dataDy.containsProperty("boid") || !dbDy.containsProperty("boid"))) {
                    continue;
                }
                long oBoId = dataDy.getLong("boid");
                long dbBoId = dbDy.getLong("boid");
                if (oBoId != 0L && dbBoId != 0L && oBoId == dbBoId) {
                    return dataDy;
                }
            }
        }
        return createHisDyByCurDy(dbDy, entityNum);
    }

    /**
     * Unlike getHisDyByBoId, any MODIFY entry with a data object matches, whatever row it belongs
     * to; the first one in list order is returned.
     */
    public static DynamicObject getHisDyById(PerChgBizInfoNew perChgBizInfoNew, DynamicObject currentDy, String entityNum) {
        if (perChgBizInfoNew == null) {
            return createHisDyByCurDy(currentDy, entityNum);
        }
        List<ChgRecordEntryDto> chgRecordEntryList = perChgBizInfoNew.getEntityRecord().get(entityNum);
        if (HRCollUtil.isEmpty(chgRecordEntryList)) {
            return createHisDyByCurDy(currentDy, entityNum);
        } else {
            Optional<ChgRecordEntryDto> optional = chgRecordEntryList.stream()
                    .filter(chgRecordEntry -> chgRecordEntry.getDataDy() != null && ChgModeEnum.MODIFY.getChgMode().equals(chgRecordEntry.getChgMode()))
                    .findFirst();
            return optional.isPresent() ? optional.get().getDataDy() : createHisDyByCurDy(currentDy, entityNum);
        }
    }

    /**
     * Copies every field of the current object into a new instance of the entity type and then
     * replaces the id, so the copy never keeps the current row's id.
     */
    private static DynamicObject createHisDyByCurDy(DynamicObject currentDy, String entityNum) {
        final DynamicObjectType dataEntityType = EntityMetadataCache.getDataEntityType(entityNum);
        final DynamicObject newHisDy = (DynamicObject) dataEntityType.createInstance();
        HRDynamicObjectUtils.copy(currentDy, newHisDy);
        newHisDy.set("id", ORM.create().genLongId(dataEntityType));
        return newHisDy;
    }

    /**
     * Returns the data object of the first ADD_NEW entry for the entity, reusing an object already
     * created in this change; otherwise returns a new empty object with a fresh id.
     */
    public static DynamicObject createDynamicObject(PerChgBizInfoNew perChgBizInfoNew, String entityNum) {
        if (perChgBizInfoNew == null) {
            return createDynamicObjectByEntityNum(entityNum);
        }
        List<ChgRecordEntryDto> chgRecordEntryList = perChgBizInfoNew.getEntityRecord().get(entityNum);
        if (HRCollUtil.isEmpty(chgRecordEntryList)) {
            return createDynamicObjectByEntityNum(entityNum);
        } else {
            Optional<ChgRecordEntryDto> optional = chgRecordEntryList.stream()
                    .filter(chgRecordEntry -> ChgModeEnum.ADD_NEW.getChgMode().equals(chgRecordEntry.getChgMode()))
                    .findFirst();
            return optional.isPresent() ? optional.get().getDataDy() : createDynamicObjectByEntityNum(entityNum);
        }
    }

    /**
     * Only the id is set; every other field keeps the default from the entity type.
     */
    private static DynamicObject createDynamicObjectByEntityNum(String entityNum) {
        final DynamicObjectType dataEntityType = EntityMetadataCache.getDataEntityType(entityNum);
        DynamicObject dataEntity = new DynamicObject(dataEntityType, null);
        long id = ORM.create().genLongId(entityNum);
        dataEntity.set("id", id);
        return dataEntity;
    }

    /** 
     * 根据单据编号集，查变动记录
     */
    public static Map<String, List<DynamicObject>> getRecordByBillNos(List<String> billNos) {
    	// Groups change records in status 0, 1 or 2 by bill number; bill numbers without records
    	// are absent, and several records for one bill number are kept in query order.
    	Map<String, List<DynamicObject>> recordMaps = new HashMap<>(billNos.size());
    	HRBaseServiceHelper chgRecordHelper = new HRBaseServiceHelper("hpfs_chgrecord");
    	QFilter filter = new QFilter("billno", "in", billNos);
    	filter.and("datastatus", "in", Arrays.asList("0", "1", "2"));
        DynamicObject[] chgRecord = chgRecordHelper.query("id,billno,bill,sourceentity,datastatus,chgaction", 
        		filter.toArray());
        for (DynamicObject item : chgRecord) {
        	String billno = item.getString("billno");
        	List<DynamicObject> chgRecords = recordMaps.get(billno);
        	if(HRCollUtil.isEmpty(chgRecords)) {
        		List<DynamicObject> dys = new ArrayList<>(1);
            	dys.add(item);
            	recordMaps.put(billno, dys);
        	}else {
        		chgRecords.add(item);
        	}
        }
        return recordMaps;
    }

}
