/*
 * Ends an employee's employment relationship for a personnel change bill, as an HR operation
 * plugin. Before the transaction, setCustomParams loads each employee's current attached
 * relationship records. It builds history copies that end or invalidate them and encodes them back
 * into the bill's change info. After the transaction, only bills whose statuses include "30" go on
 * to callBizInfo. That method calls other HR apps to cascade the quit and then the contract
 * handling, and writes a failure status for each step that reports failure or throws. PAGE_MAP is
 * static metadata built once and read by setPersonParams.
 */
package kd.sdk.hr.hpfs.opplugin.termination;

import com.google.common.collect.ImmutableList;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.hpfs.business.mservice.helper.ChgRecordHelper;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;
import kd.sdk.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;
import kd.sdk.hr.hpfs.common.enums.PerChgStatusEnum;
import kd.sdk.hr.hpfs.utils.ChgRecordMsgUtils;
import kd.sdk.hr.hpfs.utils.PerChgNewBillUtils;

/**
 * 功能描述：员工异动事件-适合模板-离入职-终止
 */
public class PerChgTplTerminationOp extends HRDataBaseOp {

    protected static final Log LOGGER = LogFactory.getLog(PerChgTplTerminationOp.class);

    /**
     * hrpi_empnonentrel is never queried under its own name: getAttachData reads its rows from
     * hrpi_empentrel. Its metadata in PAGE_MAP is still keyed by its own name.
     */
    private static String[] ATTACH_ENTITY = {"hrpi_empjobrel", "hrpi_baselocation", "hrpi_contrworkloc"
            , "hrpi_workcalenrel", "hrpi_empcadre", "hrpi_empnonentrel", "hrpi_cmpemp", "hrpi_managingscope"};
    private static Map<String, MainEntityType> PAGE_MAP = new HashMap<>();
    static {
        // The map is filled locally and then assigned, so PAGE_MAP is only ever replaced by the
        // complete map. An entity missing from ATTACH_ENTITY would give setPersonParams a null
        // type.
        Map<String, MainEntityType> map = new HashMap<>(16);
        for (String page : ATTACH_ENTITY) {
            map.put(page, EntityMetadataCache.getDataEntityType(page));
        }
        PAGE_MAP = map;
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // All bill fields are loaded because the handlers below read many bb_, ba_ and b_
        // properties, and decode or encode the change info.
        args.getFieldKeys().addAll(billEntityType.getAllFields().keySet());
        // The two tag fields carry the encoded change info and the error message. The contains
        // checks avoid adding a key twice.
        if (!args.getFieldKeys().contains("perchgbizinfo_tag")) {
            args.getFieldKeys().add("perchgbizinfo_tag");
        }
        if (!args.getFieldKeys().contains("errmsg_tag")) {
            args.getFieldKeys().add("errmsg_tag");
        }
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs evt) {
        // Runs before the transaction so the history records encoded into each bill are saved with
        // it.
        setCustomParams(evt);
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        DynamicObject[] bills = args.getDataEntities();
        if (HRArrayUtils.isEmpty(bills)) {
            LOGGER.warn("perChgTpl_bill_empty");
            return;
        }
        List<PerChgBizInfoNew> perChgBizInfoNews = PerChgNewBillUtils.decodePerChgInfo(bills);
        if (CollectionUtils.isEmpty(perChgBizInfoNews)) {
            LOGGER.warn("perChgTpl_bizInfo_empty");
            return;
        }
        // When two infos share a bill id, the merge function keeps the first one instead of
        // throwing.
        Map<Long, PerChgBizInfoNew> perChgBizInfoNewMap = perChgBizInfoNews.stream().collect(Collectors.toMap(PerChgBizInfoNew::getBillId, per -> per, (k1, k2) -> k1));
        for (DynamicObject bill : bills) {
            // The try sits inside the loop, so an exception on one bill is only logged and the
            // other bills are still processed.
            try {
                Map<String, Object> params = buildRequestParam(bill);
                List<String> existStatus = ChgRecordMsgUtils.getStatus(bill);
                if (existStatus.contains(PerChgStatusEnum.SYNC_PERSON_S.getCode())) {
                    callBizInfo(bill, params, existStatus, perChgBizInfoNewMap);
                    // Written after the transaction, a status reaches the stored bill only when saved.
                    SaveServiceHelper.update(new DynamicObject[]{bill});
                }
            } catch (Exception ex) {
                LOGGER.error("perChgTpl_bill_Error", ex);
            }
        }

    }

