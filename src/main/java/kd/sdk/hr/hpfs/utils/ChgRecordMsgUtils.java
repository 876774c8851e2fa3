/*
 * Records the progress and failures of a personnel change bill. Progress goes into its
 * perchgstatus field as a comma-separated list of step codes, and error text is set through
 * PerChgNewBillUtils. The Write variants also encode PerChgBizInfoNew core data back onto the
 * bill. The notSuccessTips pair check a validation result and a service response map, and mark the
 * bill failed when either one reports failure. setBillStatus and setSmallestPerChgStatus work out
 * aggregate codes from the step list that has built up, and setDbBillStatus and setSmallestStatus
 * then save the bill. perChangeRecord publishes a JSON description of the bill to
 * hpfs_chgrecord_queue.
 */
package kd.sdk.hr.hpfs.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.annotation.SdkPublic;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.hpfs.common.enums.PerChgStatusEnum;

/**
 * 变动记录状态和错误信息设置
 */
@SdkPublic
public class ChgRecordMsgUtils {
    private static final Log LOG = LogFactory.getLog(ChgRecordMsgUtils.class);

    /**
     * 设置状态，错误信息，及变动核心数据
     *
     * @param billDy           当前变动单
     * @param perChgStatusEnum 变动状态
     * @param success          是否成功
     * @param params           人员业务处理信息
     */
    public static void setStatusAndMsgByEnumWrite(DynamicObject billDy, PerChgStatusEnum perChgStatusEnum, boolean success, PerChgBizInfoNew params) {
        String code = perChgStatusEnum.getCode();
        String desc = perChgStatusEnum.getDesc();
        // The enum's description becomes the message text and its code becomes the status.
        setStatusAndMsgWrite(billDy, desc, code, success, params);
    }

    /**
     * 设置状态，错误信息，及变动核心数据
     *
     * @param billDy           当前变动单
     * @param codeInfo         错误信息或描述信息
     * @param code             状态
     * @param success          保存是否成功
     * @param perChgBizInfoNew 人员业务处理信息
     */
    public static void setStatusAndMsgWrite(DynamicObject billDy, String codeInfo, String code, boolean success, PerChgBizInfoNew perChgBizInfoNew) {
        // Any exception from the status, encode or error-message steps is logged and swallowed, so
        // callers cannot tell from this method whether the bill was fully updated.
        try {
            // 1.1 设置变动状态
            PerChgNewBillUtils.setPerChgStatusToDy(billDy, code);
            // 1.2 变动核心数据回写bill
            if (perChgBizInfoNew != null) {
                // Core data is written back whenever it is supplied, even on success, because this
                // happens before the success early return.
                PerChgNewBillUtils.encodePerChgInfo(perChgBizInfoNew, billDy);
            }
            if (success) {
                // On success only the status and core data are written; no error message is set.
                return;
            }
            // 2.1 设置错误提示信息
            PerChgNewBillUtils.setErrorMsg(billDy, codeInfo, code);
        } catch (Exception ex) {
            LOG.error("kd.sdk.hr.hpfs.utils.ChgRecordMsgUtils#_ERROR", ex);
        }
    }

    public static void setStatusAndMsgByEnum(DynamicObject billDy, PerChgStatusEnum perChgStatusEnum, boolean success, PerChgBizInfoNew params) {
        String code = perChgStatusEnum.getCode();
        String desc = perChgStatusEnum.getDesc();
        setStatusAndMsg(billDy, desc, code, success, params);
    }

    /**
     * 设置状态及错误信息
     *
     * @param billDy           当前变动单
     * @param codeInfo         错误信息或描述信息
     * @param code             状态
     * @param success          保存是否成功
     * @param perChgBizInfoNew 人员业务处理信息
     */
    public static void setStatusAndMsg(DynamicObject billDy, String codeInfo, String code, boolean success, PerChgBizInfoNew perChgBizInfoNew) {
        // This follows the same sequence as setStatusAndMsgWrite but never encodes core data, and
        // its exceptions are likewise logged and swallowed.
        try {
            // 1.1 设置变动状态
            PerChgNewBillUtils.setPerChgStatusToDy(billDy, code);
            if (success) {
                return;
            }
            // 2.1 设置错误提示信息
            PerChgNewBillUtils.setErrorMsg(billDy, codeInfo, code);
        } catch (Exception ex) {
            LOG.error("kd.sdk.hr.hpfs.utils.ChgRecordMsgUtils#setStatusAndMsg ERROR", ex);
        }
    }

