/*
 * Publishes a change-business message. It picks a log subtype from the change category, builds a
 * message number, title, sender and send time, then packs the change action id, record id and
 * category id into a base64-serialized map. The whole parameter map is handed to
 * HRProducerServiceHelper. The title comes from the last person in the bill's person list, looked
 * up in hrpi_person. Begin and success lines are logged with the same log map, so an exception
 * while publishing leaves only the begin line.
 */
package kd.sdk.hr.hpfs.business.mservice.helper;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRProducerServiceHelper;
import kd.hr.hbp.business.util.HRBizLoggingUtil;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.common.bean.PersonBean;
import kd.sdk.hr.common.utils.HRSubLogTypeEnum;
import kd.sdk.hr.common.utils.LogUtil;

public class SendMsgHelper {

    private static final Log LOG = LogFactory.getLog(SendMsgHelper.class);

    /**
     * 业务调动微服务提供的消息发送方法。
     * 
     * @param msgPubNo 消息发送的对应的消息类发布编号
     * @param bizInfoNew 单据业务数据
     */
    public static void sendHpfsMsg(String msgPubNo, PerChgBizInfoNew bizInfoNew) {
        // The log subtype depends solely on the action's change category id.
        HRSubLogTypeEnum subLogType =
                LogUtil.getLogTypeByChgcategoryId(bizInfoNew.getChgActionDy().getLong("chgcategory.id"));
        LinkedHashMap<String, String> logParamMap = LogUtil.getLogMap(bizInfoNew, subLogType, "sendhpfsmsg");
        LOG.info(HRBizLoggingUtil.genLogOutStr(LogUtil.mainLogType, subLogType, logParamMap) + "descrip:{},", "begin");

        LOG.info("==sendHpfsMsg begin send msg==");
        String timestamp = String.valueOf(System.currentTimeMillis());
        DynamicObject chgActionDy = bizInfoNew.getChgActionDy();
        // The number is the bill number, or the change action number when the bill number is null,
        // joined with the current millisecond time: bill "BN001" at time 123456 gives
        // "BN001_123456".
        String msgNumber =
                Objects.isNull(bizInfoNew.getBillNo()) ? String.join("_", chgActionDy.getString("number"),
                        timestamp) : String.join("_", bizInfoNew.getBillNo(), timestamp);
        Map<String, Object> params = new HashMap<String, Object>(8);
        params.put("msgNumber", msgNumber);
        params.put("msgPubNo", msgPubNo);
        params.put("msgTitle", getMsgTitle(bizInfoNew, chgActionDy));
        // actionId reads the linked action's id, while affactionId below reads the change action
        // row's own id.
        params.put("actionId", chgActionDy.getLong("action.id"));
        // The sender is the current request's user, so this must run where a RequestContext is
        // available.
        params.put("senderId", RequestContext.get().getCurrUserId());
        params.put("sendTime", new Date());
        // 业务参数以base64序列化后传递
        Map<String, Object> msgMap = new HashMap<>();
        msgMap.put("affactionId", chgActionDy.getLong("id"));
        msgMap.put("recordId", bizInfoNew.getChgRecordId());
        msgMap.put("chgcategoryId", chgActionDy.getLong("chgcategory_id"));
        params.put("params", SerializationUtils.serializeToBase64(msgMap));
        HRProducerServiceHelper.publishAction(params);
        LOG.info(HRBizLoggingUtil.genLogOutStr(LogUtil.mainLogType, subLogType, logParamMap) + "descrip:{},",
                "success");
    }

    /**
     * 发送消息中心需要设置消息标题。标题采用人员列表中最后一个人员，拼接上行政事务名称。
     * 
     * @param bizInfoNew
     * @param chgActionInfo
     */
    private static String getMsgTitle(PerChgBizInfoNew bizInfoNew, DynamicObject chgActionInfo) {
        // Uses the last entry of the person list. The list must be non-empty;
        // an empty list makes get(-1) throw IndexOutOfBoundsException.
        PersonBean personBean = bizInfoNew.getPersonList().get(bizInfoNew.getPersonList().size() - 1);
        // When getaPersonId is 0 the getbPersonId value is used instead, so a=0, b=42 looks up
        // person 42. A null getaPersonId would throw on longValue().
        Long personId = personBean.getaPersonId().longValue() == 0L ? personBean.getbPersonId() : personBean.getaPersonId();
        QFilter idQFilter = new QFilter("id", "=", personId);
        DynamicObject personDy =
                new HRBaseServiceHelper("hrpi_person").loadDynamicObject(idQFilter);
        // If the person is not found, the title is just the action name. Otherwise the title is
        // action name, person name and number joined by underscores, for example
        // "Transfer_NAME_P001".
        if (null == personDy) {
            return String.join("_", chgActionInfo.getString("name"));
        }
        return String.join("_", chgActionInfo.getString("name"), personDy.getString("name"),
                personDy.getString("number"));
    }
}