    Map<String, Object> buildRequestParam(DynamicObject bill) {
        Map<String, Object> params = new HashMap<>(16);
        // The bb_ fields supply the ids by default. When the bb_ employee id is 0, all four ids
        // are read from ba_ fields instead.
        long pid = bill.getLong("bb_p_tid");
        long eid = bill.getLong("bb_e_tid");
        long cid = bill.getLong("bb_d_cmpemp.id");
        long did = bill.getLong("bb_d_tid");
        if (eid == 0) {
            pid = bill.getLong("ba_p_tid");
            eid = bill.getLong("ba_e_tid");
            cid = bill.getLong("ba_d_cmpemp.id");
            did = bill.getLong("ba_d_tid");
        }
        params.put("person_id", pid);
        params.put("employee_id", eid);
        params.put("depemp_id", did);
        params.put("cmpemp_id", cid);
        params.put("alaborrelstatus_id", bill.get("laborrelstatus.id"));
        // 增加入参
        Date date = bill.getDate("bb_e_enddate");
        params.put("contractenddate", date);
        // The effect time is the day after the contract end date. For example, an end date of the
        // 30th gives an effect time of the 31st.
        params.put("effecttime", HRDateTimeUtils.addDay(date, 1L));
        LOGGER.info(MessageFormat.format("perChgTpl_request_param:{0}", params.toString()));
        return params;
    }

    private void callBizInfo(DynamicObject bill, Map<String, Object> params, List<String> existStatus, Map<Long, PerChgBizInfoNew> perChgBizInfoNewMap) {
        PerChgBizInfoNew perChgBizInfoNew = perChgBizInfoNewMap.get(bill.getLong("id"));
        // Without change info no status can be written for this bill, so no service is called.
        if (perChgBizInfoNew == null) {
            LOGGER.warn("perChgTpl_callBizInfo_bizInfo_empty");
            return;
        }
        try {
            // Step "160" is skipped when the existing statuses already show it succeeded, so a
            // rerun does not repeat these calls.
            if (ChgRecordMsgUtils.notExistSuccessStep(existStatus, PerChgStatusEnum.SYNC_MAN_BILL_S.getCode())) {
                // callSucc starts true and is only recomputed inside the tplbillstatus branch; a
                // failed registration call fails the step with either option.
                boolean callSucc = true;
                boolean regRes = true;
                if (getOptExe("tplregstatus")) {
                    regRes = callBizService("hdm", "IRegBillService", "executePersonQuitEffect", params);
                }
                if (getOptExe("tplbillstatus")) {
                    boolean quitRes = callBizService("ham", "IHAMQuitService", "quitEffectHam", params);
                    boolean partRes = callBizService("hdm", "IPartBillService", "quitNotice", params);
                    boolean transRes = callBizService("hdm", "ITransferService", "dealPersonQuit", params);
                    // All four results must be true. For example, if quitNotice returns false,
                    // callSucc is false and the bill gets SYNC_MAN_BILL_F.
                    callSucc = regRes && quitRes && partRes && transRes;
                }
                if (!callSucc || !regRes) {
                    LOGGER.info("perChgTpl_callBizInfo_bizInfo_exp fail");
                    ChgRecordMsgUtils.setStatusAndMsgByEnumWrite(bill, PerChgStatusEnum.SYNC_MAN_BILL_F, false, perChgBizInfoNew);
                }
            }
        } catch (Exception ex) {
            // An exception from any call sets the same failure status, and the calls after the
            // throwing one are not made.
            LOGGER.error("perChgTpl_callBizInfo_bizInfo_exp", ex);
            ChgRecordMsgUtils.setStatusAndMsgByEnumWrite(bill, PerChgStatusEnum.SYNC_MAN_BILL_F, false, perChgBizInfoNew);
        }
        // The contract step has its own try, so a failure or exception in the manual-bill step
        // does not prevent it.
        try {
            if (ChgRecordMsgUtils.notExistSuccessStep(existStatus, PerChgStatusEnum.SYNC_SIGN_S.getCode()) && getOptExe("tplcontractstatus")) {
                boolean billRes = callBizService("hlcm", "IHLCMService", "quitInvalidContract", params);
                // abandonSignProcess takes a different parameter shape than quitInvalidContract,
                // so a separate map is built from the same person id.
                Map<String, Object> paramsMap = buildContractParam(params);
                boolean signRes = callBizService("hlcm", "IHLCMService", "abandonSignProcess", paramsMap);
                // If either contract call reports failure, the bill is marked SYNC_SIGN_F.
                if (!billRes || !signRes) {
                    LOGGER.info("perChgTpl_callBizInfo_bizInfo_exp fail");
                    ChgRecordMsgUtils.setStatusAndMsgByEnumWrite(bill, PerChgStatusEnum.SYNC_SIGN_F, false, perChgBizInfoNew);
                }
            }
        } catch (Exception ex) {
            LOGGER.error("perChgTpl_callBizInfo_bizInfo_exp", ex);
            ChgRecordMsgUtils.setStatusAndMsgByEnumWrite(bill, PerChgStatusEnum.SYNC_SIGN_F, false, perChgBizInfoNew);
        }
    }

