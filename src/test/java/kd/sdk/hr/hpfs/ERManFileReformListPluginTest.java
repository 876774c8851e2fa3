/*
 * Drives ERManFileReformListPlugin with a ListView over a ListShowParameter for the
 * hspm_erfilelistreform form. The instance initializer wires the parameter and the view into the
 * plugin, and JUnit builds a new instance for every test method, so no state carries over. The
 * tests call the plugin's event handlers directly and read back the filters, filter defaults,
 * pinned columns, formatted end dates and forms opened.
 */
package kd.sdk.hr.hpfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sdk.hr.HostTestBase;
import kd.sdk.hr.hpfs.formplugin.file.reform.ERManFileReformListPlugin;

public class ERManFileReformListPluginTest extends HostTestBase {
    private final ListShowParameter param = new ListShowParameter();
    private final ListView view = new ListView(param);
    private final ERManFileReformListPlugin plugin = new ERManFileReformListPlugin();

    {
        param.setBillFormId("hspm_erfilelistreform");
        plugin.setView(view);
    }

    /**
     * Runs setFilter on a fresh list and compares the QFilter list's toString, so both the order
     * and the text of the filters are checked.
     */
    private String filters() {
        List<QFilter> filters = new ArrayList<>();
        plugin.setFilter(new SetFilterEvent(filters));
        return filters.toString();
    }

    @Test
    public void personFileListFiltersAndOrgDefault() {
        // Without a batch map the list shows rows with initstatus 2, current versions and
        // datastatus 1.
        assertEquals("[initstatus = 2, iscurrentversion = 1, datastatus = 1]", filters());
        Map<String, Object> batches = new HashMap<>();
        batches.put("hrpi_onboardempexp_init", "");
        batches.put("hrpi_quitempexp_init", "Q1");
        // An empty onboard batch is passed over, so the quit batch Q1 is used; once the onboard
        // batch is O1 it takes precedence.
        param.setCustomParam("hric$subTaskInitBatchMap", batches);
        assertEquals("[initbatch = Q1, iscurrentversion = 1, datastatus = 1]", filters());
        batches.put("hrpi_onboardempexp_init", "O1");
        assertEquals("[initbatch = O1, iscurrentversion = 1, datastatus = 1]", filters());

        FilterContainerInitArgs args = new FilterContainerInitArgs();
        FilterColumn org = new FilterColumn("org.name");
        org.setDefaultValue("100");
        args.getCommonFilterColumns().add(org);
        plugin.filterContainerInit(args);
        // The first filterContainerInit clears the org default "100" to an empty string.
        assertEquals("", org.getDefaultValue());
        org.setDefaultValue("100");
        plugin.filterContainerInit(args);
        // A second call on the same plugin leaves the restored "100" alone.
        assertEquals("100", org.getDefaultValue());
    }

    @Test
    public void pinnedColumnsAndEndDates() throws Exception {
        List<String> pinned = new ArrayList<>();
        // Each fake column records its key whenever setFixed is called, whatever the flag, so
        // pinned lists the columns the plugin touched.
        List<IListColumn> columns = Arrays.asList("name", "person.name", "enddate").stream().map(key -> new IListColumn() {
            @Override
            public String getListFieldKey() {
                return key;
            }

            @Override
            public void setFixed(boolean fixed) {
                pinned.add(key);
            }
        }).collect(Collectors.toList());
        plugin.beforeCreateListColumns(new BeforeCreateListColumnsArgs(columns));
        assertEquals(Arrays.asList("name", "person.name"), pinned);

        // An end date of 2999-12-30 shows as a blank; an end date before the start shows the start
        // date; a later end date leaves the format value null.
        assertEquals(" ", endDateText("2999-12-30", "2020-01-01"));
        assertEquals("2021-05-01", endDateText("2021-04-30", "2021-05-01"));
        assertNull(endDateText("2021-06-30", "2021-05-01"));
    }

    /**
     * Builds a row with both dates and runs packageData for the enddate column, returning whatever
     * format value the plugin set.
     */
    private Object endDateText(String end, String start) throws Exception {
        DynamicObject row = new DynamicObject();
        row.set("enddate", HRDateTimeUtils.parseDate(end));
        row.set("startdate", HRDateTimeUtils.parseDate(start));
        PackageDataEvent event = new PackageDataEvent(new AbstractColumnDesc("enddate"), row);
        plugin.packageData(event);
        return event.getFormatValue();
    }

    @Test
    public void nameClickOpensTheFileDetailPage() {
        DynamicObject file = ORM.save(new DynamicObject(EntityMetadataCache.getDataEntityType("hspm_ermanfile")));
        view.setFocusRowPkId(file.getPkValue());
        HyperLinkClickArgs other = new HyperLinkClickArgs(new HyperLinkClickEvent("number", 0));
        plugin.billListHyperLinkClick(other);
        // A click on the "number" column opens nothing.
        assertTrue(view.getShownForms().isEmpty());
        HyperLinkClickArgs click = new HyperLinkClickArgs(new HyperLinkClickEvent("person_name", 0));
        plugin.billListHyperLinkClick(click);
        // A click on person_name cancels the default handling and opens hspm_ermanfilereform with
        // erfileId set to the focused row's pk.
        assertTrue(click.isCancel());
        assertEquals("hspm_ermanfilereform", view.getShownForms().get(0).getFormId());
        assertEquals(file.getPkValue(), view.getShownForms().get(0).getCustomParam("erfileId"));
    }
}
