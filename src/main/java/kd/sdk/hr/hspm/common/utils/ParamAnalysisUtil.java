/*
 * Reads the file-view config of an info group: its groups, the fields of a group, and whether a
 * field of the group that is audited belongs to an entity (by entitynumber, else pnumber, taken to
 * the entity the page inherits from). getGroups and getFields answer the live lists, or null. The
 * config travels to the group's form as JSON in the custom param "params" (getParams), whose
 * mappingFormid names the group's entity; a group's dialog page is the page (pnumber) its fields
 * belong to.
 */
package kd.sdk.hr.hspm.common.utils;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class ParamAnalysisUtil {
    private ParamAnalysisUtil() {
    }

    /** The config the form was opened with (custom param "params"), or null. */
    public static Map<String, Object> getParams(FormShowParameter showParameter) {
        String params = showParameter.getCustomParam("params");
        return HRStringUtils.isEmpty(params) ? null : SerializationUtils.fromJsonString(params, Map.class);
    }

    public static String getMappingFormId(Map<String, Object> tabList) {
        return tabList == null ? null : (String) tabList.get("mappingFormid");
    }

    /** The first page number (pnumber) the fields carry, or null. */
    public static String getDialogPageNumber(List<Map<String, Object>> fields) {
        if (fields != null) {
            for (Map<String, Object> field : fields) {
                String pageNumber = (String) field.get("pnumber");
                if (HRStringUtils.isNotEmpty(pageNumber)) {
                    return pageNumber;
                }
            }
        }
        return null;
    }

    public static List<Map<String, Object>> getGroups(Map<String, Object> tabList) {
        if (!CollectionUtils.isEmpty(tabList) && tabList.get("groups") instanceof List) {
            return (List<Map<String, Object>>) tabList.get("groups");
        }
        return null;
    }

    public static List<Map<String, Object>> getFields(Map<String, Object> group) {
        if (!CollectionUtils.isEmpty(group) && group.get("fields") instanceof List) {
            return (List<Map<String, Object>>) group.get("fields");
        }
        return null;
    }

    public static boolean existAuditFieldForReform(Map<String, Object> tabList, String originEntity) {
        List<Map<String, Object>> groups = getGroups(tabList);
        if (groups == null) {
            return false;
        }
        for (Map<String, Object> group : groups) {
            List<Map<String, Object>> fields = getFields(group);
            if (fields == null) {
                continue;
            }
            for (Map<String, Object> field : fields) {
                if (!Boolean.TRUE.equals(field.get("isaudit"))) {
                    continue;
                }
                String entityNumber = (String) field.get("entitynumber");
                if (HRStringUtils.isEmpty(entityNumber)) {
                    entityNumber = (String) field.get("pnumber");
                }
                if (originEntity.equals(CommonUtil.getOriginNameByPageName(entityNumber))) {
                    return true;
                }
            }
        }
        return false;
    }
}