    private Map<String, Object> buildContractParam(Map<String, Object> params) {
        Map<String, Object> paramsMap = new HashMap<>(16);
        // The person id is wrapped in a one-element list. The protocol types and terminate cause
        // id are fixed values.
        paramsMap.put("personIds", Collections.singletonList(params.get("person_id")));
        paramsMap.put("protocolTypes", ImmutableList.of("1", "2"));

        paramsMap.put("terminateCauseId", 1020L);
        return paramsMap;
    }

    private boolean getOptExe(String opeKey) {
        // An option absent from the operation counts as enabled. A present option is enabled only
        // if its value is exactly "true", so "TRUE" or an empty value disables the call.
        boolean containsVariable = getOption().containsVariable(opeKey);
        if (!containsVariable) {
            return true;
        }
        String variableValue = getOption().getVariableValue(opeKey);
        return "true".equals(variableValue) ? true : false;
    }

    private boolean callBizService(String appid, String serviceName, String methodName, Map<String, Object> params) {
        LOGGER.info(MessageFormat.format("perChgTpl_callBizService:{0}#{1} ,request param:{2}", serviceName, methodName, params.toString()));
        // The params map is passed as the single argument, and the response is cast to a map.
        Map<String, Object> response = (Map<String, Object>) HRMServiceHelper.invokeHRService(appid, serviceName, methodName, new Object[]{params});
        LOGGER.info(MessageFormat.format("perChgTpl_callBizService:{0}#{1} ,response:{2}", serviceName, methodName, response));
        // A null or empty response counts as success. Only a Boolean false under "success" fails,
        // so a response such as success="false" as a String returns true.
        if (HRMapUtils.isEmpty(response)) {
            return true;
        }
        if (response.containsKey("success") && response.get("success") instanceof Boolean) {
            return (boolean) response.get("success");
        }
        return true;
    }

