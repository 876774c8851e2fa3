/*
 * Builds the person-sync parameters of personnel-change bills, running the steps PersonParamsUtils
 * holds: the must-input check, the change actions loaded, each bill's template fields and its
 * person, employee and assignment beans, the records those beans' change types hold (with the
 * records that hang on them), the change-action field mapping, then the sync payload.
 * Each info is left failed with its message, or ready for the sync. After the sync, the department
 * heads of the changed assignments are written through the org app.
 */
package kd.sdk.hr.hpfs.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.sdk.hr.common.bean.DepempBean;
import kd.sdk.hr.common.bean.EmpBean;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.common.bean.PersonBean;
import kd.sdk.hr.common.enums.FlowTypeEnum;
import kd.sdk.hr.hpfs.business.mservice.helper.ChgRecordHelper;
import kd.sdk.hr.hpfs.business.mservice.helper.HPFSNewChgHelper;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgFlowTypeEnum;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;
import kd.sdk.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;

public class PersonParamsBuilder {

    private static final Log LOG = LogFactory.getLog(PersonParamsBuilder.class);
    private static final List<String> HELD_MODES = Arrays.asList(ChgModeEnum.UNCHANGED.getChgMode(),
            ChgModeEnum.ADD_NEW.getChgMode(), ChgModeEnum.MODIFY.getChgMode(), ChgModeEnum.INVALID.getChgMode());
    /** Per held entity: the key its related rows name it by, then the entities of those rows. */
    private static final Map<String, String[]> RELATED = new HashMap<>(4);

    static {
        RELATED.put("hrpi_person", new String[] {"person", "hrpi_pernontsprop", "hrpi_pertsprop"});
        RELATED.put("hrpi_employee", new String[] {"employee", "hrpi_empentrel"});
        RELATED.put("hrpi_depemp", new String[] {"depemp", "hrpi_empposorgrel", "hrpi_emporgrelall", "hspm_ermanfile"});
    }

    public void validParamsAndBuildParams(List<PerChgBizInfoNew> allPerList) {
        PersonParamsUtils.validMustInput(allPerList);
        List<PerChgBizInfoNew> successData = successOf(allPerList);
        if (successData.isEmpty()) {
            return;
        }
        Set<Long> actionIds = successData.stream().map(PerChgBizInfoNew::getChgActionId).collect(Collectors.toSet());
        DynamicObject[] chgActions = RepositoryUtils.queryDynamicObjects("hpfs_chgaction", "",
                new QFilter("id", "in", actionIds));
        PersonParamsUtils.initChgAction(successData, chgActions);
        for (PerChgBizInfoNew info : successData) {
            DynamicObject bill = new HRBaseServiceHelper(info.getBillSource()).loadSingle(info.getBillId());
            info.setDy(bill);
            PersonParamsUtils.setTplPropertyFromBill(bill);
            setBeans(info, bill);
            info.setEffectivedate(bill.getDate("b_effectivedate"));
            if (info.getChgActionDy() != null) {
                info.setEventId(ChgRecordHelper.getChgEventId(info));
            }
            holdRecords(info);
        }
        PersonParamsUtils.readFieldMapped(successData);
        successData = successOf(successData);
        LOG.info("==validParamsAndBuildParams ready for sync: {}==", successData.size());
        HPFSNewChgHelper.handlePersonParams(successData);
    }

    /**
     * 部门负责人处理：把本次变动新增、修改或失效的部门任职交给组织应用写入部门负责人
     */
    public void setChargePersonByPerChgNew(PerChgBizInfoNew perChgBizInfoNew) {
        List<ChgRecordEntryDto> depEmpRecords = perChgBizInfoNew.getEntityRecord().get("hrpi_depemp");
        if (depEmpRecords == null) {
            return;
        }
        List<Long> depEmpIds = new ArrayList<>(depEmpRecords.size());
        for (ChgRecordEntryDto dto : depEmpRecords) {
            String chgMode = dto.getChgMode();
            if (ChgModeEnum.UNCHANGED.getChgMode().equals(chgMode) || ChgModeEnum.DELETE.getChgMode().equals(chgMode)) {
                continue;
            }
            depEmpIds.add(ChgModeEnum.ADD_NEW.getChgMode().equals(chgMode) ? dto.getIdAfter() : dto.getIdBefore());
        }
        if (!depEmpIds.isEmpty()) {
            HRMServiceHelper.invokeHRMPService("haos", "IHAOSChargePersonService", "syncChargePersonByDepEmp",
                    new Object[] {depEmpIds});
        }
    }

