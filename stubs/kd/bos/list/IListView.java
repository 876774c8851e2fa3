/* Stands in for the host's kd.bos.list.IListView: a list view and the bill form its rows open in. */
package kd.bos.list;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    String getBillFormId();
}
