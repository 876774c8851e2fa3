/* Stands in for the host's list view: a view without a bill model, listing rows of a bill form. */
package kd.bos.mvc.list;

import kd.bos.form.FormShowParameter;
import kd.bos.list.IListView;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {
    private final String billFormId;

    public ListView(FormShowParameter formShowParameter, String billFormId) {
        super(formShowParameter, null);
        this.billFormId = billFormId;
    }

    @Override
    public String getBillFormId() {
        return billFormId;
    }
}
