/*
 * Tests ActivitySSCFilterPlugin: the filter column it adds on activityins.taskswitch, how
 * setFilter rewrites conditions on that column (nested ones too), and that no column is added when
 * the instance entity has no taskswitch property. The seeded data is activity a1, whose instance
 * has taskswitch "1", and a3, whose instance has "3".
 */
package kd.sdk.hr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.HostTestBase;

public class ActivitySSCFilterPluginTest extends HostTestBase {
    private final ActivitySSCFilterPlugin plugin = new ActivitySSCFilterPlugin();

    /**
     * Returns the numbers of the activities the filter matches, sorted, so the assertions do not
     * depend on the order the rows come back in.
     */
    private List<String> numbersMatching(QFilter filter) {
        return Arrays.stream(new HRBaseServiceHelper("hrcs_activity").query("number", new QFilter[] {filter}))
                .map(row -> row.getString("number")).sorted().collect(Collectors.toList());
    }

    /**
     * Each instance is saved before its activity so that its primary key exists when the
     * activity's reference is set to it.
     */
    private void seedActivities() {
        EntityMetadataCache.declare("hrcs_activityins", "taskswitch");
        EntityMetadataCache.declare("hrcs_activity", "number", "activityins>hrcs_activityins");
        String[][] rows = {{"a1", "1"}, {"a3", "3"}};
        for (String[] values : rows) {
            DynamicObject ins = new HRBaseServiceHelper("hrcs_activityins").generateEmptyDynamicObject();
            ins.set("taskswitch", values[1]);
            ORM.save(ins);
            DynamicObject activity = new HRBaseServiceHelper("hrcs_activity").generateEmptyDynamicObject();
            activity.set("number", values[0]);
            activity.set("activityins", ins.getPkValue());
            ORM.save(activity);
        }
    }

    /**
     * Gives the plug-in a view over an empty show parameter and returns the same filter object, so
     * callers read the change setFilter made to it in place.
     */
    private QFilter rewrite(QFilter filter) {
        plugin.setView(new FormView(new FormShowParameter(), null));
        plugin.setFilter(new SetFilterEvent(new ArrayList<>(Arrays.asList(filter))));
        return filter;
    }

    @Test
    public void filterColumnIsAddedAndItsChoicesFilterTheList() {
        seedActivities();
        FilterContainerInitArgs args = new FilterContainerInitArgs();
        plugin.filterContainerInit(args);
        CommonFilterColumn column = (CommonFilterColumn) args.getCommonFilterColumns().get(0);
        assertEquals("activityins.taskswitch", column.getKey());
        assertEquals("false", column.getDefaultValue());
        assertTrue(column.isMulti());
        // The column is multi-select, defaults to "false", and offers the ids "3" then "1", in
        // that order.
        assertEquals(Arrays.asList("3", "1"), column.getComboItems().stream().map(i -> i.getId()).collect(Collectors.toList()));

        // "No" keeps the activities whose instance has not entered shared service.
        assertEquals(Arrays.asList("a1"), numbersMatching(rewrite(new QFilter("activityins.taskswitch", "=", "false"))));
        // "true" keeps only a3, whose instance has taskswitch "3"; "false" kept only a1, whose
        // instance has "1".
        assertEquals(Arrays.asList("a3"), numbersMatching(rewrite(new QFilter("activityins.taskswitch", "=", "true"))));
        QFilter both = rewrite(new QFilter("activityins.taskswitch", "in", Arrays.asList("true", "false")));
        // With both choices selected the condition becomes "1 = 1", which every activity matches,
        // so a1 and a3 are both listed.
        assertEquals("1 = 1", both.toString());
        assertEquals(Arrays.asList("a1", "a3"), numbersMatching(both));
    }

    @Test
    public void nestedConditionIsRewrittenToo() {
        // The taskswitch condition sits inside an "and" under a number condition, so it is reached
        // only through the nested filters.
        QFilter top = new QFilter("number", "=", "a1").and(new QFilter("activityins.taskswitch", "=", "false"));
        rewrite(top);
        QFilter nested = top.getNests(true).get(0).getFilter();
        // The nested "= false" is rewritten to "!= 3", the same rule that kept a1 (taskswitch "1")
        // in the first test.
        assertEquals("activityins.taskswitch != 3", nested.toString());
    }

    @Test
    public void noTaskSwitchPropertyAddsNoColumn() {
        // The instance entity is declared with only a name, so it has no taskswitch property.
        EntityMetadataCache.declare("hrcs_activityins", "name");
        FilterContainerInitArgs args = new FilterContainerInitArgs();
        plugin.filterContainerInit(args);
        assertFalse(args.getCommonFilterColumns().iterator().hasNext());
    }
}
