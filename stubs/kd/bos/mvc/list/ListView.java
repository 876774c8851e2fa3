/* Stands in for the host's list view (the host's implementation of IListView): a view without a bill model, listing rows of a bill form, with a focused row. */
package kd.bos.mvc.list;

import kd.bos.form.FormShowParameter;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {
    private final String billFormId;
    private Object focusRowPkId;

    public ListView(ListShowParameter listShowParameter) {
        this(listShowParameter, listShowParameter.getBillFormId());
    }

    public ListView(FormShowParameter formShowParameter, String billFormId) {
        super(formShowParameter, null);
        this.billFormId = billFormId;
    }

    @Override
    public String getBillFormId() {
        return billFormId;
    }

    @Override
    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    public void setFocusRowPkId(Object focusRowPkId) {
        this.focusRowPkId = focusRowPkId;
    }
}