    /**
     * 获取当前已执行成功的步骤
     */
    public static List<String> getStatus(DynamicObject billDy) {
        List<String> existStatus = new ArrayList<>(10);
        String chgStatus = billDy.getString("perchgstatus");
        if (HRStringUtils.isNotEmpty(chgStatus)) {
            // A stored value such as ",a,b," splits into ["", "a", "b"]. Java drops trailing empty
            // strings but keeps the leading one, so callers must tolerate an empty element.
            String[] statusArr = chgStatus.split(",");
            if (HRArrayUtils.isNotEmpty(statusArr)) {
                existStatus = Arrays.asList(statusArr);
            }
        }
        // An empty status field yields an empty list, never null.
        return existStatus;
    }

    /**
     * 判断当前步骤是否未执行成功
     */
    public static boolean notExistSuccessStep(List<String> existStatus, String step) {
        // A step counts as done only when its exact code string is present in the list.
        return !existStatus.contains(step);
    }

    /**
     * 判断保存后是否未成功，未成功时设置状态、错误信息及变动核心数据
     */
    public static boolean notSuccessTipsWrite(PerChgBizInfoNew perChgBizInfoNew, Map<String, Object> res, DynamicObject billDy) {
        // A null bizinfo returns true (not successful) without writing any status to the bill; an
        // empty res map below does the same.
        if (perChgBizInfoNew == null) {
            LOG.info("===perChgBizInfoNew_is null=");
            return true;
        }
        if (!perChgBizInfoNew.isSuccess()) {
            LOG.info("===perChgBizInfoNew_is fail=");
            // 1.3 设置错误状态
            setStatusAndMsgByEnumWrite(billDy, PerChgStatusEnum.SYNC_VALIDATE_F, false, perChgBizInfoNew);
            return true;
        }
        if (res == null || res.size() == 0) {
            LOG.info("==afterPerSaveSuccess_IHRPIPersonGenericService.validate api res is null");
            return true;
        }
        // A res map with no success key is treated as success. When success is false, the whole
        // response is serialised to JSON and stored as the error text with the SYNC_PERSON_F code,
        // together with core data.
        if (res.containsKey("success") && !(boolean) res.get("success")) {
            LOG.info("==afterPerSaveSuccess_IHRPIPersonGenericService_fail");
            // 1.3.2.2 设置错误状态
            setStatusAndMsgWrite(billDy, SerializationUtils.toJsonString(res), PerChgStatusEnum.SYNC_PERSON_F.getCode(),
                    false, perChgBizInfoNew);
            return true;
        }
        return false;
    }

    /**
     * 判断保存后是否未成功，未成功时设置状态及错误信息
     */
    public static boolean notSuccessTips(PerChgBizInfoNew perChgBizInfoNew, Map<String, Object> res, DynamicObject billDy) {
        // This uses the same decision order as notSuccessTipsWrite, but failures set only the
        // status and message and leave the bill's core data unencoded.
        if (perChgBizInfoNew == null) {
            LOG.info("===perChgBizInfoNew_is null=");
            return true;
        }
        if (!perChgBizInfoNew.isSuccess()) {
            LOG.info("===perChgBizInfoNew_is fail=");
            // 1.3 设置错误状态
            setStatusAndMsgByEnum(billDy, PerChgStatusEnum.SYNC_VALIDATE_F, false, perChgBizInfoNew);
            return true;
        }
        if (res == null || res.size() == 0) {
            LOG.info("==afterPerSaveSuccess_IHRPIPersonGenericService.validate api res is null");
            return true;
        }
        if (res.containsKey("success") && !(boolean) res.get("success")) {
            LOG.info("==afterPerSaveSuccess_IHRPIPersonGenericService_fail");
            // 1.3.2.2 设置错误状态
            setStatusAndMsg(billDy, SerializationUtils.toJsonString(res), PerChgStatusEnum.SYNC_PERSON_F.getCode(),
                    false, perChgBizInfoNew);
            return true;
        }
        return false;
    }

    public static void perChangeRecord(DynamicObject bill, OperateOption option) {
        Map<String, Object> params = new HashMap<>(16);
        params.put("operation", 1010L);
        params.put("actionId", bill.getLong("affaction.id"));
        long pid = bill.getLong("bb_p_tid");
        long eid = bill.getLong("bb_e_tid");
        long did = bill.getLong("bb_d_tid");
        // When the bb_e_tid employee id is 0, all three ids are taken from the ba_ fields instead,
        // so person, employee and depEmp ids always come from the same group.
        if (eid == 0L) {
            pid = bill.getLong("ba_p_tid");
            eid = bill.getLong("ba_e_tid");
            did = bill.getLong("ba_d_tid");
        }
        params.put("personId", pid);
        params.put("employeeId", eid);
        params.put("depEmpId", did);
        IDataEntityType dataEntityType = bill.getDataEntityType();
        String name = dataEntityType.getName();
        params.put("billSource", name);
        // The app id is read from cached metadata for the bill's own entity name, so the message
        // carries both the entity and its owning app.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(name);
        String appId = mainEntityType.getAppId();
        params.put("appId", appId);
        params.put("billId", bill.getLong("id"));
        params.put("billNo", bill.getString("billno"));
        params.put("bsed", bill.getDate("b_effectivedate"));
        LOG.info("==perChangeRecord_params：{}", JSONObject.toJSONString(params));
        sendMQMessage(JSONObject.toJSONString(params), "hpfs_chgrecord_queue");
    }

