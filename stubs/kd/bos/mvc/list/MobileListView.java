/* Stands in for the host's mobile list view: a list view on a mobile client; its entity type is the bill form's. */
package kd.bos.mvc.list;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IMobileView;

public class MobileListView extends ListView implements IMobileView {
    public MobileListView(FormShowParameter formShowParameter, String billFormId) {
        super(formShowParameter, billFormId);
    }

    public String getEntityTypeId() {
        return getBillFormId();
    }
}
