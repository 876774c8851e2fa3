/* Stands in for the host's kd.bos.list.IListView: an open list. */
package kd.bos.list;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    Object getFocusRowPkId();
    String getBillFormId();
}