    private static void sendMQMessage(String params, String mqQueue) {
        // A new publisher is created for each message and closed in finally, so it is released
        // even if publish throws.
        MessagePublisher pub = MQFactory.get().createSimplePublisher("hr", mqQueue);
        try {
            pub.publish(params);
        } finally {
            pub.close();
        }
    }

    public static void setBillStatus(DynamicObject billDy) {
        if (billDy == null) {
            return;
        }
        //查询现有状态
        List<String> afterStatusList = getStatus(billDy);
        // true：单据所有步骤成功，false:存在未知或者失败步骤
        Set<String> failCode = PerChgStatusEnum.getAllFailCode();
        Set<String> allCode = PerChgStatusEnum.getAllCode();
        boolean allSuccess = true;
        // Empty elements, such as the leading one from ",a,b,", are skipped. Any fail code, or any
        // code unknown to PerChgStatusEnum, stops the scan and leaves the field unchanged.
        for (String status : afterStatusList) {
            if ((HRStringUtils.isNotEmpty(status) && failCode.contains(status)) ||
                    (HRStringUtils.isNotEmpty(status) && !allCode.contains(status))) {
                allSuccess = false;
                break;
            }
        }
        // Only the all-success case writes anything: the whole step list is replaced by the single
        // value "99".
        if (allSuccess) {
            // 全部步骤执行成功变成：99
            billDy.set("perchgstatus", PerChgStatusEnum.SUCCESS.getCode());
        }
    }

    public static void setDbBillStatus(DynamicObject billDy) {
        setBillStatus(billDy);
        // The bill is saved whether or not setBillStatus changed it.
        SaveServiceHelper.update(new DynamicObject[]{billDy});
    }

    /**
     * 设置最小业务闭环成功状态
     */
    public static void setSmallestStatus(DynamicObject billDy) {
        setSmallestPerChgStatus(billDy);
        SaveServiceHelper.update(new DynamicObject[]{billDy});
    }

    /**
     * 设置最小业务闭环成功状态
     */
    public static void setSmallestPerChgStatus(DynamicObject billDy) {
        List<String> retStatusList = new ArrayList<>();
        String existCode = billDy.getString("perchgstatus");
        boolean isAddsmallestSuccess = true;
        if (HRStringUtils.isNotEmpty(existCode)) {
            // 去除未执行和空状态
            retStatusList = new ArrayList<>(Arrays.asList(existCode.split(",")));
            // For example, ",a,b," becomes [a, b] once empty elements and the UNEXECUTED code are
            // removed.
            retStatusList.removeIf(next -> PerChgStatusEnum.UNEXECUTED.getCode().equals(next) || HRStringUtils.isEmpty(next));
            // 最小业务闭环成功状态
            if (retStatusList.contains(PerChgStatusEnum.SMALLEST_SUCCESS.getCode())) {
                isAddsmallestSuccess = false;
            }
            // 最小业务闭环失败状态
            Set<String> smallestFailCode = PerChgStatusEnum.getSmallestFailCode();
            for (String status : retStatusList) {
                if (HRStringUtils.isNotEmpty(status) && smallestFailCode.contains(status)) {
                    isAddsmallestSuccess = false;
                    break;
                }
            }
        }
        // If 200 is already present or a smallest-fail code is recorded, the field is left exactly
        // as stored, including any UNEXECUTED or empty entries.
        if (isAddsmallestSuccess) {
            // 追加最小业务闭环成功状态
            retStatusList.add(PerChgStatusEnum.SMALLEST_SUCCESS.getCode());
            // The list is wrapped in leading and trailing commas, so [a, b, 200] becomes
            // ",a,b,200,", the layout that getStatus splits. An originally empty field becomes
            // ",200,".
            billDy.set("perchgstatus", "," + String.join(",", retStatusList) + ",");
        }
    }

    public static boolean isSmallestSuccess(DynamicObject billDy) {
        List<String> existStatus = getStatus(billDy);
        // This is an exact string match against the SMALLEST_SUCCESS code within the split list.
        return existStatus.contains(PerChgStatusEnum.SMALLEST_SUCCESS.getCode());
    }
}
