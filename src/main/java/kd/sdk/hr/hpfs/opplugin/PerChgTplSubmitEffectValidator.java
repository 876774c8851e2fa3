/*
 * Prepares person-change bills during submit or retry. A bill gets its entry and bill fields
 * filled when it has no perchgbizinfo_tag, and every bill does when the operation is not
 * donothing_retry. Retried bills that already carry the tag are only remembered by number and id
 * and moved to progress status. All bills are then saved. Parameters for the bills that were not
 * remembered are built and checked by PersonParamsBuilder. Each result is either reported as an
 * error or encoded back onto its bill.
 */
package kd.sdk.hr.hpfs.opplugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.hpfs.common.enums.PerChgStatusEnum;
import kd.sdk.hr.hpfs.utils.ChgRecordMsgUtils;
import kd.sdk.hr.hpfs.utils.PerChgNewBillUtils;
import kd.sdk.hr.hpfs.utils.PersonParamsBuilder;

public class PerChgTplSubmitEffectValidator extends AbstractValidator {
    private static final Log LOGGER = LogFactory.getLog(PerChgTplSubmitEffectValidator.class);

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();

        // Bill numbers and ids of retries that already hold info. A bill found in either set is
        // excluded from rebuilding below.
        Set<String> notEmptyInfoBillNo = new HashSet<>(16);
        Set<Long> notEmptyInfoId = new HashSet<>(16);
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String bizInfo = dataEntity.getString("perchgbizinfo_tag");
            // Non-retry operations always rebuild, even when the tag already holds info.
            if (!HRStringUtils.isNotEmpty(bizInfo) || !"donothing_retry".equals(this.getOperateKey())) {
                try {
                    PerChgNewBillUtils.setEntryAndBillFields(dataEntity);
                    PerChgNewBillUtils.setEntryFields(dataEntity);
                } catch (Exception exception) {
                    // A field-filling failure is reported as a validation error, so the host runs
                    // the operation on no half-filled bill.
                    LOGGER.error("==PerChgTplSubmitValidator=={} , error:", dataEntity.getString("id"), exception);
                    addErrorMessage(extendedDataEntity, exception.getMessage());
                }
            } else {
                notEmptyInfoBillNo.add(dataEntity.getString("billno"));
                notEmptyInfoId.add(dataEntity.getLong("id"));
                setProcessStatus(dataEntity);
            }
        }
        DynamicObject[] bills = Arrays.stream(dataEntities).map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
        // The filled fields are saved before parameters are built, for every bill, including
        // remembered retries.
        saveEntryFields(bills);

        List<PerChgBizInfoNew> perChgBizInfoNews = personParamsBuilder(bills, notEmptyInfoBillNo, notEmptyInfoId);

        // Grouped by bill number. For example, bills A (a remembered retry) and B give a map
        // holding only B, and the loop below skips A.
        Map<String, List<PerChgBizInfoNew>> buildMap = perChgBizInfoNews.stream().collect(Collectors.groupingBy(PerChgBizInfoNew::getBillNo));
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String billNo = dataEntity.getString("billno");
            long id = dataEntity.getLong("id");
            if (notEmptyInfoBillNo.contains(billNo) || notEmptyInfoId.contains(id)) {
                LOGGER.error("==PerChgTplSubmitValidator_retryBuild->{} -> {}", billNo, id);
                continue;
            }
            buildSyncParam(buildMap, extendedDataEntity);
        }
    }

    private void setProcessStatus(DynamicObject dy) {
        List<String> existStatusList = ChgRecordMsgUtils.getStatus(dy);
        // The status becomes PROGRESS only when notExistSuccessStep reports no step "30" in the
        // bill's status list.
        if (ChgRecordMsgUtils.notExistSuccessStep(existStatusList, PerChgStatusEnum.SYNC_PERSON_S.getCode())) {
            ChgRecordMsgUtils.setStatusAndMsgByEnum(dy, PerChgStatusEnum.PROGRESS, true, null);
        }
    }

    private void saveEntryFields(DynamicObject[] bills) {
        // The first bill supplies the entity name, so the array must be non-empty and all bills
        // are saved as that one entity type.
        String entityName = bills[0].getDataEntityType().getName();
        new HRBaseServiceHelper(entityName).save(bills);
    }

    private void buildSyncParam(Map<String, List<PerChgBizInfoNew>> buildMap, ExtendedDataEntity extendedDataEntity) {
        DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        String billNo = dataEntity.getString("billno");
        // A bill with no built info is left unchanged and unreported.
        List<PerChgBizInfoNew> bizInfoNews = buildMap.get(billNo);
        if (CollectionUtils.isNotEmpty(bizInfoNews)) {
            // Only the first info built for a bill number is used.
            PerChgBizInfoNew perChgBizInfoNew = bizInfoNews.get(0);
            boolean success = perChgBizInfoNew.isSuccess();
            if (!success) {
                // A failed build rejects the bill with the builder's message and skips both
                // encoding and the status change.
                addErrorMessage(extendedDataEntity, perChgBizInfoNew.getErrMsg());
                return;
            }
            PerChgNewBillUtils.encodePerChgInfo(perChgBizInfoNew, dataEntity);
            setProcessStatus(dataEntity);
        }
    }

    private List<PerChgBizInfoNew> personParamsBuilder(DynamicObject[] bills, Set<String> notEmptyInfoBillNo, Set<Long> notEmptyInfoId) {
        PersonParamsBuilder builder = new PersonParamsBuilder();
        List<PerChgBizInfoNew> allPerList = new ArrayList<>();
        Arrays.stream(bills).forEach(bill -> {
            PerChgBizInfoNew perChgBizInfoNew = new PerChgBizInfoNew();
            long id = bill.getLong("id");
            perChgBizInfoNew.setBillId(id);
            String billNo = bill.getString("billno");
            perChgBizInfoNew.setBillNo(billNo);
            // Remembered retries are dropped after their id and number are set, so they never
            // reach the builder.
            if (notEmptyInfoBillNo.contains(billNo) || notEmptyInfoId.contains(id)) {
                LOGGER.error("==PerChgTplSubmitValidator_retry->{} -> {}", billNo, id);
                return;
            }
            perChgBizInfoNew.setBillSource(bill.getDataEntityType().getName());
            perChgBizInfoNew.setChgActionId(bill.getLong("affaction.id"));
            allPerList.add(perChgBizInfoNew);
        });
        // The same list is returned after validParamsAndBuildParams, so whatever it sets on these
        // objects reaches buildSyncParam.
        builder.validParamsAndBuildParams(allPerList);
        return allPerList;
    }


}
