/*
 * The answer for one change action id: whether the action was found, its hpfs_chgaction row,
 * category id and file-mapping row, or the error text. apiDataReturn turns a list of them into the
 * API shape, one map per action keyed by its id.
 */
package kd.sdk.hr.common.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A new bean reports success false and categoryId 0 until its setters are called, and chgActionId
 * can never change after construction.
 */
public class ChgActionMappedBean {
    private final Long chgActionId;
    private boolean success;
    private String errMsg;
    private DynamicObject chgActionDy;
    /**
     * A primitive long, so a bean whose category was never set shows 0 rather than null in
     * apiDataReturn.
     */
    private long categoryId;
    private DynamicObject mappedDy;

    public ChgActionMappedBean(Long chgActionId) {
        this.chgActionId = chgActionId;
    }

    /**
     * Gives one list entry per bean, in input order, and never merges them: two beans with the
     * same chgActionId yield two separate single-key maps. An empty list yields an empty result,
     * and a null list throws NullPointerException at beans.size().
     */
    public static List<Map<Long, Map<String, Object>>> apiDataReturn(List<ChgActionMappedBean> beans) {
        List<Map<Long, Map<String, Object>>> result = new ArrayList<>(beans.size());
        for (ChgActionMappedBean bean : beans) {
            // Holds exactly five keys; errMsg, chgActionDy and mappedDy go in as null when they
            // were never set.
            Map<String, Object> data = new HashMap<>(8);
            data.put("success", bean.success);
            data.put("errMsg", bean.errMsg);
            data.put("chgActionDy", bean.chgActionDy);
            data.put("categoryId", bean.categoryId);
            data.put("mappedDy", bean.mappedDy);
            // The wrapping map is immutable, so callers can read the action's data but cannot add
            // keys beside the id; the inner data map is still a mutable HashMap.
            result.add(Collections.singletonMap(bean.chgActionId, data));
        }
        return result;
    }

    public Long getChgActionId() {
        return chgActionId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public DynamicObject getChgActionDy() {
        return chgActionDy;
    }

    public void setChgActionDy(DynamicObject chgActionDy) {
        this.chgActionDy = chgActionDy;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public DynamicObject getMappedDy() {
        return mappedDy;
    }

    public void setMappedDy(DynamicObject mappedDy) {
        this.mappedDy = mappedDy;
    }

    @Override
    public String toString() {
        // chgActionDy is left out, and mappedDy is reduced to its primary key value so the line
        // stays short; a null mappedDy prints as null.
        return "ChgActionMappedBean{chgActionId=" + chgActionId + ", success=" + success + ", errMsg=" + errMsg
                + ", categoryId=" + categoryId + ", mappedDy=" + (mappedDy == null ? null : mappedDy.getPkValue()) + "}";
    }
}
