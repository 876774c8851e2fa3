/*
 * PC drawer form editor. In edit or view mode it loads a record and its attachments, and on the
 * save button it saves attachment changes. Uploads and removals are kept in the page cache as
 * JSON: the attachment list under the upload callback key, the removed uids under "removeUid", and
 * a change flag under "isAttachChanged". On save, edit mode updates the record named by the pkid
 * custom param. Add mode inserts a record and continues with the boid of the new id.
 */
package kd.sdk.hr.hspm.formplugin.web.file.ermanfile.ext.template;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.common.utils.ParamAnalysisUtil;
import kd.sdk.hr.hspm.formplugin.web.file.ermanfile.base.AbstractFormDrawEdit;

/**
 * <p>
 * 默认档案列表页-PC端-抽屉-基础表单编辑插件
 */
public class ManagePCDialogFormDrawEdit extends AbstractFormDrawEdit {

    private static Log logger = LogFactory.getLog(ManagePCDialogFormDrawEdit.class);

    @Override
    public void remove(UploadEvent evt) {
        Object[] attachs = evt.getUrls();
        // Only the first entry of the event is treated as removed, and its uid identifies the
        // attachment.
        Map<String, Object> attachment = (Map<String, Object>) attachs[0];
        Object removeUid = attachment.get("uid");
        String removeUidString = getPageCache().get("removeUid");
        Set<String> removeUidSet = new HashSet<>(attachs.length);
        // Removed uids build up across calls: a cached set replaces the empty one, and the new uid
        // is added to it.
        if (!HRStringUtils.isEmpty(removeUidString)) {
            removeUidSet = SerializationUtils.fromJsonString(removeUidString, Set.class);
        }
        removeUidSet.add(removeUid.toString());
        String attachJsonString = getPageCache().get(evt.getCallbackKey());
        // The updated uid set is written back before the attachment list is filtered.
        getPageCache().put("removeUid", SerializationUtils.toJsonString(removeUidSet));

        List<Map<String, Object>> attachments = SerializationUtils.fromJsonString(attachJsonString, List.class);
        // Every cached attachment whose uid equals the removed uid is dropped, so duplicates with
        // that uid all go.
        List<Map<String, Object>> saveAttachments = attachments.stream().filter(e -> !e.get("uid").equals(removeUid)).collect(Collectors.toList());

        // The filtered list is stored under attachmentpanelap_std, the same panel key used when
        // loading and saving.
        getPageCache().put("attachmentpanelap_std", SerializationUtils.toJsonString(saveAttachments));
        getPageCache().put("isAttachChanged", "1");
    }

    @Override
    public void upload(UploadEvent evt) {
        Object[] attachs = evt.getUrls();
        List<Map<String, Object>> attachments = new ArrayList<>(attachs.length);
        String callbackKey = evt.getCallbackKey();
        String attachJsonString = getPageCache().get(callbackKey);
        // New uploads are appended to any list already cached under the callback key, so repeated
        // uploads build up one list.
        if (!HRStringUtils.isEmpty(attachJsonString)) {
            attachments = SerializationUtils.fromJsonString(attachJsonString, List.class);
        }
        List<Map<String, Object>> finalAttachments = attachments;
        Arrays.stream(attachs).map(attObj -> (Map<String, Object>) attObj).forEach(
            attachment -> finalAttachments.add(attachment)
        );
        getPageCache().put(callbackKey, SerializationUtils.toJsonString(finalAttachments));
        // Upload and remove both set this flag to "1" to mark that the attachments differ from
        // what was loaded.
        getPageCache().put("isAttachChanged", "1");
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        // Only edit and view load stored values and attachments; add-new starts empty.
        if (OperationStatus.EDIT.equals(status) || OperationStatus.VIEW.equals(status)) {
            setValueFromDb(formShowParameter, getMappingFormId(), null);
            // set附件数据
            setAttachment(getMappingFormId(), "attachmentpanelap_std");
        }
        // Clears the changed flag after loading, so the loaded values are not counted as a user
        // change.
        getModel().setDataChanged(false);
    }

    private String getMappingFormId() {
        return ParamAnalysisUtil.getMappingFormId(ParamAnalysisUtil.getParams(getView().getFormShowParameter()));
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners("btnsave");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        // Only the save button is handled, and only in edit or add-new status; view status does
        // nothing.
        if (key.equals("btnsave")) {
            if (status.equals(OperationStatus.EDIT)) {
                Map<String, Object> result = updateAttachData(getMappingFormId(), getView(), true, null);
                // Post-save work runs only when the helper reports success.
                if ((boolean) result.get("success")) {
                    Object pkId = getView().getFormShowParameter().getCustomParam("pkid");
                    successAfterSave(pkId, result, "attachmentpanelap_std", getMappingFormId());
                }
            } else if (status.equals(OperationStatus.ADDNEW)) {
                Map<String, Object> result = addAttachData(getMappingFormId(), getView(), getModel().getDataEntity(), true);
                if ((boolean) result.get("success")) {
                    // The new record's id is the first id in the first data entry. Its boid is
                    // then looked up in that entry's idBoidMap and passed on instead of the id.
                    Long newId = ((List<Long>) ((HashMap) ((List<?>) result.get("data")).get(0)).get("ids")).get(0);
                    Map<Long, Long> idBoidMap = (Map<Long, Long>) ((Map<?, ?>) ((List<?>) result.get("data")).get(0)).get("idBoidMap");
                    Long boid = idBoidMap.get(newId);
                    successAfterSave(boid, result, "attachmentpanelap_std", getMappingFormId());
                }
            }
        }
    }

}
