/*
 * Stands in for the host's kd.hr.hbp.opplugin.web.HRDataBaseOp: the HR base of operation
 * plug-ins. The host (or a driver) initializes it with the operation's entity type and option,
 * then fires the events; the defaults do nothing.
 */
package kd.hr.hbp.opplugin.web;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

public class HRDataBaseOp {
    protected MainEntityType billEntityType;
    protected OperateOption operateOption;

    public void initialize(MainEntityType billEntityType, OperateOption operateOption) {
        this.billEntityType = billEntityType;
        this.operateOption = operateOption;
    }

    public OperateOption getOption() {
        return operateOption;
    }

    public void onAddValidators(AddValidatorsEventArgs args) {
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
    }
}
