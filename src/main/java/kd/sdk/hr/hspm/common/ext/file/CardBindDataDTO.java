/*
 * What a card's extension hooks (IFileCardPluginService) get while the card binds its data: the
 * form's model and view, the event, the card's field layout, its live time map and its query, and
 * while the card is drawn the label about to be added. A hook changes the card by changing these
 * objects; the draw flag says whether drawing goes on (true until a hook clears it).
 */
package kd.sdk.hr.hspm.common.ext.file;

import java.util.EventObject;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.metadata.form.control.LabelAp;
import kd.sdk.annotation.SdkPublic;
import kd.sdk.hr.hspm.common.vo.CardViewCompareVo;
import kd.sdk.hr.hspm.common.vo.QueryDbVo;

@SdkPublic
public class CardBindDataDTO {
    private final IDataModel model;
    private final IFormView view;
    private final EventObject args;
    private final CardViewCompareVo cardViewCompareVo;
    private final Map<String, Object> timeMap;
    private final QueryDbVo queryDbVo;
    private boolean drawFlag = true;
    private LabelAp labelAp;

    public CardBindDataDTO(IDataModel model, IFormView view, EventObject args, CardViewCompareVo cardViewCompareVo,
            Map<String, Object> timeMap, QueryDbVo queryDbVo) {
        this.model = model;
        this.view = view;
        this.args = args;
        this.cardViewCompareVo = cardViewCompareVo;
        this.timeMap = timeMap;
        this.queryDbVo = queryDbVo;
    }

    public IDataModel getModel() {
        return model;
    }

    public IFormView getView() {
        return view;
    }

    public EventObject getArgs() {
        return args;
    }

    public CardViewCompareVo getCardViewCompareVo() {
        return cardViewCompareVo;
    }

    public Map<String, Object> getTimeMap() {
        return timeMap;
    }

    public QueryDbVo getQueryDbVo() {
        return queryDbVo;
    }

    public boolean isDrawFlag() {
        return drawFlag;
    }

    public void setDrawFlag(boolean drawFlag) {
        this.drawFlag = drawFlag;
    }

    public LabelAp getLabelAp() {
        return labelAp;
    }

    public void setLabelAp(LabelAp labelAp) {
        this.labelAp = labelAp;
    }
}
