/*
 * Before binding, reads the show parameters and queries the mapped form for the current version of
 * the record, then loads the rows into a card. Field numbers from the first configured group
 * become the card's head and content fields. Extensions can adjust the query DTO through
 * childPointModify. The field list is then rebuilt and the query runs. defineSpecial then adds
 * fixed card layout settings to the time map.
 */
package kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.template;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.hr.hspm.common.ext.file.CardBindDataDTO;
import kd.sdk.hr.hspm.common.utils.ParamAnalysisUtil;
import kd.sdk.hr.hspm.common.utils.PersonModelUtil;
import kd.sdk.hr.hspm.common.vo.CardViewCompareVo;
import kd.sdk.hr.hspm.common.vo.DefineSpecialVo;
import kd.sdk.hr.hspm.common.vo.FieldTransVo;
import kd.sdk.hr.hspm.common.vo.PreBindDataVo;
import kd.sdk.hr.hspm.common.vo.QueryDbVo;
import kd.sdk.hr.hspm.formplugin.web.file.ermanfile.base.AbstractCardDrawEdit;

/**
 * <p>
 * 二开说明：FormShowParameter 自定义查询参数格式如下:
 * [{
 * "id":"90f642b3181c54b9",
 * "type":"card",
 * "fields":[{
 * "number":"bos_user.name",
 * "name":"姓名",
 * "readOnly":"false"
 * },{
 * "number":"gender",
 * "name":"性别",
 * "readOnly":"false"
 * }],
 * "collapse":"0",
 * "enableRowd":"false",
 * "rowTheme":"",
 * "rowThemeView":"false",
 * "rowThemeStatusView":"false"
 * }]
 */
public class ManagePCCardDrawEdit extends AbstractCardDrawEdit {

    @Override
    protected PreBindDataVo prefixHandlerBeforeBindData(EventObject args) {
        PreBindDataVo preBindDataVo = super.prefixHandlerBeforeBindData(args);
        Map<String, Object> paramsMap = ParamAnalysisUtil.getParams(getView().getFormShowParameter());
        // With no show parameters there is nothing to query, so the base result is returned
        // unchanged.
        if (paramsMap == null) {
            return preBindDataVo;
        }
        String mappingFormId = ParamAnalysisUtil.getMappingFormId(paramsMap);
        QFilter qFilter = PersonModelUtil.getQFilter(mappingFormId, getView().getFormShowParameter().getCustomParams());
        // The query runs only when the custom params yield a filter; otherwise binding keeps the
        // base result.
        if (qFilter == null) {
            return preBindDataVo;
        }

        //提取字段
        List<Map<String, Object>> groupList = ParamAnalysisUtil.getGroups(paramsMap);
        String contentFields = "";
        String headFields = "";
        if (!CollectionUtils.isEmpty(groupList)) {
            // Only the first group is read; any further groups are ignored.
            List<Map<String, Object>> fieldList = ParamAnalysisUtil.getFields(groupList.get(0));
            if (!CollectionUtils.isEmpty(fieldList)) {
                StringBuilder sb = new StringBuilder();
                int i = 0;
                for (Map<String, Object> field : fieldList) {
                    // The first field becomes the head field, and every field, including the
                    // first, goes into the comma-separated content list. For example, fields
                    // bos_user.name and gender give head "bos_user.name" and content
                    // "bos_user.name,gender".
                    if (i == 0) {
                        headFields = String.valueOf(field.get("number"));
                    }
                    sb.append(field.get("number")).append(",");
                    i++;
                }
                // The field list is non-empty here, so sb always ends with a comma for this cut to
                // remove.
                contentFields = sb.substring(0, sb.length() - 1);
            }
        }
        //执行数据查询
        CardViewCompareVo cardViewCompareVo = new CardViewCompareVo("", headFields, "", contentFields, null);
        FieldTransVo fieldTransVo = new FieldTransVo(preBindDataVo.getDataMap(), cardViewCompareVo);

        List<String> bindData = setChildFieldVo(fieldTransVo);
        // Only rows flagged as the current version are loaded, sorted by createtime with the
        // newest first.
        QFilter[] conFilter = {qFilter, new QFilter("iscurrentversion", "=", "1")};
        QueryDbVo queryDbVo = new QueryDbVo(conFilter, bindData, mappingFormId, "createtime desc");
        CardBindDataDTO cardBindDataDTO = new CardBindDataDTO(this.getModel(), this.getView(), args, cardViewCompareVo, this.getTimeMap(), queryDbVo);
        // childPointModify receives the DTO that holds cardViewCompareVo and queryDbVo. The field
        // list is then rebuilt from cardViewCompareVo, so any change made to it is reflected in
        // the query.
        this.childPointModify(cardBindDataDTO);
        List<String> extFileBindData = setChildFieldVo(new FieldTransVo(preBindDataVo.getDataMap(), cardViewCompareVo));
        queryDbVo.setFields(extFileBindData);
        this.queryAndAssDataFromDb(queryDbVo);
        // defineSpecial is overridden below, so this call also adds the card layout keys to the
        // time map.
        this.defineSpecial(new DefineSpecialVo(false, null, null, "shamedit_", "shamdel_"));
        return preBindDataVo;
    }

    private String getMappingFormId() {
        return ParamAnalysisUtil.getMappingFormId(ParamAnalysisUtil.getParams(getView().getFormShowParameter()));
    }

    @Override
    protected Map<String, Object> defineSpecial(DefineSpecialVo defineSpecialVo) {
        // Extends the base map rather than replacing it, so base entries stay and any key with the
        // same name is overwritten by the values below.
        Map<String, Object> timeMap = super.defineSpecial(defineSpecialVo);
        timeMap.put("card", "1");
        timeMap.put("cardwidth", "340px");
        timeMap.put("margincontent", "96%");
        timeMap.put("attach", Boolean.TRUE);
        timeMap.put("dyfield", "dyfield");
        timeMap.put("resetap", Boolean.TRUE);
        timeMap.put("viewshowdialog", "1");
        return timeMap;
    }

}