    /**
     * 设置参数
     *
     * @param evt 业务数据事件参数
     */
    private void setCustomParams(BeforeOperationArgs evt) {
        DynamicObject[] bills = evt.getDataEntities();
        if (HRArrayUtils.isEmpty(bills)) {
            return;
        }
        // The same decode as the after step. Here the decoded objects are modified and re-encoded
        // per bill.
        List<PerChgBizInfoNew> perChgBizInfoNews = PerChgNewBillUtils.decodePerChgInfo(bills);
        if (CollectionUtils.isEmpty(perChgBizInfoNews)) {
            LOGGER.warn("perChgTpl_bizInfo_empty");
            return;
        }
        Map<Long, PerChgBizInfoNew> perChgBizInfoNewMap = perChgBizInfoNews.stream().collect(Collectors.toMap(PerChgBizInfoNew::getBillId, per -> per, (k1, k2) -> k1));
        // Attached data for every bill's employee is queried once here. Each builder then picks
        // out the rows for its own bill's employee.
        Map<String, DynamicObject[]> entityDataMap = getAttachData(bills);
        for (DynamicObject billDy : bills) {
            long billId = billDy.getLong("id");
            PerChgBizInfoNew perChgBizInfoNew = perChgBizInfoNewMap.get(billId);
            if (perChgBizInfoNew == null) {
                // A bill without change info is skipped and not re-encoded, so its tag field stays
                // unchanged.
                continue;
            }
            //处理员工人事关系相关附表，修改原有的动态id记录
            updateEmployeeAttach(entityDataMap, billDy, perChgBizInfoNew);
            //失效 hrpi_cmpemp 与 hrpi_managingscope 记录
            expireEmployeeAttach(entityDataMap, billDy, perChgBizInfoNew);
            // Writes the modified info back onto the bill. Without it, the history records and
            // person params added above would not reach the saved bill.
            PerChgNewBillUtils.encodePerChgInfo(perChgBizInfoNew, billDy);
        }
    }

    /**
     * 设置员工附表失效的信息
     */
    private void expireEmployeeAttach(Map<String, DynamicObject[]> entityDataMap, DynamicObject billDy, PerChgBizInfoNew perChgBizInfoNew) {
        // These two entities are invalidated through INVALID mode, unlike the six entities in
        // updateEmployeeAttach, which are modified.
        buildExpireAttachInfo(entityDataMap, billDy, perChgBizInfoNew, "hrpi_cmpemp");
        buildExpireAttachInfo(entityDataMap, billDy, perChgBizInfoNew, "hrpi_managingscope");
    }

    /**
     * 设置员工附表结束生效的信息
     *
     * @param entityDataMap   存放所有附表数据
     * @param billDy          异动单
     * @param perChgBizInfoNew 迭代模型对象
     */
    private void updateEmployeeAttach(Map<String, DynamicObject[]> entityDataMap, DynamicObject billDy, PerChgBizInfoNew perChgBizInfoNew) {
        //人事关系-员工任职信息
        buildEndAttachInfo(entityDataMap, billDy, perChgBizInfoNew, "hrpi_empjobrel");
        //人事关系-基础地点信息
        buildEndAttachInfo(entityDataMap, billDy, perChgBizInfoNew, "hrpi_baselocation");
        //人事关系-合同用工地点
        buildEndAttachInfo(entityDataMap, billDy, perChgBizInfoNew, "hrpi_contrworkloc");
        //人事关系-考勤制度信息
        buildEndAttachInfo(entityDataMap, billDy, perChgBizInfoNew, "hrpi_workcalenrel");
        //人事关系-干部信息集
        buildEndAttachInfo(entityDataMap, billDy, perChgBizInfoNew, "hrpi_empcadre");
        //人事关系-任职履历信息集
        buildEndAttachInfo(entityDataMap, billDy, perChgBizInfoNew, "hrpi_empnonentrel");
    }

