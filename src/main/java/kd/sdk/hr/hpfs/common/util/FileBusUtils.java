/*
 * Opens personnel file detail pages and fits their fields to a file view configuration fetched
 * from an HR service. buildFormShowParameter works from a list view and picks the detail form for
 * its focused row. dealFileView and getConfigFields read the "fileview" value from the parent
 * view's model. The getters then all go through invokeGetFileViewById, which calls the service for
 * that configuration. From its "mainentry" list they take either the page entity for a group or
 * that group's field settings, and hideFieldNotInFileView applies those settings to the view.
 */
package kd.sdk.hr.hpfs.common.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.field.FieldEdit;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HREntityHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hpfs.common.enums.FileListAndDetailEnum;
import kd.sdk.hr.hspm.business.mservice.helper.HSPMServiceHelper;

public class FileBusUtils {

    private static final Log LOGGER = LogFactory.getLog(FileBusUtils.class);

    /**
     * The view must be a list view opened with a ListShowParameter and have a focused row. The
     * form id is chosen in order: the argument, then FileListAndDetailEnum by bill form id, then
     * the bill form id plus "dv" if such form metadata exists. For example, "abc" becomes "abcdv".
     * If none applies, it returns null.
     */
    public static FormShowParameter buildFormShowParameter(IFormView view, String formIdByList) {
        FormShowParameter showParameter = new FormShowParameter();
        String billFormId = ((ListShowParameter)view.getFormShowParameter()).getBillFormId();
        if (HRStringUtils.isEmpty(formIdByList)) {
            formIdByList = FileListAndDetailEnum.getFormIdByList(billFormId);
        }
        IListView listView = (IListView)view;
        long erFileId = (long) listView.getFocusRowPkId();
        if (HRStringUtils.isEmpty(formIdByList)) {
            String formIdByListDv = billFormId + "dv";
            String idByNumber = MetadataDao.getIdByNumber(formIdByListDv, MetaCategory.Form);
            if (!HRStringUtils.isNotEmpty(idByNumber)) {
                LOGGER.error("find_filelist_detail_error");
                return null;
            }
            formIdByList = formIdByListDv;
        }
        showParameter.setFormId(formIdByList);
        // The file id is set under both spellings so readers of either key find it.
        showParameter.setCustomParam("erfileId", erFileId);
        showParameter.setCustomParam("erfileid", erFileId);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hspm_ermanfile");
        DynamicObject erManfile = serviceHelper.loadSingle(erFileId);
        // The caption and employee are set only when the file record loads; otherwise the page
        // opens without them.
        if (erManfile != null) {
            String caption = erManfile.getString("filetype.name") + "-" + erManfile.getString("person.name");
            showParameter.setCaption(caption);
            showParameter.setCustomParam("employee", erManfile.getLong("employee.id"));
        }
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        return showParameter;
    }

    /**
     * 处理档案详情
     */
    public static void dealFileView(IFormView view) {
        // Does nothing when the parent model has no file view chosen. The "0" flag means the
        // non-self-service configuration, matched by group number against this form's id.
        Object fileView = view.getParentView().getModel().getValue("fileview");
        if (fileView == null) {
            return;
        }
        String formId = view.getFormShowParameter().getFormId();
        long fileViewId = ((DynamicObject)fileView).getLong("id");
        Map<String, Map<String, Object>> fileViewField = getFileViewField(fileViewId, formId, "0");
        // This makes a second call to the file view service, separate from the one in
        // getFileViewField.
        String entity = getEntityByPageNumber(fileViewId, formId, "0");
        hideFieldNotInFileView(view, entity, fileViewField);
    }

    public static Map<String, Map<String, Object>> getConfigFields(IFormView view) {
        Object fileView = view.getParentView().getModel().getValue("fileview");
        if (fileView == null) {
            return new HashMap<>();
        }
        String formId = view.getFormShowParameter().getFormId();
        long fileViewId = ((DynamicObject)fileView).getLong("id");
        return getFileViewField(fileViewId, formId, "0");
    }
    /**
     * Every field of the entity that is missing from the configuration is hidden, both through the
     * view and on its control. Configured fields get required and editable flags from the
     * "isrequired" and "isedit" values, which must be present as Booleans.
     */
    private static void hideFieldNotInFileView(IFormView view, String entityNumber, Map<String, Map<String, Object>> fieldMap) {
        Map<String, IDataEntityProperty> allFields = HREntityHelper.getAllFields(entityNumber);
        allFields.forEach((key, value) -> {
            if (fieldMap.get(key) == null) {
                view.setVisible(false, new String[]{key});
                Control control = view.getControl(key);
                if (control != null) {
                    control.setInvisible(true);
                }

            } else {
                FieldEdit control = (FieldEdit)view.getControl(key);
                if (control != null) {
                    Map<String, Object> map = fieldMap.get(key);
                    control.setMustInput((Boolean)map.get("isrequired"));
                    view.setEnable((Boolean)map.get("isedit"), new String[]{key});
                }
            }
        });
    }

