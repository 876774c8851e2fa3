/*
 * Gates the donothing_retry operation by change-record status. An entity with no recorded status,
 * or with "10", gets the _0 error. One with "20" gets the _1 error. Any other status list passes,
 * and other operations skip validation entirely.
 */
package kd.sdk.hr.hpfs.opplugin;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.sdk.hr.hpfs.common.enums.PerChgStatusEnum;
import kd.sdk.hr.hpfs.utils.ChgRecordMsgUtils;

public class PerChgTplRetryValidator extends AbstractValidator {

    @Override
    public void validate() {
        if (!"donothing_retry".equals(this.getOperateKey())) {
            return;
        }

        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            List<String> existStatusList = ChgRecordMsgUtils.getStatus(extendedDataEntity.getDataEntity());
            if (HRCollUtil.isEmpty(existStatusList) || existStatusList
                .contains(PerChgStatusEnum.UNEXECUTED.getCode())) {
                addErrorMessage(extendedDataEntity,
                        ResManager.loadKDString("未同步失败，无法进行重新同步人员。", "PerChgTplRetryValidator_0", "sdk-hr", new Object[0]));
                // The continue stops an entity whose list holds both "10" and "20" from receiving
                // both errors.
                continue;
            }
            if (existStatusList.contains(PerChgStatusEnum.PROGRESS.getCode())) {
                addErrorMessage(extendedDataEntity,
                    ResManager.loadKDString("数据正在同步中，请稍后查看同步结果。", "PerChgTplRetryValidator_1", "sdk-hr", new Object[0]));
            }
        }
    }

}
