/* Stands in for the host's mobile bill view: a bill form on a mobile client (form id from its show parameter, entity from its data). */
package kd.bos.mvc.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IMobileView;
import kd.bos.mvc.form.FormView;

public class MobileBillView extends FormView implements IMobileView {
    public MobileBillView(FormShowParameter formShowParameter, DynamicObject dataEntity) {
        super(formShowParameter, dataEntity);
    }

    public String getFormId() {
        return getFormShowParameter().getFormId();
    }
}
