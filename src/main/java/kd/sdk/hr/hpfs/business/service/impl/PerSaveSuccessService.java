/*
 * Runs the follow-up work after a person-change save has been accepted. It writes back version
 * ids, records the change, generates the person flow, syncs licence certificates, saves
 * attachments, syncs system users and time zones, and sends the action's message.
 * doIfPerSaveSuccessOperate does this with no status tracking. afterPerSaveSuccess does it in two
 * parts: smallestAfterPerSaveSuccess runs the core steps and records a status for each step on
 * billDy, so a rerun skips steps already recorded as done. Only if all of those succeed does
 * otherAfterPerSaveSuccess run the time zone and message steps. Each group runs in its own new
 * transaction, so a failure there rolls back only that group.
 */
package kd.sdk.hr.hpfs.business.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.HRBizLoggingUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.common.bean.EmpBean;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.common.bean.PersonBean;
import kd.sdk.hr.common.utils.HRSubLogTypeEnum;
import kd.sdk.hr.common.utils.LogUtil;
import kd.sdk.hr.hpfs.business.Repository.HRPIBaseLocationResposity;
import kd.sdk.hr.hpfs.business.mservice.helper.ChgRecordHelper;
import kd.sdk.hr.hpfs.business.mservice.helper.SendMsgHelper;
import kd.sdk.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;
import kd.sdk.hr.hpfs.business.service.IPerSaveSuccessService;
import kd.sdk.hr.hpfs.common.enums.PerChgStatusEnum;
import kd.sdk.hr.hpfs.utils.ChgRecordMsgUtils;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

/**
 * description: 对接人员保存后对外服务
 *
 */
public class PerSaveSuccessService implements IPerSaveSuccessService {
    private static final Log LOG = LogFactory.getLog(PerSaveSuccessService.class);

    /**
     * Returns without doing anything when the bean is null or unsuccessful, or when res is null.
     * The follow-up work runs only when res reports success.
     */
    @Override
    public void doIfPerSaveSuccessOperate(PerChgBizInfoNew perChgBizInfoNew, Map<String, Object> res) {
        LOG.info("==SAVE PERSON RESULT:{} ==", res);
        LOG.info("==SAVE PERSON perChgBizInfoNew:{} ==", perChgBizInfoNew);
        if (perChgBizInfoNew == null) {
            LOG.info("===perChgBizInfoNew is null=");
            return;
        }
        if (!perChgBizInfoNew.isSuccess()) {
            LOG.info("===perChgBizInfoNew is fail=");
            return;
        }
        if (res == null) {
            LOG.info("==doIfPerSaveSuccessOperate IHRPIPersonGenericService.validate api res is null");
            return;
        }
        if ((Boolean) res.get("success")) {
            List<PerChgBizInfoNew> perInfoNews = Collections.singletonList(perChgBizInfoNew);
            // The version id write-back runs in the caller's transaction, before either of the
            // separate transactions below is opened.
            ChgRecordHelper.doWriteBackVidAfterSuccess(perChgBizInfoNew, res);
            // 异动记录和工作流同步，事务单独执行，不影响主流程
            try (TXHandle txHandle = TX.requiresNew()) {
                try {
                    // These three steps share one transaction, so an exception in any of them
                    // rolls back all three together.
                    ChgRecordHelper.addFileChgRecord(perInfoNews);
                    ChgRecordHelper.generatePersonFlow(perInfoNews);
                    syncLicebseCert(perChgBizInfoNew);
                } catch (Exception ex) {
                    // The exception is logged and not rethrown, so the attachment save, user sync
                    // and message below still run after a rollback here.
                    txHandle.markRollback();
                    LOG.error(ex);
                }
            }
            // Attachments get their own transaction, so a failure here cannot undo the change
            // records committed above.
            try (TXHandle txHandle = TX.requiresNew()) {
                try {
                    saveBosAttach(perChgBizInfoNew);
                } catch (Exception ex) {
                    txHandle.markRollback();
                    LOG.error(ex);
                }
            }

            // Runs outside any transaction opened here, and its result is ignored on this path;
            // remote call failures are caught inside syncBosUser.
            syncBosUser(perChgBizInfoNew);

            // 消息通知
            DynamicObject chgActionDy = perChgBizInfoNew.getChgActionDy();
            if (chgActionDy != null) {
                String msgNumber = chgActionDy.getString("msgnumber");
                if (HRStringUtils.isNotEmpty(msgNumber)) {
                    SendMsgHelper.sendHpfsMsg(msgNumber, perChgBizInfoNew);
                }
            }
        }
    }

