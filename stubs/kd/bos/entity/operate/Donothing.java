/* Stands in for the host's kd.bos.entity.operate.Donothing: a form operation that runs no data service, with its option. */
package kd.bos.entity.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.operate.FormOperate;

public class Donothing extends FormOperate {
    public Donothing(String operateKey, OperateOption option) {
        super(operateKey, option);
    }
}
