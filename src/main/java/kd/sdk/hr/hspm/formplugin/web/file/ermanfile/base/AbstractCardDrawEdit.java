/*
 * Base of the PC info-group card plug-ins. When the host binds the card's data (beforeBindData) it
 * runs prefixHandlerBeforeBindData, where a card queries its rows. The base gives the card its
 * data map (the properties of the group's entity, from the "params" config), turns the card's
 * field layout into the fields to query, runs the query into the live time map (its rows under
 * "datas"), puts the card's special settings there, and lets IFileCardPluginService extensions
 * change the card first.
 */
package kd.sdk.hr.hspm.formplugin.web.file.ermanfile.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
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

    @Override
    public void beforeBindData(EventObject args) {
        super.beforeBindData(args);
        prefixHandlerBeforeBindData(args);
    }

    protected PreBindDataVo prefixHandlerBeforeBindData(EventObject args) {
        Map<String, Object> dataMap = new HashMap<>();
        String entityNumber = ParamAnalysisUtil.getMappingFormId(ParamAnalysisUtil.getParams(getView().getFormShowParameter()));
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
        HRPlugInProxyFactory.create(null, IFileCardPluginService.class, CARD_EXT_CASE_NAME, null).callReplace(service -> {
            service.prefixHandleModify(cardBindDataDTO);
            return null;
        });
    }

    /** Queries the card's rows and keeps them in the time map under "datas". */
    protected void queryAndAssDataFromDb(QueryDbVo queryDbVo) {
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
}
