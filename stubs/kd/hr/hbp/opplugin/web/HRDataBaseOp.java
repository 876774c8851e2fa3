/*
 * Stands in for the host's kd.hr.hbp.opplugin.web.HRDataBaseOp: the HR base of operation
 * plug-ins. The host (or a driver) initializes it with the operation's entity type and option,
 * then fires the events; the defaults do nothing.
 *
 * Driver member (not the host's API): runOperation runs an operation as the host does, in its
 * order: onPreparePropertys, onAddValidators, every validator added (each on all the rows, so one
 * validator's errors do not hide rows from the next), then for the rows no validator rejected
 * beforeExecuteOperationTransaction, beginOperationTransaction, the operation's own save of the
 * rows (only for an operation whose type, declared on the entity type, is "save" or "submit"), and
 * afterExecuteOperationTransaction. It answers the validators' errors; getValidators keeps the
 * validators the run added.
 */
package kd.hr.hbp.opplugin.web;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.ORM;

public class HRDataBaseOp {
    protected MainEntityType billEntityType;
    protected OperateOption operateOption;
    private final List<AbstractValidator> validators = new ArrayList<>();

    public void initialize(MainEntityType billEntityType, OperateOption operateOption) {
        this.billEntityType = billEntityType;
        this.operateOption = operateOption;
    }

    public OperateOption getOption() {
        return operateOption;
    }

    public void onPreparePropertys(PreparePropertysEventArgs args) {
    }

    public void onAddValidators(AddValidatorsEventArgs args) {
    }

    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
    }

    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
    }

    /** Driver: the validators the last runOperation added. */
    public List<AbstractValidator> getValidators() {
        return validators;
    }

    /** Driver: runs the operation on the rows as the host does (see the head of this file) and answers the validators' errors. */
    public List<OperateErrorInfo> runOperation(String operateKey, DynamicObject... dataEntities) {
        if (operateOption == null) {
            operateOption = OperateOption.create();
        }
        onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs addValidators = new AddValidatorsEventArgs();
        onAddValidators(addValidators);
        validators.clear();
        validators.addAll(addValidators.getValidators());
        ExtendedDataEntity[] extended = new ExtendedDataEntity[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            extended[i] = new ExtendedDataEntity(dataEntities[i], i, 0);
        }
        List<OperateErrorInfo> errors = new ArrayList<>();
        for (AbstractValidator validator : validators) {
            validator.setDataEntities(extended);
            validator.setOperateKey(operateKey);
            validator.setOption(operateOption);
            validator.validate();
            errors.addAll(validator.getValidateResult());
        }
        Set<Object> rejected = new HashSet<>();
        errors.forEach(error -> rejected.add(error.getPkValue()));
        List<DynamicObject> passed = new ArrayList<>();
        for (DynamicObject dataEntity : dataEntities) {
            if (!rejected.contains(dataEntity.getPkValue())) {
                passed.add(dataEntity);
            }
        }
        DynamicObject[] rows = passed.toArray(new DynamicObject[0]);
        if (rows.length == 0) {
            return errors;
        }
        beforeExecuteOperationTransaction(new BeforeOperationArgs(operateKey, rows));
        beginOperationTransaction(new BeginOperationTransactionArgs(operateKey, rows));
        String operationType = billEntityType.getOperationType(operateKey);
        if ("save".equals(operationType) || "submit".equals(operationType)) {
            for (DynamicObject row : rows) {
                ORM.save(row);
            }
        }
        afterExecuteOperationTransaction(new AfterOperationArgs(operateKey, rows));
        return errors;
    }
}
