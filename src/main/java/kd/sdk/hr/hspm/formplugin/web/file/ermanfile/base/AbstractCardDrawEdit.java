/*
 * Base of the PC info-group card plug-ins. When the host binds the card's data (beforeBindData) it
 * runs prefixHandlerBeforeBindData, where a card queries its rows. The base gives the card its
 * data map (the properties of the group's entity, from the "params" config), turns the card's
 * field layout into the fields to query, runs the query into the live time map (its rows under
 * "datas"), puts the card's special settings there, and lets IFileCardPluginService extensions
 * change the card first. Then it draws each row as a card of "cardwidth" in the container named by
 * "dyfield" (cleared first when "resetap"): the head field's value, each queried content field's
 * name (from the config) and value, and an edit and a delete link (prefix + row id). Every hook
 * gets the same DTO; the label hooks find the label in it. A click on an edit link opens the
 * config's drawer form (dialogpagenumber) on the row, as a dialog when "viewshowdialog" is "1"; a
 * click on a delete link deletes the row. After a delete, or when the drawer closes after a save,
 * the card is queried and drawn again. The settings the clicks need are kept in the page cache,
 * as the host makes a new plug-in for each request.
 */
package kd.sdk.hr.hspm.formplugin.web.file.ermanfile.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.common.ext.file.CardBindDataDTO;
import kd.sdk.hr.hspm.common.utils.ParamAnalysisUtil;
import kd.sdk.hr.hspm.common.vo.CardViewCompareVo;
import kd.sdk.hr.hspm.common.vo.DefineSpecialVo;
import kd.sdk.hr.hspm.common.vo.FieldTransVo;
import kd.sdk.hr.hspm.common.vo.PreBindDataVo;
import kd.sdk.hr.hspm.common.vo.QueryDbVo;
import kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.card.IFileCardPluginService;

public abstract class AbstractCardDrawEdit extends AbstractFormPlugin {
    private static final String CARD_EXT_CASE_NAME = "kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.service.card.IFileCardPluginService";
    private final Map<String, Object> timeMap = new HashMap<>();
    private CardBindDataDTO cardBindDataDTO;

    @Override
    public void beforeBindData(EventObject args) {
        super.beforeBindData(args);
        bindCards(args);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        String editPrefix = getPageCache().get("editprefix");
        String delPrefix = getPageCache().get("delprefix");
        if (key.startsWith(editPrefix)) {
            showDrawer(Long.valueOf(key.substring(editPrefix.length())));
        } else if (key.startsWith(delPrefix)) {
            new HRBaseServiceHelper(getMappingFormId()).deleteOne(Long.valueOf(key.substring(delPrefix.length())));
            bindCards(evt);
        }
    }