    //同步用户信息
    public Map<String, Object> syncBosUser(PerChgBizInfoNew perChgBizInfoNew) {
        // Needs a non-null change action and an "hrpi_employee" record list in getEntityRecord(),
        // because both are dereferenced without checks.
        HRSubLogTypeEnum subLogType = LogUtil.getLogTypeByChgcategoryId(perChgBizInfoNew.getChgActionDy().getLong("chgcategory.id"));
        LinkedHashMap<String, String> logParamMap = LogUtil.getLogMap(perChgBizInfoNew, subLogType, "syncbosuser");
        LOG.info(HRBizLoggingUtil.genLogOutStr(LogUtil.mainLogType, subLogType, logParamMap) + "descrip:{},", "begin");
        LOG.info("PerSaveSuccessService#syncBosUser begin");
        Map<String, Object> retMap = new HashMap<>();
        Set<Long> employeeIds = new HashSet<>();
        List<ChgRecordEntryDto> employeeRecordList = perChgBizInfoNew.getEntityRecord().get("hrpi_employee");
        // Takes the after-change id when it is positive, else the before-change id. For example,
        // idAfter=0 and idBefore=5 gives 5, while idAfter=9 gives 9. The set drops duplicates.
        for (ChgRecordEntryDto employeeRecord : employeeRecordList) {
            if (null != employeeRecord.getIdAfter() && employeeRecord.getIdAfter() > 0) {
                employeeIds.add(employeeRecord.getIdAfter());
            } else {
                employeeIds.add(employeeRecord.getIdBefore());
            }
        }
        if (employeeIds.size() > 0) {
            // Builds one parameter map per distinct employee, each carrying the same action id.
            List<Map<String, Object>> syncParams = employeeIds.stream().map(employeeId -> {
                Map<String, Object> param = new HashMap<>();
                param.put("employeeId", employeeId);
                param.put("actionId", perChgBizInfoNew.getChgActionId());
                return param;
            }).collect(Collectors.toList());

            // On an exception retMap stays an empty map; smallestAfterPerSaveSuccess treats an
            // empty result as a failed user sync.
            try {
                retMap = (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonService", "syncHRPersonToSysUser",
                        new Object[]{syncParams});
            } catch (Exception ex) {
                LOG.error("PerSaveSuccessService#syncBosUser exception", ex);
            }
        } else {
            LOG.info("PerSaveSuccessService#syncBosUser params is empty");
        }
        LOG.info("PerSaveSuccessService#syncBosUser end");
        LOG.info(HRBizLoggingUtil.genLogOutStr(LogUtil.mainLogType, subLogType, logParamMap) + "descrip:{},", "success");
        return retMap;
    }



    //提交为保存-即时生效
    @Override
    public void afterPerSaveSuccess(PerChgBizInfoNew perChgBizInfoNew, Map<String, Object> res, DynamicObject billDy) {
        // The time zone and message steps run only when every core sync step has succeeded.
        if (!smallestAfterPerSaveSuccess(perChgBizInfoNew, res, billDy)) {
            return;
        }
        otherAfterPerSaveSuccess(perChgBizInfoNew, res, billDy);
    }

