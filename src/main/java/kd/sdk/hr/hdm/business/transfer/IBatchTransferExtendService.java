/*
 * Extension points a batch transfer form calls at three moments: when a person-field hyperlink in
 * the edit dialog is clicked, just before the person-selection entry binds its latest data, and
 * after that selection dialog closes. Each hook receives a parameter map and the data model to
 * read or change. The map carries the form instance under "billform", and where documented also
 * "transferRuleId" and "transferResult".
 */
package kd.sdk.hr.hdm.business.transfer;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IBatchTransferExtendService {

    /**
     * @param params 入参
     *               billform 字段值为界面实例 CardEntry
     * @param evt    超链接点击事件
     * @param model  数据模型，参数、数据等操作
     *               修改框中的左侧人员或右侧人员字段超链接打开业务单据页面
     */
    void extendHyperLinkClick(Map<String, Object> params, HyperLinkClickEvent evt, IDataModel model);

    /**
     * @param params 入参参数
     *               billform 字段值为界面实例 CardEntry
     *               transferRuleId字段值为流程定义ID
     * @param model  数据模型
     *               在加载最新数据前即将弹出选择人员框页面
     */
    void extendTransferEntryBeforeBindData(Map<String, Object> params, IDataModel model);

    /**
     * @param params 入参参数
     *               transferResult字段值为true/false
     *               billform 字段值为界面实例 CardEntry
     *               transferRuleId字段值为流程定义ID
     * @param model  数据模型
     *               选择人员界面关闭后执行的业务处理。
     */
    void extendTransferEntryCloseCallBack(Map<String, Object> params, IDataModel model);
}