    /** The drawer returns the saved record's boid when it closes after a save. */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (closedCallBackEvent.getReturnData() != null) {
            bindCards(closedCallBackEvent);
        }
    }

    private void bindCards(EventObject args) {
        prefixHandlerBeforeBindData(args);
        drawCards();
    }

    protected PreBindDataVo prefixHandlerBeforeBindData(EventObject args) {
        Map<String, Object> dataMap = new HashMap<>();
        String entityNumber = getMappingFormId();
        if (HRStringUtils.isNotEmpty(entityNumber)) {
            for (IDataEntityProperty property : MetadataServiceHelper.getDataEntityType(entityNumber).getProperties()) {
                dataMap.put(property.getName(), property);
            }
        }
        return new PreBindDataVo(dataMap);
    }

    /**
     * The fields to query: id, then every field of the layout whose first path segment is a
     * property of the data map (all of them when the map is empty), each once.
     */
    protected List<String> setChildFieldVo(FieldTransVo fieldTransVo) {
        CardViewCompareVo layout = fieldTransVo.getCardViewCompareVo();
        Map<String, Object> dataMap = fieldTransVo.getDataMap();
        List<String> configured = new ArrayList<>();
        for (String fields : new String[] {layout.getPicField(), layout.getHeadFields(), layout.getSubHeadFields(), layout.getContentFields()}) {
            if (HRStringUtils.isNotEmpty(fields)) {
                configured.addAll(Arrays.asList(fields.split(",")));
            }
        }
        if (layout.getExtFields() != null) {
            configured.addAll(layout.getExtFields());
        }
        Set<String> queryFields = new LinkedHashSet<>();
        queryFields.add("id");
        for (String field : configured) {
            String name = field.trim();
            if (!name.isEmpty() && (dataMap == null || dataMap.isEmpty() || dataMap.containsKey(name.split("\\.")[0]))) {
                queryFields.add(name);
            }
        }
        return new ArrayList<>(queryFields);
    }

    protected Map<String, Object> getTimeMap() {
        return timeMap;
    }

    /** Lets every registered IFileCardPluginService change the card before its rows are queried. */
    protected void childPointModify(CardBindDataDTO cardBindDataDTO) {
        this.cardBindDataDTO = cardBindDataDTO;
        callExtensions(service -> service.prefixHandleModify(cardBindDataDTO));
    }

    /** Queries the card's rows and keeps them in the time map under "datas". */
    protected void queryAndAssDataFromDb(QueryDbVo queryDbVo) {
        callExtensions(service -> service.batchQueryDataList(cardBindDataDTO));
        HRBaseServiceHelper helper = new HRBaseServiceHelper(queryDbVo.getEntityNumber());
        timeMap.put("datas", helper.query(String.join(",", queryDbVo.getFields()), queryDbVo.getFilters(), queryDbVo.getOrderBy()));
    }

    /** Puts the card's special settings into the time map and returns that (live) map. */
    protected Map<String, Object> defineSpecial(DefineSpecialVo defineSpecialVo) {
        timeMap.put("showadd", defineSpecialVo.isShowAdd());
        timeMap.put("addkey", defineSpecialVo.getAddKey());
        timeMap.put("addpage", defineSpecialVo.getAddPageNumber());
        timeMap.put("editprefix", defineSpecialVo.getEditPrefix());
        timeMap.put("delprefix", defineSpecialVo.getDelPrefix());
        return timeMap;
    }

    private void drawCards() {
        DynamicObject[] rows = (DynamicObject[]) timeMap.get("datas");
        if (rows == null) {
            return;
        }
        callExtensions(service -> service.modifyDiffMap(cardBindDataDTO));
        Container container = getControl((String) timeMap.get("dyfield"));
        if (Boolean.TRUE.equals(timeMap.get("resetap"))) {
            container.deleteControls(container.getItems().stream().map(Control::getKey).toArray(String[]::new));
        }
        getPageCache().put("editprefix", (String) timeMap.get("editprefix"));
        getPageCache().put("delprefix", (String) timeMap.get("delprefix"));
        getPageCache().put("viewshowdialog", (String) timeMap.get("viewshowdialog"));
        Map<Object, Object> names = new HashMap<>();
        List<Map<String, Object>> groups = ParamAnalysisUtil.getGroups(ParamAnalysisUtil.getParams(getView().getFormShowParameter()));
        if (groups != null) {
            groups.stream().map(ParamAnalysisUtil::getFields).filter(Objects::nonNull).flatMap(List::stream)
                .forEach(field -> names.put(field.get("number"), field.get("name")));
        }
        CardViewCompareVo layout = cardBindDataDTO.getCardViewCompareVo();
        List<Control> cards = new ArrayList<>();
        for (DynamicObject row : rows) {
            Object id = row.getPkValue();
            FlexPanelAp card = new HRFlexPanelAp.Builder("card_" + id).setWidth((String) timeMap.get("cardwidth")).build();
            addLabel(card, "head_" + id, row.getString(layout.getHeadFields()), "#212121");
            // Only queried fields are drawn: a configured field the entity lacks has no value.
            for (String field : layout.getContentFields().split(",")) {
                if (cardBindDataDTO.getQueryDbVo().getFields().contains(field)) {
                    addLabel(card, field + "_name_" + id, Objects.toString(names.get(field), field), "#999999");
                    addLabel(card, field + "_" + id, row.getString(field), "#212121");
                }
            }
            String editKey = timeMap.get("editprefix") + String.valueOf(id);
            String delKey = timeMap.get("delprefix") + String.valueOf(id);
            addLabel(card, editKey, ResManager.loadKDString("编辑", "AbstractCardDrawEdit_0", "sdk-hr"), "#276FF5");
            addLabel(card, delKey, ResManager.loadKDString("删除", "AbstractCardDrawEdit_1", "sdk-hr"), "#276FF5");
            addClickListeners(editKey, delKey);
            cards.add(card.buildRuntimeControl());
        }
        container.addControls(cards);
    }

    /** Adds a label unless an extension answers false before it is created or before its value is set. */
    private void addLabel(FlexPanelAp card, String key, String text, String foreColor) {
        LabelAp label = new HRLabelAp.Builder(key).build();
        cardBindDataDTO.setLabelAp(label);
        HRPluginProxy<IFileCardPluginService> extensions = extensions();
        if (extensions.callReplace(service -> service.createLabelModify(cardBindDataDTO)).contains(Boolean.FALSE)
                || extensions.callReplace(service -> service.changeLabelValueModify(cardBindDataDTO)).contains(Boolean.FALSE)) {
            return;
        }
        label.setName(new LocaleString(text));
        label.setForeColor(foreColor);
        callExtensions(service -> service.changeLabelStyleModify(cardBindDataDTO));
        card.getItems().add(label);
    }

    /** Opens the config's drawer form on the record and draws the card again when it closes after a save. */
    private void showDrawer(Long pkId) {
        FormShowParameter cardParameter = getView().getFormShowParameter();
        FormShowParameter drawerParameter = new FormShowParameter();
        drawerParameter.setFormId((String) ParamAnalysisUtil.getParams(cardParameter).get("dialogpagenumber"));
        drawerParameter.setCustomParams(new HashMap<>(cardParameter.getCustomParams()));
        drawerParameter.setCustomParam("pkid", pkId);
        drawerParameter.setStatus(OperationStatus.EDIT);
        if ("1".equals(getPageCache().get("viewshowdialog"))) {
            drawerParameter.getOpenStyle().setShowType(ShowType.Modal);
        }
        drawerParameter.setCloseCallBack(new CloseCallBack(this, "drawer"));
        getView().showForm(drawerParameter);
    }

    private String getMappingFormId() {
        return ParamAnalysisUtil.getMappingFormId(ParamAnalysisUtil.getParams(getView().getFormShowParameter()));
    }

    private static HRPluginProxy<IFileCardPluginService> extensions() {
        return HRPlugInProxyFactory.create(null, IFileCardPluginService.class, CARD_EXT_CASE_NAME, null);
    }

    private void callExtensions(Consumer<IFileCardPluginService> hook) {
        extensions().callReplace(service -> {
            hook.accept(service);
            return null;
        });
    }
}