    /**
     * A bill in template shape carries its before and after rows in entries; any other bill in
     * the template header fields filled from its own fields.
     */
    private static void setBeans(PerChgBizInfoNew info, DynamicObject bill) {
        DataEntityPropertyCollection properties = bill.getDataEntityType().getProperties();
        if (properties.containsKey("entry_a_person")) {
            info.setPersonList(PersonParamsUtils.setChgPerListByDyCollect(entry(bill, "entry_b_person"),
                    entry(bill, "entry_a_person")));
            info.setEmpList(PersonParamsUtils.setChgEmpListByDycollect(entry(bill, "entry_b_employee"),
                    entry(bill, "entry_a_employee")));
            info.setDepempList(PersonParamsUtils.setChgDepmListByDycollect(entry(bill, "entry_b_depemp"),
                    entry(bill, "entry_a_depemp")));
        } else {
            info.setPersonList(PersonParamsUtils.setChgPerListByDy(bill));
            info.setEmpList(PersonParamsUtils.setChgEmpListByDy(bill));
            info.setDepempList(PersonParamsUtils.setChgDepmListByDy(bill));
        }
    }

    /**
     * Holds the person, employee and assignment records of the beans' change types, before side
     * then after side, each with the records that hang on it, for the field mapping to write into
     * and the sync to send; first sets the after person's non-time-sequenced property, employee's
     * enterprise relation and assignment's position relation (their current rows) that
     * setIdFromCache links.
     */
    private static void holdRecords(PerChgBizInfoNew info) {
        for (PersonBean person : info.getPersonList()) {
            person.setaPernonId(currentId("hrpi_pernontsprop", "person", person.getaPersonId()));
        }
        for (EmpBean emp : info.getEmpList()) {
            emp.setaEntId(currentId("hrpi_empentrel", "employee", emp.getaEmpId()));
        }
        for (DepempBean depemp : info.getDepempList()) {
            depemp.setaEmpposId(currentId("hrpi_empposorgrel", "depemp", depemp.getaDeempId()));
        }
        for (PersonBean person : info.getPersonList()) {
            hold(info, "hrpi_person", person.getbChgMethod(), person.getbPersonId(), null, false);
            hold(info, "hrpi_person", person.getaChgMethod(), person.getaPersonId(), null, true);
        }
        for (EmpBean emp : info.getEmpList()) {
            hold(info, "hrpi_employee", emp.getbChgMethod(), emp.getbEmpId(), null, false);
            hold(info, "hrpi_employee", emp.getaChgMethod(), emp.getaEmpId(), null, true);
        }
        for (DepempBean depemp : info.getDepempList()) {
            hold(info, "hrpi_depemp", depemp.getbChgMethod(), depemp.getbDepempId(), depemp, false);
            hold(info, "hrpi_depemp", depemp.getaChgMethod(), depemp.getaDeempId(), depemp, true);
        }
    }

    /**
     * Holds the row of entity with the given id, then, with the same change type, the current rows
     * that hang on it (RELATED: the key that names it, then their entities). No change type, or a
     * deleted row, holds nothing.
     */
    private static void hold(PerChgBizInfoNew info, String entity, String chgMode, Long id, DepempBean depemp,
            boolean isAfter) {
        if (!HELD_MODES.contains(chgMode)) {
            return;
        }
        boolean added = ChgModeEnum.ADD_NEW.getChgMode().equals(chgMode);
        holdRow(info, entity, chgMode, added ? null : RepositoryUtils.queryById(entity, id), id, depemp, isAfter);
        String[] related = RELATED.get(entity);
        for (int i = 1; i < related.length; i++) {
            DynamicObject current = added || id == null ? null
                    : PersonParamsUtils.queryEntityData(related[0], related[i], id);
            holdRow(info, related[i], chgMode, current, null, null, isAfter);
        }
    }

