/*
 * The start: does the host's part for two jobs. It sets the stand-in host up (an entity type, a
 * few rows, the current user), opens a list with SSCFilterListPlugin as the host would when the
 * shared-service menu opens it, fires setFilter and prints the filters that came back and the rows
 * they let through; then builds an activity list's filter panel with ActivitySSCFilterPlugin and
 * rewrites its "entered shared service" filter the same way.
 */
package example;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.hr.activity.ActivitySSCFilterPlugin;
import kd.sdk.hr.activity.SSCFilterListPlugin;

public class HostExample {

    public static void main(String[] args) {
        EntityMetadataCache.declare("hrcs_activityins", "number", "creator:long", "taskswitch");
        HRBaseServiceHelper store = new HRBaseServiceHelper("hrcs_activityins");
        long[][] rows = {{1001L, 3}, {1002L, 1}, {1001L, 1}};
        for (int i = 0; i < rows.length; i++) {
            DynamicObject row = store.generateEmptyDynamicObject();
            row.set("number", "ACT-" + (i + 1));
            row.set("creator", rows[i][0]);
            row.set("taskswitch", String.valueOf(rows[i][1]));
            store.saveOne(row);
        }
        RequestContext.get().setCurrUserId(1001L);

        // Job 1: the shared-service menu opens the list with sourceSSCMenu=true.
        FormShowParameter listParam = new FormShowParameter();
        listParam.setFormId("hrcs_activityins");
        listParam.setCustomParam("sourceSSCMenu", "true");
        SSCFilterListPlugin listPlugin = new SSCFilterListPlugin();
        listPlugin.setView(new FormView(listParam, null));
        List<QFilter> filters = new ArrayList<>();
        listPlugin.setFilter(new SetFilterEvent(filters));
        System.out.println("SSCFilterListPlugin.setFilter -> " + filters);
        print(store, filters);

        // Job 2: the activity list's "entered shared service" column and its filter.
        ActivitySSCFilterPlugin activityPlugin = new ActivitySSCFilterPlugin();
        activityPlugin.setView(new FormView(new FormShowParameter(), null));
        FilterContainerInitArgs initArgs = new FilterContainerInitArgs();
        activityPlugin.filterContainerInit(initArgs);
        for (FilterColumn column : initArgs.getCommonFilterColumns()) {
            System.out.println("filter column " + column.getKey() + " (" + column.getCaption()
                    + "), default " + column.getDefaultValue());
        }
        List<QFilter> activityFilters = new ArrayList<>();
        activityFilters.add(new QFilter("activityins.taskswitch", "=", "false"));
        activityPlugin.setFilter(new SetFilterEvent(activityFilters));
        System.out.println("ActivitySSCFilterPlugin.setFilter(\"false\") -> " + activityFilters);
    }

    private static void print(HRBaseServiceHelper store, List<QFilter> filters) {
        for (DynamicObject row : store.query("number, creator", filters.toArray(new QFilter[0]))) {
            System.out.println("  shows " + row.getString("number") + " (creator " + row.getLong("creator") + ")");
        }
    }
}
