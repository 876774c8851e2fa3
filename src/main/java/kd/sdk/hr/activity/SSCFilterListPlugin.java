/*
 * Limits a list to records whose creator is the current user when that list, or the page that
 * opened it, was shown with the custom parameter sourceSSCMenu set to the string "true". Any other
 * value, a missing parameter, or no parent view leaves the filters unchanged. In the parent case
 * the flag is also copied onto this view's own show parameter, so later calls take the direct
 * branch.
 */
package kd.sdk.hr.activity;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class SSCFilterListPlugin extends HRDataBaseList {

    private static final String SOURCESSCMENU = "sourceSSCMenu";

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        List<QFilter> qFilters = setFilterEvent.getQFilters();
        // A null filter list means nothing is added.
        if (qFilters != null) {
            String sourceSSCMenu = this.getView().getFormShowParameter().getCustomParam(SOURCESSCMENU);
            if (HRStringUtils.equals(Boolean.toString(Boolean.TRUE), sourceSSCMenu)) {
                // The creator condition is added next to the conditions already in the list; none
                // is removed.
                qFilters.add(new QFilter("creator", "=", RequestContext.get().getCurrUserId()));
            } else {
                String parentPageId = this.getView().getFormShowParameter().getParentPageId();
                // The parent view is looked up without plugins; null means there is no such page
                // and no filter is added.
                IFormView parentView = this.getView().getViewNoPlugin(parentPageId);
                if (parentView != null) {
                    //父页面来自共享菜单时，同样按创建人过滤
                    String parentSourceSSCMenu = parentView.getFormShowParameter().getCustomParam(SOURCESSCMENU);
                    if (HRStringUtils.equals(Boolean.toString(Boolean.TRUE), parentSourceSSCMenu)) {
                        // Storing the flag here means the next setFilter call is decided without
                        // reading the parent again.
                        this.getView().getFormShowParameter().setCustomParam(SOURCESSCMENU,
                                Boolean.toString(Boolean.TRUE));
                        qFilters.add(new QFilter("creator", "=", RequestContext.get().getCurrUserId()));
                    }
                }
            }
        }
    }
}
