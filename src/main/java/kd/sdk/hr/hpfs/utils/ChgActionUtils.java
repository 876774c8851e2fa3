/*
 * Loads hpfs_chgaction records for a list of ids and maps each record's id to the actiontype
 * object reached through its chgcategory. convertChgActionId2ActionTypeNumber runs that lookup for
 * a single id and reads the number field from the result, falling back to an empty string.
 */
package kd.sdk.hr.hpfs.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 变动操作工具类
 *
 */
public class ChgActionUtils {
    private static final Log LOGGER = LogFactory.getLog(ChgActionUtils.class);

    public static Map<Long, DynamicObject> getChgCategoryActionType(List<Long> chgActionIds) {
        // An empty id list returns an immutable empty map without touching storage, and logs a
        // warning.
        if (CollectionUtils.isEmpty(chgActionIds)) {
            LOGGER.warn("chgActionIds is empty");
            return Collections.emptyMap();
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hpfs_chgaction");
        // All ids are loaded in one batch call rather than one query per id.
        DynamicObject[] chgActions = helper.loadDynamicObjectArray(chgActionIds.toArray());
        if (chgActionIds.size() == 0) {
            LOGGER.warn("chgActions is empty");
            return Collections.emptyMap();
        }
        // If the loaded array holds the same id twice, the (v1, v2) -> v2 merge keeps the later
        // record's action type instead of throwing.
        // Actions without a category, or whose category has no action type, are left out, as toMap
        // takes no null value.
        return Arrays.stream(chgActions).filter(chgAction -> chgAction.getDynamicObject("chgcategory") != null
                && chgAction.getDynamicObject("chgcategory").getDynamicObject("actiontype") != null)
                .collect(Collectors.toMap(
                chgAction -> chgAction.getLong("id"),
                chgAction -> chgAction.getDynamicObject("chgcategory").getDynamicObject("actiontype"),
                (v1, v2) -> v2
        ));
    }

    public static String convertChgActionId2ActionTypeNumber(Long chgactionId) {
        // Null, zero and negative ids return an empty string without a lookup, so for example 0L
        // gives "".
        if (null == chgactionId || chgactionId <= 0L) {
            return "";
        }
        Map<Long, DynamicObject> actionTypeMap = getChgCategoryActionType(Collections.singletonList(chgactionId));
        // An id that has no mapped action type also yields an empty string rather than a lookup
        // failure.
        if (null == actionTypeMap || null == actionTypeMap.get(chgactionId)) {
            return "";
        }
        return actionTypeMap.get(chgactionId).getString("number");
    }

}
