/*
 * Handles the save and update buttons of an info-classify edit form whose attachments are kept in
 * the page cache. Before the operation runs, it closes the form without running the operation when
 * nothing has changed. After a successful operation, it reads the cached attachment list and, for
 * update, the removed uids. It passes them to doOperationWithAttachment, and then the inherited
 * step returns the primary key and closes the view. The cache entries are written by the parent's
 * setAttachment, upload and remove handlers. doOperationWithAttachment must be overridden, because
 * the version here always throws.
 */
package kd.sdk.hr.hspm.formplugin.infoclassify;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.common.dto.InfoClassifyEntityKeyDTO;
import kd.sdk.hr.hspm.common.enums.InfoClassifyFormOperateEnum;

public class InfoClassifyAttachmentEditPlugin extends InfoClassifyEditPlugin {
    /**
     * Key of the attachment entry that converSizeTypeToLong rewrites as a Long.
     */
    private static final String SIZE = "size";

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
    }

    /**
     * Replaces the parent's check completely, because super is not called. Save and update are
     * cancelled and the view closed when no field changed, but still proceed when the upload or
     * remove handlers have set the attachment flag to "1".
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        boolean dataChanged = getModel().getDataChanged();
        String isAttachChanged = getPageCache().get("isAttachChanged");

        FormOperate formOperate = (FormOperate) args.getSource();
        InfoClassifyFormOperateEnum operateKeyEnum = InfoClassifyFormOperateEnum.getInfoClassifyListOperateEnumByOperateKey(formOperate.getOperateKey());
        //单据在编辑界面点击保存按钮的事件
        if (HRObjectUtils.isEmpty(operateKeyEnum)) {
            return;
        }
        switch (operateKeyEnum) {
            case FORM_BTN_SAVE:
                if (!dataChanged && !HRStringUtils.equals(isAttachChanged, "1")) {
                    args.setCancel(Boolean.TRUE);
                    getView().close();
                }
                break;
            case FORM_BTN_UPDATE:
                if (!dataChanged && !HRStringUtils.equals(isAttachChanged, "1")) {
                    args.setCancel(Boolean.TRUE);
                    getView().close();
                }
                break;
            default:
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void afterDoOperationForFormBtnSave(AfterDoOperationEventArgs args, InfoClassifyEntityKeyDTO infoClassifyEntityKeyDTO) {
        // A missing or empty cache entry gives an empty list rather than null. The removal set
        // passed on is always empty for save.
        String attachJsonString = getPageCache().get("attachmentpanelap_std");
        List<Map<String, Object>> attachments = !HRStringUtils.isEmpty(attachJsonString)
                ? (List<Map<String, Object>>) SerializationUtils.fromJsonString(attachJsonString, List.class)
                : new ArrayList<>();
        doOperationWithAttachment(attachments, new HashSet<>(), infoClassifyEntityKeyDTO);
        super.saveOrUpdateAfterDoOperation();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void afterDoOperationForFormBtnUpdate(AfterDoOperationEventArgs args, InfoClassifyEntityKeyDTO infoClassifyEntityKeyDTO) {
        String attachJsonString = getPageCache().get("attachmentpanelap_std");
        List<Map<String, Object>> attachments = !HRStringUtils.isEmpty(attachJsonString)
                ? (List<Map<String, Object>>) SerializationUtils.fromJsonString(attachJsonString, List.class)
                : new ArrayList<>();

        // If the entry under "TampAttCache" plus the page id is present and holds an
        // "attachmentpanelap_std" list, that list replaces the one read above. Otherwise the
        // cached panel list is kept.
        String cacheJsonString = getPageCache().get("TampAttCache" + getView().getPageId());
        if(StringUtils.isNotBlank(cacheJsonString)&&!StringUtils.isEmpty(cacheJsonString)){
            Map<String, Object> attachmentInfo = (Map<String, Object>) SerializationUtils.fromJsonString(cacheJsonString, Map.class);
            List<Map<String, Object>> tempAtts = (List<Map<String, Object>>) attachmentInfo.get("attachmentpanelap_std");
            if(tempAtts != null){
                attachments = tempAtts;
            }
        }
        // Uids collected by remove, or an empty set when nothing was removed.
        String removeUidString = getPageCache().get("removeUid");
        Set<String> removeUidSet = !HRStringUtils.isEmpty(removeUidString)
                ? (Set<String>) SerializationUtils.fromJsonString(removeUidString, Set.class)
                : new HashSet<>();
        // Sizes are normalised before the hand-off, so every non-empty size reaches
        // doOperationWithAttachment as a Long.
        converSizeTypeToLong(attachments);
        doOperationWithAttachment(attachments, removeUidSet, infoClassifyEntityKeyDTO);
        super.saveOrUpdateAfterDoOperation();
    }

    /**
     * Rewrites each non-empty size in place by parsing its text, so an Integer 2048 from JSON
     * becomes 2048L. A value whose text is not a whole number, such as 12.5, makes Long.valueOf
     * throw NumberFormatException. An empty list, and entries without a size, are left unchanged.
     */
    private void converSizeTypeToLong(List<Map<String, Object>> attachments){
        if(!attachments.isEmpty()){
            attachments.forEach(attr->{
                if(!HRObjectUtils.isEmpty(attr.get(SIZE))){
                    attr.put(SIZE, Long.valueOf(attr.get(SIZE)+""));
                }
            });
        }
    }

    // 由子类实现附件的具体处理
    protected void doOperationWithAttachment(List<Map<String, Object>> attachments, Set<String> removeUidSet, InfoClassifyEntityKeyDTO infoClassifyEntityKeyDTO) {
        // Throws a localized business exception. A form that uses this plugin without overriding
        // the method therefore fails after a successful save or update, before the view is closed.
        throw new KDBizException(ResManager.loadKDString("无法操作未定义实现类。",
                "InfoClassifyListPlugin_0", "hr-hspm-formplugin", new Object[0]));
    }
}
