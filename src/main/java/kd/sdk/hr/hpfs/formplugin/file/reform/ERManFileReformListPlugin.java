/*
 * Customizes an HR person-file list. On its first load it clears the default value of the org.name
 * common filter. On every query it adds filters that keep only current rows with datastatus 1,
 * taken either from one init batch named in the show parameter or, when no batch is given, from
 * rows whose initstatus is 2. Clicks on the name columns open a form built by FileBusUtils instead
 * of the default target. Three columns are pinned, and end dates near the system maximum are shown
 * blank.
 */
package kd.sdk.hr.hpfs.formplugin.file.reform;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.IListColumnConfig;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.query.QueryListPlugin;
import kd.sdk.hr.hpfs.common.util.FileBusUtils;
import kd.sdk.hr.hpfs.common.util.ObjectUtils;

/**
 * @Description 员工关系人员档案改造插件
 */
public class ERManFileReformListPlugin extends QueryListPlugin implements ItemClickListener {
    private static final Log LOGGER = LogFactory.getLog(ERManFileReformListPlugin.class);
    /**
     * Key of the custom show parameter that holds a map from init entity number to init batch.
     */
    private static final String MERGE_INITBATCH_TAG = "hric$subTaskInitBatchMap";
    private static final String INITBATCH_TAG = "initbatch";
    /**
     * Keys looked up in that map; when both are present, the onboard entry takes precedence over
     * the quit entry.
     */
    private static final String INIT_ENTITYNUMBER_DEPEMP = "hrpi_onboardempexp_init";
    private static final String INIT_ENTITYNUMBER_QUITDEPEMP = "hrpi_quitempexp_init";
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // The page-cache flag makes the default clearing run once per page. The flag is set only
        // after an org.name column is found, so without one the loop runs again on every init.
        String isFirst = this.getPageCache().get("first");
        if (isFirst != null && HRStringUtils.equals(isFirst, "false")) {
            return;
        }
        List<FilterColumn> columnList = args.getCommonFilterColumns();
        for (FilterColumn filterColumn : columnList) {
            String fieldName = filterColumn.getFieldName();
            if (HRStringUtils.equals(fieldName, "org.name")) {
                filterColumn.setDefaultValue("");
                this.getPageCache().put("first", "false");
                return;
            }
        }
    }
    /**
     * 对需要设置在列表上的过滤条件做过滤。
     * @param setFilterEvent
     */
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // The custom filters are appended after the base filters, so both sets apply together.
        List<QFilter> filter =  getCustomFilter(this.getView());
        setFilterEvent.getQFilters().addAll(filter);
    }
    /***
     * 重新构建查询条件 --> 每个子任务初始化的人员的版本放到当前子任务列表里
     */
    private List<QFilter> getCustomFilter( IFormView formView){
        List<QFilter> qFilterList = new ArrayList<>();
        QFilter qFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter dFilter = new QFilter("datastatus", "=", "1");
        // Unchecked cast: the custom parameter must be absent or a Map keyed by init entity
        // number.
        Map<String, Object> mergeInitBatchMap = (Map<String, Object>) formView.getFormShowParameter().getCustomParam(MERGE_INITBATCH_TAG);
        LOGGER.info("ERManFileReformListPlugin==>getCustomFilter the mergeInitBarchMap is {}", mergeInitBatchMap);
        // With no batch map, the list falls back to every row whose initstatus is 2.
        if(HRObjectUtils.isEmpty(mergeInitBatchMap)){
            qFilterList.add(new QFilter("initstatus", "=", "2"));
        }else{
            Object depempInitBatch = mergeInitBatchMap.get(INIT_ENTITYNUMBER_DEPEMP);
            Object quitdepempInitBatch = mergeInitBatchMap.get(INIT_ENTITYNUMBER_QUITDEPEMP);
            // The onboard batch wins unless it is empty. For example, {onboard: null, quit: 7}
            // gives initbatch 7, and if both are empty the quit value is used as it stands.
            Object initbatch = ObjectUtils.isEmpty(depempInitBatch) ? quitdepempInitBatch : depempInitBatch;
            qFilterList.add(new QFilter(INITBATCH_TAG, "=", initbatch));
        }
        // The version and data-status filters apply in both branches.
        qFilterList.add(qFilter);
        qFilterList.add(dFilter);
        return qFilterList;
    }
    /**
     * 姓名和员工姓名两个值点击以后可以发起业务
     * @param args
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        if(HRStringUtils.equals("person_name",fieldName)||
                HRStringUtils.equals("name",fieldName)){
            //1 取消默认跳转行为
            args.setCancel(true);
            //2 构建新的业务单据
            FormShowParameter formShowParameter = FileBusUtils.buildFormShowParameter(this.getView(), null);
            // The default jump was already cancelled above, so a null parameter means the click
            // opens nothing.
            if(formShowParameter==null){
                return;
            }
            //3 跳转到新的业务单据
            this.getView().showForm(formShowParameter);
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        //不拖动左移新增和编辑列的字段
        List<String> fixedColumnList = new ArrayList<>();
        fixedColumnList.add("person.headsculpture");
        fixedColumnList.add("name");
        fixedColumnList.add("person.name");
        List<IListColumn> listColumns = args.getListColumns();
        // Keys of the columns actually present. Only these are looked up below, so a fixed key
        // that is missing from this list is skipped rather than fetched.
        List<String> listFieldKeys = listColumns.stream().map(IListColumnConfig::getListFieldKey).collect(Collectors.toList());
        fixedColumnList.stream().filter(listFieldKeys::contains).forEach(e -> {
            IListColumn listColumn = args.getListColumn(e);
            listColumn.setFixed(true);
        });
    }

    @Override
    public void packageData(PackageDataEvent dataEvent){
        // Runs once per cell. Only the enddate column is reformatted; every other cell keeps its
        // default text.
        AbstractColumnDesc columnDesc = (AbstractColumnDesc)dataEvent.getSource();
        String fieldKey = columnDesc.getFieldKey();
        if ("enddate".equals(fieldKey)) {
            Date endDate = dataEvent.getRowData().getDate("enddate");
            if (endDate != null) {
                try {
                    Date startDate = dataEvent.getRowData().getDate("startdate");
                    // An end date on or after the day before the system maximum is shown as a
                    // single space.
                    if (getMaxDate(endDate)) {
                        dataEvent.setFormatValue(" ");
                    }
                    else if (startDate != null) {
                        // When dayBefore reports the end date as earlier than the start date, the
                        // start date is shown instead, formatted yyyy-MM-dd. Otherwise the default
                        // format stays.
                        boolean endDayBefore = HRDateTimeUtils.dayBefore(endDate, startDate);
                        if(endDayBefore){
                            dataEvent.setFormatValue(HRDateTimeUtils.format(startDate, "yyyy-MM-dd"));
                        }
                    }
                }
                catch (Exception ec) {
                    // Any failure is only logged, and the cell keeps its default formatted value.
                    LOGGER.error("packageEndDataException", ec);
                }
            }
        }
    }
    /**
     * 是否是系统最大值
     */
    public static boolean getMaxDate(Date endDate) {
        if (endDate == null) {
            return false;
        } else {
            try {
                // Formats and re-parses the date with the utility's default pattern to normalize
                // it before comparing.
                endDate = HRDateTimeUtils.parseDate(HRDateTimeUtils.format(endDate));
                // True when the day is after, or equal to, either the system maximum or the day
                // before it, so any day from sysMax minus one onward matches. A null date or any
                // exception gives false.
                return HRDateTimeUtils.dayAfter(endDate, HRDateTimeUtils.getSysMaxDate()) ||
                        HRDateTimeUtils.dayAfter(endDate, HRDateTimeUtils.addDay(HRDateTimeUtils.getSysMaxDate(), -1L)) ||
                        HRDateTimeUtils.dayEquals(endDate, HRDateTimeUtils.getSysMaxDate()) ||
                        HRDateTimeUtils.dayEquals(endDate, HRDateTimeUtils.addDay(HRDateTimeUtils.getSysMaxDate(), -1L));
            } catch (Exception esc) {
                LOGGER.error("listGetMaxDateError", esc);
                return false;
            }
        }
    }
}
