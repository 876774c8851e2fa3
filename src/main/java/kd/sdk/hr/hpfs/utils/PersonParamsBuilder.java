/*
 * Builds the person-sync parameters of personnel-change bills, running the steps PersonParamsUtils
 * holds: the must-input check, the change actions loaded, each bill's template fields and its
 * person, employee and assignment beans, the change-action field mapping, then the sync payload.
 * Each info is left failed with its message, or ready for the sync. After the sync, the department
 * heads of the changed assignments are written through the org app.
 */
package kd.sdk.hr.hpfs.utils;

import java.util.ArrayList;
import java.util.List;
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
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.hpfs.business.mservice.helper.ChgRecordHelper;
import kd.sdk.hr.hpfs.business.mservice.helper.HPFSNewChgHelper;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;
import kd.sdk.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;

public class PersonParamsBuilder {

    private static final Log LOG = LogFactory.getLog(PersonParamsBuilder.class);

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

    private static DynamicObjectCollection entry(DynamicObject bill, String entry) {
        return bill.getDataEntityType().getProperties().containsKey(entry) ? bill.getDynamicObjectCollection(entry) : null;
    }

    private static List<PerChgBizInfoNew> successOf(List<PerChgBizInfoNew> infos) {
        return infos.stream().filter(PerChgBizInfoNew::isSuccess).collect(Collectors.toList());
    }
}
