/* Stands in for the host's kd.bos.form.operate.FormOperate: an operation a form runs, by its key, with the option it runs with. */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class FormOperate {
    private final String operateKey;
    private final OperateOption option;

    public FormOperate(String operateKey) {
        this(operateKey, OperateOption.create());
    }

    public FormOperate(String operateKey, OperateOption option) {
        this.operateKey = operateKey;
        this.option = option;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }
}
