/*
 * Customizes a list's filter panel and its query for a task-switch condition on the related
 * activity instance. When the filter container is built, filterContainerInit adds a multi-select
 * enum column keyed activityins.taskswitch, but only if the hrcs_activityins entity has a
 * taskswitch property. When the query filters are assembled, setFilter finds every filter on that
 * same key, at the top level and among each filter's nests, and changes its operator, property or
 * value in place. The key string is the only link between the two methods, so both must use the
 * same text.
 */
package kd.sdk.hr.activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public class ActivitySSCFilterPlugin extends HRDataBaseList {

    private static final Log LOGGER = LogFactory.getLog(ActivitySSCFilterPlugin.class);

    /**
     * Calls super first so the base columns are in place before this column is appended after
     * them.
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        MainEntityType activityinsType = EntityMetadataCache.getDataEntityType("hrcs_activityins");
        DynamicProperty insTaskSwitch = activityinsType.getProperty("taskswitch");
        // When the entity has no taskswitch property, no column is added and setFilter finds
        // nothing to rewrite.
        if(!HRObjectUtils.isEmpty(insTaskSwitch)) {
            List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
            // The same string serves as field name and key; setFilter matches filters by this
            // exact text.
            CommonFilterColumn taskSwitchColumn = new CommonFilterColumn("activityins.taskswitch");
            taskSwitchColumn.setKey("activityins.taskswitch");
            taskSwitchColumn.setCaption(ResManager.getLocaleString("是否进入共享", "ActivitySSCFilterPlugin_0", "sdk-hr"));
            taskSwitchColumn.setMustInput(false);
            // Not removable and not required, so the column always shows but may be left empty.
            taskSwitchColumn.setCanRemove(false);
            taskSwitchColumn.setType("enum");
            taskSwitchColumn.setMulti(true);
            List<ComboItem> comboItems = new ArrayList<>();
            ComboItem trueItem = new ComboItem();
            // The true item's id is 3, the same string setFilter writes as the filter value; the
            // false item's id is 1.
            trueItem.setId(String.valueOf(3));
            trueItem.setValue(String.valueOf(Boolean.TRUE));
            trueItem.setCaption(ResManager.getLocaleString("是", "ActivitySSCFilterPlugin_1", "sdk-hr"));
            ComboItem falseItem = new ComboItem();
            falseItem.setId(String.valueOf(1));
            falseItem.setValue(String.valueOf(Boolean.FALSE));
            falseItem.setCaption(ResManager.getLocaleString("否", "ActivitySSCFilterPlugin_2", "sdk-hr"));
            comboItems.add(trueItem);
            comboItems.add(falseItem);
            taskSwitchColumn.setComboItems(comboItems);
            // Starts on the false item's value, the string "false".
            taskSwitchColumn.setDefaultValue(String.valueOf(Boolean.FALSE));
            commonFilterColumns.add(taskSwitchColumn);
        }
    }

    /**
     * Changes the event's own QFilter objects and adds or removes none. Traced cases for the
     * taskswitch key: a String "false" becomes operator != with value "3"; a String "true" keeps
     * its operator and gets value "3"; a List holding both "true" and "false" becomes property
     * "1", operator "=", value 1. Filters on other keys are left as they are.
     */
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        List<QFilter> qFilters = setFilterEvent.getQFilters();
        LOGGER.info("###ActivitySSCFilterPlugin.start-setFilter={}",qFilters);
        // The iterator only walks the list; nothing is removed through it.
        Iterator<QFilter> iterator =qFilters.iterator();
        while(iterator.hasNext()) {
            QFilter qFilter = iterator.next();
            LOGGER.info("###ActivitySSCFilterPlugin.before-setFilter={}",qFilter);
            if("activityins.taskswitch".equals(qFilter.getProperty())) {
                Object value = qFilter.getValue();
                // Only a single String "false" flips the operator; the value is still replaced
                // below.
                if(value instanceof String && value.equals(Boolean.FALSE.toString())) {
                    qFilter.__setCP("!=");
                } else if(value instanceof List &&  ((List) value).contains("true") && ((List) value).contains("false")) {
                    // Both choices selected: the condition is replaced outright, and continue
                    // skips both the value write below and the nest scan for this filter.
                    qFilter.__setCP("=");
                    qFilter.__setProperty("1");
                    qFilter.__setValue(1);
                    continue;
                }
                // Reached for a String "false", any other String, and a List holding just one of
                // the two strings, which is then replaced by the single value "3".
                qFilter.__setValue("3");
            }

            // Nested filters follow the same three cases, so a taskswitch condition joined under
            // another filter is rewritten too.
            List<QFilter.QFilterNest> qFilterNestList = qFilter.getNests(true);
            Iterator<QFilter.QFilterNest> qFilterNestIterator =qFilterNestList.iterator();
            while(qFilterNestIterator.hasNext()) {
                QFilter.QFilterNest qFilterNest =qFilterNestIterator.next();
                QFilter filter = qFilterNest.getFilter();
                if("activityins.taskswitch".equals(filter.getProperty())) {
                    Object value = filter.getValue();
                    if(value instanceof String && value.equals(Boolean.FALSE.toString())) {
                        filter.__setCP("!=");
                    } else if(value instanceof List &&  ((List) value).contains("true") && ((List) value).contains("false")) {
                        filter.__setCP("=");
                        filter.__setProperty("1");
                        filter.__setValue(1);
                        LOGGER.info("###ActivitySSCFilterPlugin.remove-qFilterNestIterator={}",qFilterNestList);
                        // This continue is the last step of the loop body, so its only effect is
                        // skipping the value write.
                        continue;
                    }
                    filter.__setValue("3");
                }
            }
            LOGGER.info("###ActivitySSCFilterPlugin.after-setFilter={}",qFilter);
        }
        LOGGER.info("###ActivitySSCFilterPlugin.end-setFilter={}",setFilterEvent.getQFilters());
    }
}
