/*
 * Blocks a repeated donothing_retry operation on records whose change-record status list contains
 * "130". Every data entity whose status list from ChgRecordMsgUtils holds that code gets the error
 * loaded under key BusinessPerChgTplRetryValidator_0. Every other operation returns without
 * checking anything.
 */
package kd.sdk.hr.hpfs.opplugin;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.sdk.hr.hpfs.common.enums.PerChgStatusEnum;
import kd.sdk.hr.hpfs.utils.ChgRecordMsgUtils;

/**
 * 校验业务数据，是否同步成功
 */
public class BusinessPerChgTplRetryValidator extends AbstractValidator {

    @Override
    public void validate() {
        if (!"donothing_retry".equals(this.getOperateKey())) {
            return;
        }

        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            List<String> existStatusList = ChgRecordMsgUtils.getStatus(extendedDataEntity.getDataEntity());
            if (existStatusList.contains(PerChgStatusEnum.SYNC_STATUS_CHG_S.getCode())) {
                String errorMsg = ResManager.loadKDString("数据已同步成功，请勿重复操作。", "BusinessPerChgTplRetryValidator_0",
                    "sdk-hr", new Object[0]);
                addErrorMessage(extendedDataEntity, errorMsg);
            }
        }
    }

}