    /**
     * 设置员工附表失效的信息
     */
    private void buildExpireAttachInfo(Map<String, DynamicObject[]> entityDataMap, DynamicObject billDy, PerChgBizInfoNew perChgBizInfoNew, String entityName) {
        DynamicObject[] attachArray = entityDataMap.get(entityName);
        if (HRArrayUtils.isEmpty(attachArray)) {
            return;
        }
        // Rows are matched only by the bill's bb_e_tid. Grouping is recomputed on every call, once
        // per bill and entity.
        long employeeId = billDy.getLong("bb_e_tid");
        Map<Long, List<DynamicObject>> employeeEntityDataMap = Arrays.stream(attachArray).collect(Collectors.groupingBy(dy -> dy.getLong("employee.id")));
        List<DynamicObject> attachDys = employeeEntityDataMap.get(employeeId);
        if (CollectionUtils.isEmpty(attachDys)) {
            return;
        }
        for (DynamicObject attachDy : attachDys) {
            // The history object is derived from the current row. Its bsed and sysenddate come
            // from the bill's effective date, and its lastworkdate and enddate from bb_e_enddate.
            DynamicObject newHisDy = ChgRecordHelper.getHisDyByBoId(perChgBizInfoNew, attachDy, entityName);
            newHisDy.set("bsed", billDy.get("b_effectivedate"));
            newHisDy.set("lastworkdate", billDy.get("bb_e_enddate"));
            newHisDy.set("businessstatus", "2");
            newHisDy.set("sysenddate", billDy.get("b_effectivedate"));
            newHisDy.set("enddate", billDy.get("bb_e_enddate"));
            // The pair of current row and history row is recorded under the entity name in the
            // change info, which setPersonParams later reads.
            ChgRecordHelper.updIdsRecord(entityName, attachDy, newHisDy, perChgBizInfoNew, ChgModeEnum.INVALID.getChgMode());
        }
        // Called after the loop so every recorded row of this entity goes into one hisDyns entry.
        setPersonParams(perChgBizInfoNew, entityName);
    }

    /**
     * 设置员工附表结束生效的信息
     *
     * @param entityDataMap   存放所有附表数据
     * @param billDy          异动单
     * @param perChgBizInfoNew 迭代模型对象
     */
    private void buildEndAttachInfo(Map<String, DynamicObject[]> entityDataMap, DynamicObject billDy, PerChgBizInfoNew perChgBizInfoNew, String entityName) {
        DynamicObject[] attachArray = entityDataMap.get(entityName);
        if (HRArrayUtils.isEmpty(attachArray)) {
            return;
        }
        long employeeId = billDy.getLong("bb_e_tid");
        Map<Long, List<DynamicObject>> employeeEntityDataMap = Arrays.stream(attachArray).collect(Collectors.groupingBy(dy -> dy.getLong("employee.id")));
        List<DynamicObject> attachDys = employeeEntityDataMap.get(employeeId);
        if (CollectionUtils.isEmpty(attachDys)) {
            return;
        }
        for (DynamicObject attachDy : attachDys) {
            DynamicObject newHis = ChgRecordHelper.getHisDyByBoId(perChgBizInfoNew, attachDy, entityName);
            // For hrpi_empnonentrel, boid is cleared, the start date becomes the bill's effective
            // date, and the before-change enterprise, org, labor status and type are copied. Other
            // entities only get their end dates.
            if ("hrpi_empnonentrel".equals(entityName)) {
                newHis.set("boid", null);
                newHis.set("lastworkdate", billDy.get("bb_e_enddate"));
                newHis.set("startdate", billDy.get("b_effectivedate"));
                newHis.set("enterprise", billDy.get("bb_e_enterprise"));
                newHis.set("affiliateadminorg", billDy.get("bb_d_affiliateadminorg"));
                newHis.set("laborrelstatus", billDy.get("beforelaborrelstatus"));
                newHis.set("laborreltype", billDy.get("beforelaborreltype"));
            } else {
                newHis.set("enddate", billDy.get("bb_e_enddate"));
                // Guarded because not every attached entity defines sysenddate; set would fail on
                // a missing property.
                if (newHis.containsProperty("sysenddate")) {
                    newHis.set("sysenddate", billDy.get("b_effectivedate"));
                }
            }

            // Unlike buildExpireAttachInfo, these rows are recorded with MODIFY mode.
            ChgRecordHelper.updIdsRecord(entityName, attachDy, newHis, perChgBizInfoNew, ChgModeEnum.MODIFY.getChgMode());
        }
        setPersonParams(perChgBizInfoNew, entityName);
    }

