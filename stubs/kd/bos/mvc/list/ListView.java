/* Stands in for the host's list view (the host's implementation of IListView): a form view with a focused row. */
package kd.bos.mvc.list;

import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView implements IListView {
    private Object focusRowPkId;

    public ListView(ListShowParameter listShowParameter) {
        super(listShowParameter, null);
    }

    @Override
    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    public void setFocusRowPkId(Object focusRowPkId) {
        this.focusRowPkId = focusRowPkId;
    }
}
