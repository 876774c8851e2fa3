/*
 * Operation plugin for person-change bills. It loads every bill field plus the two tag fields and
 * registers three validators. After the transaction it writes a change record for each bill,
 * decodes person-change info from the bills, and passes that info with the bills to
 * PerChgNewBillUtils.saveBatchPersonAttach. PerChgTplSubmitEffectValidator is where
 * encodePerChgInfo writes such info onto the bills.
 */
package kd.sdk.hr.hpfs.opplugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.hpfs.utils.ChgRecordMsgUtils;
import kd.sdk.hr.hpfs.utils.PerChgNewBillUtils;

public class PerChgTplSubmitEffectOp extends HRDataBaseOp {
    protected static final Log LOGGER = LogFactory.getLog(PerChgTplSubmitEffectOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        // All fields are loaded because the validators and utilities read and set bill fields
        // beyond the defaults. The tag fields are added only when missing, which avoids duplicate
        // keys.
        args.getFieldKeys().addAll(billEntityType.getAllFields().keySet());
        if (!args.getFieldKeys().contains("perchgbizinfo_tag")) {
            args.getFieldKeys().add("perchgbizinfo_tag");
        }
        if (!args.getFieldKeys().contains("errmsg_tag")) {
            args.getFieldKeys().add("errmsg_tag");
        }
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // Validators run in this order: retry status checks, then business retry checks, then the
        // effect validator that fills fields and builds sync parameters.
        args.getValidators().add(new PerChgTplRetryValidator());
        args.getValidators().add(new BusinessPerChgTplRetryValidator());
        args.getValidators().add(new PerChgTplSubmitEffectValidator());
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        saveEffectData(args.getDataEntities());
    }

    private void saveEffectData(DynamicObject[] bills) {
        if (bills == null || bills.length < 1) {
            return;
        }
        //记录业务数据操作记录(新建、修改、提交)
        for (DynamicObject dynamicObject : bills) {
            // A record is written for every bill, even when no change info decodes below.
            ChgRecordMsgUtils.perChangeRecord(dynamicObject,getOption());
        }
        List<PerChgBizInfoNew> perChgBizInfoNews = PerChgNewBillUtils.decodePerChgInfo(bills);
        // If no info decodes, the step ends with a warning and no attachments are saved.
        if (CollectionUtils.isEmpty(perChgBizInfoNews)) {
            LOGGER.warn("==perChgTpl_saveEffectDataEmpty==");
            return;
        }
        PerChgNewBillUtils.saveBatchPersonAttach(perChgBizInfoNews, bills);

    }

}