    private static void setPersonParams(PerChgBizInfoNew perChgBizInfoNew, String entityName) {
        // 附表数据
        List<Map<String, Object>> data = (List<Map<String, Object>>) perChgBizInfoNew.getPersonParams().get("data");
        // 失效和终止的记录，用于更新人事附表
        Map<String, List<ChgRecordEntryDto>> entityRecordMap = perChgBizInfoNew.getEntityRecord();
        List<ChgRecordEntryDto> chgRecordEntryList = entityRecordMap.get(entityName);
        // Nothing is appended when the entity has no recorded rows, so no empty hisDyns entry is
        // sent.
        if (chgRecordEntryList == null || chgRecordEntryList.isEmpty()) {
            return;
        }

        Map<String, Object> map = new HashMap<>(16);
        MainEntityType dataEntityType = PAGE_MAP.get(entityName);
        // The collection uses the PAGE_MAP type for this entity and has no parent. Each recorded
        // entry contributes its data object.
        DynamicObjectCollection dynamicObjects = new DynamicObjectCollection(dataEntityType, null);
        chgRecordEntryList.forEach(chgRecordEntry -> dynamicObjects.add(chgRecordEntry.getDataDy()));
        map.put("hisDyns", dynamicObjects);
        // Each call appends a new map. Because this runs once per entity, data ends up with one
        // hisDyns entry per entity that had records.
        data.add(map);
    }

    private Map<String, DynamicObject[]> getAttachData(DynamicObject[] bills) {
        Map<String, DynamicObject[]> entityDataMap = new HashMap<>(16);
        // Ids come from every bill, duplicates included, and a zero bb_e_tid is included as it is.
        List<Long> employeeIds = Arrays.stream(bills).map(dy -> dy.getLong("bb_e_tid")).collect(Collectors.toList());
        QFilter filter = new QFilter("employee", "in", employeeIds);
        for (String entityName : ATTACH_ENTITY) {
            String queryPage = "hrpi_empnonentrel".equals(entityName) ? "hrpi_empentrel" : entityName;
            // Rows are stored under the ATTACH_ENTITY name, not the queried name, so the builders
            // find hrpi_empnonentrel data under its own key.
            DynamicObject[] attachArray = getEmployeeAttachInfo(filter, queryPage);
            // Entities with no rows are left out of the map, and the builders return early on the
            // missing key.
            if (!HRArrayUtils.isEmpty(attachArray)) {
                entityDataMap.put(entityName, attachArray);
            }
        }
        return entityDataMap;
    }


    private static DynamicObject[] getEmployeeAttachInfo(QFilter qFilter, String entityName) {
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityName);
        // Every field of the queried entity is requested, so the history copies carry complete
        // data.
        Set<String> field = dataEntityType.getAllFields().keySet();
        // 过滤条件
        QFilter commonFilter = new QFilter("datastatus", "=", "1")
                .and(new QFilter("businessstatus", "=", "1"))
                .and(new QFilter("iscurrentversion", "=", "1"));
        // The field set is joined with commas. The status filters are combined with the caller's
        // employee filter before the service is invoked.
        return (DynamicObject[]) HRMServiceHelper.invokeHRMPService(
                "hrpi",
                "IHRPIPersonSyncService",
                "listFieldsFilterInfo",
                new Object[]{String.join(",", field), commonFilter.and(qFilter), entityName});
    }

}
