/*
 * Tests SSCFilterListPlugin.setFilter. When sourceSSCMenu is "true" on the list's own params or on
 * its parent page's params, the plug-in adds exactly one filter, creator = the current user's id,
 * and copies the flag onto the list. With the flag "false", or with no flag and no parent, it adds
 * nothing.
 */
package kd.sdk.hr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.sdk.hr.HostTestBase;

public class SSCFilterListPluginTest extends HostTestBase {

    /**
     * Each call builds a fresh plug-in on a view of the given parameter and returns the list that
     * setFilter added to, which starts out empty.
     */
    private List<QFilter> setFilter(FormShowParameter listParam) {
        SSCFilterListPlugin plugin = new SSCFilterListPlugin();
        plugin.setView(new FormView(listParam, null));
        List<QFilter> filters = new ArrayList<>();
        plugin.setFilter(new SetFilterEvent(filters));
        return filters;
    }

    @Test
    public void sharedServiceMenuListShowsOnlyOwnRecords() {
        // The user id 42 set here is the value expected in the creator filter.
        RequestContext.get().setCurrUserId(42L);
        FormShowParameter param = new FormShowParameter();
        param.setCustomParam("sourceSSCMenu", "true");
        List<QFilter> filters = setFilter(param);
        assertEquals(1, filters.size());
        assertEquals("creator = 42", filters.get(0).toString());
    }

    @Test
    public void flagOnTheParentPageIsCopiedAndFilters() {
        RequestContext.get().setCurrUserId(7L);
        FormShowParameter parent = new FormShowParameter();
        parent.setCustomParam("sourceSSCMenu", "true");
        // The parent's view is built only so that the list's parentPageId can reach the parent's
        // custom params.
        new FormView(parent, null);
        FormShowParameter list = new FormShowParameter();
        list.setParentPageId(parent.getPageId());
        List<QFilter> filters = setFilter(list);
        assertEquals("creator = 7", filters.get(0).toString());
        // Besides filtering, the plug-in writes the parent's flag onto the list's own params.
        assertEquals("true", list.getCustomParam("sourceSSCMenu"));
    }

    @Test
    public void noFlagOrNoParentLeavesTheFiltersAlone() {
        FormShowParameter parent = new FormShowParameter();
        parent.setCustomParam("sourceSSCMenu", "false");
        new FormView(parent, null);
        FormShowParameter list = new FormShowParameter();
        list.setParentPageId(parent.getPageId());
        assertTrue(setFilter(list).isEmpty());
        // A list with no parent and no flag also adds no filter.
        assertTrue(setFilter(new FormShowParameter()).isEmpty());
    }
}