    /**
     * The service result must carry a Boolean "success". Entries whose groupnumber equals formId
     * are mapped to their pagenumber. For example, {groupnumber:"g1", pagenumber:"p1"} with formId
     * "g1" gives "p1". It returns "" when the call fails or there is no mainentry, and null when
     * nothing matches. Two entries with the same group number make toMap throw.
     */
    public static String getEntityByPageNumber(long fileViewId, String formId, final String self) {
        String entity = "";
        Map<String, Object> result = invokeGetFileViewById(fileViewId, self);
        if ((Boolean)result.get("success")) {
            Map<String, Object> data = (Map)result.get("data");
            List<LinkedHashMap<String, Object>> mainEntryList = (List)data.get("mainentry");
            if (mainEntryList != null) {
                Map<String, String> pageAndEntity = mainEntryList.stream().filter((map) -> {
                    return map.get("groupnumber").toString().equals(formId);
                }).collect(Collectors.toMap((map) -> {
                    return (String)map.get("groupnumber");
                }, (map) -> {
                    return (String)map.get("pagenumber");
                }));
                entity = pageAndEntity.get(formId);
            }
        }

        return entity;
    }

    public static Map<String, Map<String, Object>> getFileViewField(long fileViewId, String formId, final String self) {
        Map<String, Map<String, Object>> fieldMap = new HashMap<>();
        List<LinkedHashMap<String, Object>> mainEntryList = getMainEntryList(fileViewId, self);
        if (mainEntryList != null) {
            List<List<Map<String, Object>>> groups;
            // With self "1", entries are matched on pagenumber; any other value matches on
            // groupnumber.
            if ("1".equals(self)) {
                groups = (List)mainEntryList.stream().filter((map) -> {
                    return map.get("pagenumber").toString().equals(formId);
                }).map((map) -> {
                    return (List)map.get("groups");
                }).collect(Collectors.toList());
            } else {
                groups = (List)mainEntryList.stream().filter((map) -> {
                    return map.get("groupnumber").toString().equals(formId);
                }).map((map) -> {
                    return (List)map.get("groups");
                }).collect(Collectors.toList());
            }

            // Flattens the groups of all matched entries into one list of group maps.
            List<Map<String, Object>> fieldList = new ArrayList();
            groups.stream().forEach(fieldList::addAll);
            if (!fieldList.isEmpty()) {
                List<ArrayList<Map<String, Object>>> fields = (List)fieldList.stream().map((map) -> {
                    return (ArrayList)map.get("fields");
                }).collect(Collectors.toList());
                // The "fields" lists of all groups are used, keyed by each field's "number". A
                // repeated number makes toMap throw, and if nothing matches the map stays empty.
                fieldMap = fields.stream().flatMap(List::stream).collect(Collectors.toMap((map) -> {
                    return (String)map.get("number");
                }, (map) -> {
                    return map;
                }));
            }
        }

        return fieldMap;
    }

    /**
     * Never returns null; a missing "mainentry" yields an empty list.
     */
    public static List<LinkedHashMap<String, Object>> getMainEntryList(long fileViewId, String isMobile) {
        Map<String, Object> infoGroupConfig = getInfoGroupConfig(fileViewId, isMobile);
        List<LinkedHashMap<String, Object>> mainEntryList = (List)infoGroupConfig.get("mainentry");
        return Objects.nonNull(mainEntryList) ? mainEntryList : Lists.newArrayListWithExpectedSize(0);
    }

    /**
     * Returns the service's "data" map on success, else an empty map. The "success" value must be
     * present, since it is unboxed.
     */
    public static Map<String, Object> getInfoGroupConfig(long fileViewId, String self) {
        Map<String, Object> result = invokeGetFileViewById(fileViewId, self);
        if ((Boolean)result.get("success")) {
            return (Map)result.get("data");
        } else {
            return Maps.newHashMapWithExpectedSize(0);
        }
    }

    /**
     * The service takes the self flag as "employeeself" and the configuration id as "configId".
     */
    public static Map<String, Object> invokeGetFileViewById(long fileViewId, String self) {
        Map<String, Object> param = new HashMap(2);
        param.put("employeeself", self);
        param.put("configId", fileViewId);
        return HSPMServiceHelper.getFileViewById(param);
    }

}
