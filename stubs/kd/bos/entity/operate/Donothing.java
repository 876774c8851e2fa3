/* Stands in for the host's kd.bos.entity.operate.Donothing: a form operation that runs no data service, with its option. */
package kd.bos.entity.operate;

import kd.bos.dataentity.OperateOption;

public class Donothing {
    private final String operateKey;
    private final OperateOption option;

    public Donothing(String operateKey, OperateOption option) {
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