    /**
     * An unchanged row is held as it stands; an added one as a new record (the bill's id when it
     * has one) linked through setIdFromCache; a modified or invalidated one as a new version of its
     * current row, held once when both sides name it. An assignment takes its side's values from
     * its bean, and flows in when added, out when invalidated.
     */
    private static void holdRow(PerChgBizInfoNew info, String entity, String chgMode, DynamicObject current, Long id,
            DepempBean depemp, boolean isAfter) {
        if (ChgModeEnum.UNCHANGED.getChgMode().equals(chgMode)) {
            ChgRecordHelper.unChgIdRecord(info, current, entity);
            return;
        }
        boolean added = ChgModeEnum.ADD_NEW.getChgMode().equals(chgMode);
        boolean invalid = ChgModeEnum.INVALID.getChgMode().equals(chgMode);
        if (!added && current == null) {
            return;
        }
        // A new object each time: one bill may add several assignments.
        DynamicObject record = added ? ChgRecordHelper.createDynamicObject(null, entity)
                : ChgRecordHelper.getHisDyByBoId(info, current, entity);
        boolean held = info.getEntityRecord().getOrDefault(entity, Collections.emptyList()).stream()
                .anyMatch(dto -> dto.getDataDy() == record);
        if (added && id != null && id != 0L) {
            record.set("id", id);
        }
        if (depemp != null) {
            setDepempVal(record, depemp, isAfter);
        }
        PersonParamsUtils.wrapCommonField(record);
        HPFSNewChgHelper.checkBusistatus(chgMode, record);
        String flowType = ChgFlowTypeEnum.FLOW_UNRELATED.getFlowType();
        if (depemp != null && (added || invalid)) {
            flowType = added ? FlowTypeEnum.IN.getValue() : FlowTypeEnum.OUT.getValue();
        }
        if (added) {
            HPFSNewChgHelper.setIdFromCache(info, record);
            ChgRecordHelper.addChgIdRecord(entity, info, record.getLong("id"), flowType, record);
        } else if (!held) {
            ChgRecordHelper.updIdsRecord(entity, current, record, info, chgMode, flowType);
        }
    }

    /**
     * The assignment fields of one side of the bean (job among them), with its position type from
     * which of position, standard position and job it holds.
     */
    private static void setDepempVal(DynamicObject record, DepempBean depemp, boolean isAfter) {
        String[] fields = {"adminorg", "postype", "posstatus", "startdate", "enddate", "businessstatus", "org",
            "empgroup", "affiliateadminorg", "bsed"};
        Object[] values = isAfter
                ? new Object[] {depemp.getaAdminorg(), depemp.getaPostype(), depemp.getaPosstatus(),
                    depemp.getaStartdate(), depemp.getaEnddate(), depemp.getaBusinessStatus(), depemp.getaOrg(),
                    depemp.getaEmpgroup(), depemp.getaAffiliateadminorg(), depemp.getaBsed()}
                : new Object[] {depemp.getbAdminorg(), depemp.getbPostype(), depemp.getbPosstatus(),
                    depemp.getbStartdate(), depemp.getbEnddate(), depemp.getbBusinessStatus(), depemp.getbOrg(),
                    depemp.getbEmpgroup(), depemp.getbAffiliateadminorg(), depemp.getbBsed()};
        for (int i = 0; i < fields.length; i++) {
            record.set(fields[i], values[i]);
        }
        PersonParamsUtils.setPositionVal(record, depemp, true, isAfter);
        record.set("apositiontype", PersonParamsUtils.getPostType(depemp, isAfter));
    }

    /** The id of the current row of entity whose key is the given id; null when there is none. */
    private static Long currentId(String entity, String key, Long id) {
        DynamicObject current = id == null ? null : PersonParamsUtils.queryEntityData(key, entity, id);
        return current == null ? null : current.getLong("id");
    }

    private static DynamicObjectCollection entry(DynamicObject bill, String entry) {
        return bill.getDataEntityType().getProperties().containsKey(entry) ? bill.getDynamicObjectCollection(entry) : null;
    }

    private static List<PerChgBizInfoNew> successOf(List<PerChgBizInfoNew> infos) {
        return infos.stream().filter(PerChgBizInfoNew::isSuccess).collect(Collectors.toList());
    }
}