    /**
     * 同步各个节点
     * */
    @Override
    public boolean smallestAfterPerSaveSuccess(PerChgBizInfoNew perChgBizInfoNew, Map<String, Object> res, DynamicObject billDy) {
        // Returns true only when every step that runs succeeds; any failure writes a failure
        // status to billDy and returns false, so the later steps are skipped.
        LOG.info("==SAVE_PERSON RESULT:{} ==", res);
        LOG.info("==SAVE_PERSON perChgBizInfoNew:{} ==", perChgBizInfoNew);
        // 上层入参异常/历史同步历史数据,不会处理业务

        if (HRMapUtils.isNotEmpty(res) && ChgRecordMsgUtils.notSuccessTips(perChgBizInfoNew, res, billDy)) {
            return false;
        }

        // 获取现有状态
        List<String> existStatus = ChgRecordMsgUtils.getStatus(billDy);
        List<PerChgBizInfoNew> perInfoNews = Collections.singletonList(perChgBizInfoNew);
        if (HRMapUtils.isNotEmpty(res)) {
            ChgRecordHelper.doWriteBackVidAfterSuccess(perChgBizInfoNew, res);
        }

        // 异动记录和工作流同步，事务单独执行，不影响主流程
        try (TXHandle txHandle = TX.requiresNew()) {
            try {

                // Each switch is a dev config value parsed with Boolean.parseBoolean, so only
                // "true" in any letter case turns it on. When on, it throws after the step's work
                // has run, which forces the rollback path.
                boolean syncLogFail = Optional.of((String) HRMServiceHelper.invokeHRService("hpfs", "IHPFSDevParamConfigService", "queryBusinessValueByBusinessKey", new Object[]{"test_fail_hpfs_sync_log"}))
                        .map(Boolean::parseBoolean).orElse(false);
                boolean syncFlowFail = Optional.of((String) HRMServiceHelper.invokeHRService("hpfs", "IHPFSDevParamConfigService", "queryBusinessValueByBusinessKey", new Object[]{"test_fail_hpfs_sync_flow"}))
                        .map(Boolean::parseBoolean).orElse(false);
                boolean syncLinenceFail = Optional.of((String) HRMServiceHelper.invokeHRService("hpfs", "IHPFSDevParamConfigService", "queryBusinessValueByBusinessKey", new Object[]{"test_fail_hpfs_sync_linence"}))
                        .map(Boolean::parseBoolean).orElse(false);

                // Step codes used here: "80" change record, "40" person flow, "60" licence
                // certificate.
                if (ChgRecordMsgUtils.notExistSuccessStep(existStatus, PerChgStatusEnum.SYNC_LOG_S.getCode())) {
                    ChgRecordHelper.addFileChgRecord(perInfoNews);
                    if (syncLogFail) {
                        throw new KDBizException("test_fail_hpfs_sync_log true");
                    }
                    ChgRecordMsgUtils.setStatusAndMsgByEnum(billDy, PerChgStatusEnum.SYNC_LOG_S, true, perInfoNews.get(0));
                }
                if (ChgRecordMsgUtils.notExistSuccessStep(existStatus, PerChgStatusEnum.SYNC_FLOW_S.getCode())) {
                    ChgRecordHelper.generatePersonFlow(perInfoNews);
                    if (syncFlowFail) {
                        throw new KDBizException("test_fail_hpfs_sync_flow true");
                    }
                    ChgRecordMsgUtils.setStatusAndMsgByEnum(billDy, PerChgStatusEnum.SYNC_FLOW_S, true, perInfoNews.get(0));
                }
                if (ChgRecordMsgUtils.notExistSuccessStep(existStatus, PerChgStatusEnum.SYNC_LINENCE_S.getCode())) {
                    syncLicebseCert(perChgBizInfoNew);
                    if (syncLinenceFail) {
                        throw new KDBizException("test_fail_hpfs_sync_linence true");
                    }
                    ChgRecordMsgUtils.setStatusAndMsgByEnum(billDy, PerChgStatusEnum.SYNC_LINENCE_S, true, perChgBizInfoNew);
                }
            } catch (Exception ex) {
                // Rolls back all three steps together. All three failure statuses are written
                // whichever step failed, and returning false stops the attachment, user and
                // message steps.
                txHandle.setRollback(true);
                ChgRecordMsgUtils.setStatusAndMsgByEnumWrite(billDy, PerChgStatusEnum.SYNC_LOG_F, false, perInfoNews.get(0));
                ChgRecordMsgUtils.setStatusAndMsgByEnumWrite(billDy, PerChgStatusEnum.SYNC_FLOW_F, false, perInfoNews.get(0));
                ChgRecordMsgUtils.setStatusAndMsgByEnumWrite(billDy, PerChgStatusEnum.SYNC_LINENCE_F, false, perChgBizInfoNew);
                LOG.error("==afterPerSaveSuccess_synInfo==", ex);
                return false;
            }
        }
        // 附件同步，事务单独执行，不影响主流程
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                boolean attmentFail = Optional.of((String) HRMServiceHelper.invokeHRService("hpfs", "IHPFSDevParamConfigService", "queryBusinessValueByBusinessKey", new Object[]{"test_fail_hpfs_sync_attment"}))
                        .map(Boolean::parseBoolean).orElse(false);

                // Unlike the steps above, this test switch is checked before the save, so no
                // attachment work is done when it is on.
                if (ChgRecordMsgUtils.notExistSuccessStep(existStatus, PerChgStatusEnum.SYNC_ATTMENT_S.getCode())) {
                    if (attmentFail) {
                        throw new KDBizException("test_fail_hpfs_sync_attment true");
                    }
                    saveBosAttach(perChgBizInfoNew);
                    ChgRecordMsgUtils.setStatusAndMsgByEnum(billDy, PerChgStatusEnum.SYNC_ATTMENT_S, true, perChgBizInfoNew);
                }
            } catch (Exception ex) {
                // A failed attachment save returns false, so the user sync below does not run.
                txHandle.markRollback();
                LOG.error("==afterPerSaveSuccess_synAttach==", ex);
                ChgRecordMsgUtils.setStatusAndMsgByEnumWrite(billDy, PerChgStatusEnum.SYNC_ATTMENT_F, false, perChgBizInfoNew);
                return false;
            }
        }
        // 同步用户到系统管理，重要，影响登录系统
        if (ChgRecordMsgUtils.notExistSuccessStep(existStatus, PerChgStatusEnum.SYNC_BOSUSER_S.getCode())) {
            // Step code "110". It is not wrapped in a transaction opened here.
            boolean bosuserFail = Optional.of((String) HRMServiceHelper.invokeHRService("hpfs", "IHPFSDevParamConfigService", "queryBusinessValueByBusinessKey", new Object[]{"test_fail_hpfs_sync_bosuser"}))
                    .map(Boolean::parseBoolean).orElse(false);
            Map<String, Object> retMap = syncBosUser(perChgBizInfoNew);
            // Counts as failed when: the switch is on; the result is empty, which includes a
            // caught remote exception; the result has no "success" key; or it reports success
            // false.
            if (bosuserFail || HRMapUtils.isEmpty(retMap) || !retMap.containsKey("success")
                    || !(Boolean) retMap.get("success")) {
                ChgRecordMsgUtils.setStatusAndMsgByEnumWrite(billDy, PerChgStatusEnum.SYNC_BOSUSER_F, false, perChgBizInfoNew);
                return false;
            }
            ChgRecordMsgUtils.setStatusAndMsgByEnum(billDy, PerChgStatusEnum.SYNC_BOSUSER_S, true, perChgBizInfoNew);
        }
        return true;
    }

    /**
     * Message failures are recorded with a status and logged but never rethrown, so this method
     * does not abort the caller.
     */
    @Override
    public void otherAfterPerSaveSuccess(PerChgBizInfoNew perChgBizInfoNew, Map<String, Object> res, DynamicObject billDy) {
        syncTimeZone(perChgBizInfoNew, res);
        // 消息通知
        DynamicObject chgActionDy = perChgBizInfoNew.getChgActionDy();
        if (chgActionDy != null && HRStringUtils.isNotEmpty(chgActionDy.getString("msgnumber"))) {
            try {
                Boolean msgFail = Optional.of((String) HRMServiceHelper.invokeHRService("hpfs", "IHPFSDevParamConfigService", "queryBusinessValueByBusinessKey", new Object[]{"test_fail_hpfs_sync_msg"}))
                        .map(Boolean::parseBoolean).orElse(false);

                // Step code "50". Unlike smallestAfterPerSaveSuccess, this reads the status from
                // billDy again instead of using an earlier list.
                if (ChgRecordMsgUtils.notExistSuccessStep(ChgRecordMsgUtils.getStatus(billDy), PerChgStatusEnum.SYNC_MSG_S.getCode())) {
                    if (msgFail) {
                        throw new KDBizException("test_fail_hpfs_sync_msg true");
                    }
                    String msgNumber = chgActionDy.getString("msgnumber");
                    SendMsgHelper.sendHpfsMsg(msgNumber, perChgBizInfoNew);
                    ChgRecordMsgUtils.setStatusAndMsgByEnum(billDy, PerChgStatusEnum.SYNC_MSG_S, true, perChgBizInfoNew);
                }
            } catch (Exception ex) {
                ChgRecordMsgUtils.setStatusAndMsgByEnum(billDy, PerChgStatusEnum.SYNC_MSG_F, false, perChgBizInfoNew);
                LOG.error("==syncSendHpfsMsgError==", ex);
            }
        }
    }

    /**
     * Gets the base locations from one of two sources, then pushes their time zones to system
     * users. Nothing is sent when no base location is found.
     */
    private void syncTimeZone(PerChgBizInfoNew perChgBizInfoNew, Map<String, Object> res) {
        List<DynamicObject> baseLocations = new ArrayList<>();
        // With no save response, queries the in-effect base locations of the change's employees.
        // For each employee it uses the before-change id, or the after-change id when that is
        // null; for example bEmpId null and aEmpId 7 gives 7.
        if (res == null || res.size() == 0) {
            //异动标准时区值
            Set<Long> empSets = perChgBizInfoNew.getEmpList().stream().map(bean -> Objects.isNull(bean.getbEmpId()) ? bean.getaEmpId() : bean.getbEmpId())
                    .collect(Collectors.toSet());
            DynamicObject[] basLocations = HRPIBaseLocationResposity.queryEffectBaseLocation(empSets);
            baseLocations = Arrays.stream(basLocations).collect(Collectors.toList());
        } else {
            // Follows res.data[0].data.versionChangeRespDataList. A missing level makes the
            // Optional empty, so the result is null and no base locations are collected.
            List<HashMap<String, Object>> changedDyList = (List<HashMap<String, Object>>) Optional.of(res).map(value -> value.get("data"))
                    .filter(value -> ((List) value).size() > 0).map(value -> ((List) value).get(0))
                    .map(value -> ((Map) value).get("data")).map(value -> ((Map) value).get("versionChangeRespDataList"))
                    .orElse(null);
            if (changedDyList != null && !changedDyList.isEmpty()) {
                // Keeps only new "hrpi_baselocation" objects whose businessstatus is "1", whose
                // end date equals the system max date, and that are the current version.
                baseLocations = changedDyList.stream().filter(item -> "hrpi_baselocation".equals(item.get("entitynumber")))
                        .flatMap(item -> {
                            DynamicObject[] objs = (DynamicObject[]) item.get("newDynamicObjects");
                            return Arrays.stream(objs);
                        }).filter(item -> "1".equals(item.getString("businessstatus")) && HRDateTimeUtils.getSysMaxDate().equals(item.getDate("enddate"))
                                && item.getBoolean("iscurrentversion")).collect(Collectors.toList());
            }
        }
        if (!CollectionUtils.isEmpty(baseLocations)) {
            try {
                // Failures are logged only, so a time zone sync error never fails the caller.
                HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIInteService", "syncTimeZoneToBosUserByBaseLocation", new Object[]{baseLocations, null});
            } catch (Exception e) {
                LOG.error("syncTimeZone exception:", e);
            }
        }
    }


    /**
     * Needs non-empty person and employment lists, since it reads the last element of each.
     */
    private void syncLicebseCert(PerChgBizInfoNew perChgBizInfoNew) {
        HRSubLogTypeEnum subLogType = LogUtil.getLogTypeByChgcategoryId(perChgBizInfoNew.getChgActionDy().getLong("chgcategory.id"));
        LinkedHashMap<String, String> logParamMap = LogUtil.getLogMap(perChgBizInfoNew, subLogType, "synclicebsecert");
        LOG.info(HRBizLoggingUtil.genLogOutStr(LogUtil.mainLogType, subLogType, logParamMap) + "descrip:{},", "begin");
        LOG.info("==begin syncLicebseCert==");
        //证件
        List<PersonBean> personList = perChgBizInfoNew.getPersonList();
        // Uses the last entry of each list as the latest state of the change.
        PersonBean personBean = personList.get(personList.size() - 1);
        //任职
        List<EmpBean> empList = perChgBizInfoNew.getEmpList();
        EmpBean empBean = empList.get(empList.size() - 1);

        Long chgeventId = ChgRecordHelper.getChgEventId(perChgBizInfoNew);
        //人员id
        Long oldPersonId = personBean.getbPersonId();
        Long newPersonId = personBean.getaPersonId();

        //任职信息
        Long oldEmpId = empBean.getbEmpId();

        // Uses the after-change employee number, or the before-change one when that is empty; for
        // example aEmpnumber "" and bEmpnumber "E01" gives "E01".
        String number = HRStringUtils.isEmpty(empBean.getaEmpnumber()) ?
                empBean.getbEmpnumber() : empBean.getaEmpnumber();

        Map<String, Object> params = new HashMap<>(4);
        params.put("chgeventId", chgeventId);
        params.put("oldEmpId", oldEmpId);
        params.put("oldPersonId", oldPersonId);
        params.put("number", number);
        params.put("newPersonId", newPersonId);
        // Not caught here, so an exception goes up to the caller's transaction block and rolls
        // back the other steps that share that transaction.
        HRMServiceHelper.invokeBizService("hr", "hpfs", "IHPFSLicenseService",
                "addOrDelCertService", new Object[]{params});
        LOG.info(HRBizLoggingUtil.genLogOutStr(LogUtil.mainLogType, subLogType, logParamMap) + "descrip:{},", "success");
    }


    /**
     * 保存附件
     *
     * @param perChgBizInfoNew 人员异动业务信息
     */
    private void saveBosAttach(PerChgBizInfoNew perChgBizInfoNew) {
        // Does nothing when the change carries no attachments.
        List<DynamicObject> bosAttachs = perChgBizInfoNew.getBosAttachs();
        if (!CollectionUtils.isEmpty(bosAttachs)) {
            RepositoryUtils.saveDynamicObjects("bos_attachment", bosAttachs);
        }
    }

}
