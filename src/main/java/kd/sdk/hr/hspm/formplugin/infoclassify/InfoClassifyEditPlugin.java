/*
 * Edit-form plugin for info-classify records that links field edits, attachment panels and the
 * save/update buttons through the page cache. registerListener hooks the person F7 and every
 * attachment panel in the runtime metadata. upload and remove keep the cached attachment list,
 * removed uids and the "isAttachChanged" flag current. Binding shows only the button matching the
 * form status and caches the loaded attachments. beforeDoOperation skips unchanged forms, and a
 * successful operation saves every panel's attachments, returns the primary key to the parent and
 * closes. It also rewrites imported person ids and toggles required fields.
 */
package kd.sdk.hr.hspm.formplugin.infoclassify;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.QueryImportBasedataEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.AttachmentPanelAp;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sdk.hr.hspm.business.helper.ImportBasedataHelper;
import kd.sdk.hr.hspm.business.service.AttacheHandlerService;
import kd.sdk.hr.hspm.common.dto.InfoClassifyEntityKeyDTO;
import kd.sdk.hr.hspm.common.enums.InfoClassifyFormOperateEnum;
import kd.sdk.hr.hspm.common.utils.BusinessUtils;

/**
 * 单据操作类型及文件包含的field、单据的entitykey {@link InfoClassifyEntityKeyDTO}
 * 通过动态单据和附件及entitykey来维护附件关联表 {@link AttacheHandlerService#invokeAttachment(String, Object, String, Map)}
 */
public class InfoClassifyEditPlugin extends HRDataBaseEdit implements UploadListener,BeforeF7SelectListener {
    private static final Log LOGGER = LogFactory.getLog(InfoClassifyEditPlugin.class);

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        // The person field is optional on the form. When it is present, its F7 calls
        // beforeF7Select.
        BasedataEdit personEdit = getControl("person");
        if(personEdit!=null) {
            personEdit.addBeforeF7SelectListener(this);
        }

        // Panel keys are read from the form's runtime metadata, so every attachment panel, not
        // only "attachmentpanelap_std", reports uploads and removals here. saveExtAttachment
        // repeats the same lookup.
        String metaDaoId = MetadataDao.getIdByNumber(getView().getFormShowParameter().getFormId(), MetaCategory.Form);
        FormMetadata formMetadata =(FormMetadata)MetadataDao.readRuntimeMeta(metaDaoId, MetaCategory.Form);
        List<ControlAp<?>> items = formMetadata.getItems();
        List<String> attachmentNumbers = items.stream().filter(controlAp -> controlAp instanceof AttachmentPanelAp).map(AbstractElement::getKey).collect(Collectors.toList());
        for(String attachmentNumber:attachmentNumbers){
            AttachmentPanel extAttachment=this.getControl(attachmentNumber);
            if(extAttachment!=null) {
                extAttachment.addUploadListener(this);
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {

        // When the check returns true, the F7 list receives the custom parameter
        // "isAllowInfoClassifyEdit". Otherwise the list opens unchanged.
        Boolean isAllowInfoClassifyEdit = BusinessUtils.isAllowInfoClassifyEdit();
        if(isAllowInfoClassifyEdit){
            ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            listShowParameter.getCustomParams().put("isAllowInfoClassifyEdit",true);
        }
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        FormView view = (FormView)this.getView();
        // EDIT shows only the update button and ADDNEW only the save button. Any other status,
        // such as view, hides both.
        if(view.getStatus() == OperationStatus.EDIT){
            view.setVisible(false, InfoClassifyFormOperateEnum.FORM_BTN_SAVE.getKey());
        }else if(view.getStatus() == OperationStatus.ADDNEW){
            view.setVisible(false, InfoClassifyFormOperateEnum.FORM_BTN_UPDATE.getKey());
        } else {
            view.setVisible(false, InfoClassifyFormOperateEnum.FORM_BTN_SAVE.getKey());
            view.setVisible(false, InfoClassifyFormOperateEnum.FORM_BTN_UPDATE.getKey());
        }
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // 加载后重置数据修改状态
        this.setAttachment();
        // Without this reset, loading alone could leave dataChanged true, and the unchanged-form
        // shortcut in beforeDoOperation would never apply.
        this.getModel().setDataChanged(false);
    }

    /**
     * Seeds the page cache with the attachments already shown in the standard panel, so upload and
     * remove can append to and filter that list. An empty panel writes nothing, which leaves any
     * earlier cache entry in place.
     */
    protected void setAttachment() {
        AttachmentPanel attachmentpanel = this.getControl("attachmentpanelap_std");
        if (attachmentpanel == null) {
            return;
        } else {
            List<Map<String, Object>> attachmentData = attachmentpanel.getAttachmentData();
            if (!CollectionUtils.isEmpty(attachmentData)) {
                this.getView().getPageCache().put("attachmentpanelap_std", SerializationUtils.toJsonString(attachmentData));
            }

        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        InfoClassifyFormOperateEnum operateKeyEnum = InfoClassifyFormOperateEnum.getInfoClassifyListOperateEnumByOperateKey(formOperate.getOperateKey());
        //单据在编辑界面点击保存按钮的事件
        if (HRObjectUtils.isEmpty(operateKeyEnum)) {
            return;
        }
        boolean dataChanged = this.getModel().getDataChanged();

        // Update goes through the attachment-aware check. Every other recognized operation is
        // cancelled and the view closed when no field changed; save only when no attachment
        // changed either.
        if (operateKeyEnum == InfoClassifyFormOperateEnum.FORM_BTN_UPDATE) {
            beforeDoOperationForFormBtnSave(args, dataChanged);
        } else if (!dataChanged && (operateKeyEnum != InfoClassifyFormOperateEnum.FORM_BTN_SAVE
                || !HRStringUtils.equals(this.getPageCache().get("isAttachChanged"), "1"))) {
            args.setCancel(true);
            this.getView().close();
        }
    }

    /**
     * Called for the update operation. With no field change and no attachment flag, the operation
     * is cancelled and saveOrUpdateAfterDoOperation runs directly, so the form still returns its
     * key to the parent and closes.
     */
    protected void beforeDoOperationForFormBtnSave(BeforeDoOperationEventArgs args, boolean dataChanged) {
        String isAttachChanged=this.getPageCache().get("isAttachChanged");
        if (!dataChanged&&!HRStringUtils.equals(isAttachChanged,"1")) {
            args.setCancel(true);
            saveOrUpdateAfterDoOperation();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        InfoClassifyFormOperateEnum operateKeyEnum = InfoClassifyFormOperateEnum.getInfoClassifyListOperateEnumByOperateKey(formOperate.getOperateKey());
        //单据在编辑界面点击保存按钮的事件
        if (HRObjectUtils.isEmpty(operateKeyEnum)) {
            return;
        }
        OperationResult operationResult = args.getOperationResult();
        // A failed operation leaves the form open and the cache untouched.
        if (!operationResult.isSuccess()) {
            return;
        }

        // The entity id selects the registered key DTO. An unregistered form logs an error and
        // stays open without saving attachments.
        String entityId = getView().getEntityId();
        InfoClassifyEntityKeyDTO infoClassifyEntityKeyDTO = InfoClassifyEntityKeyDTO.getEntityKeyEnumByFormKey(entityId);
        if (infoClassifyEntityKeyDTO == null) {
            LOGGER.error("hspm_infoclassifycnf is empty,please register");
            return;
        }

        switch (operateKeyEnum) {
            case FORM_BTN_SAVE:
                afterDoOperationForFormBtnSave(args, infoClassifyEntityKeyDTO);
                break;
            case FORM_BTN_UPDATE:
                afterDoOperationForFormBtnUpdate(args, infoClassifyEntityKeyDTO);
                break;
            default:
        }
    }

    protected void afterDoOperationForFormBtnSave(AfterDoOperationEventArgs args, InfoClassifyEntityKeyDTO infoClassifyEntityKeyDTO) {
        this.saveExtAttachment(infoClassifyEntityKeyDTO);
        this.saveOrUpdateAfterDoOperation();
    }

    protected void afterDoOperationForFormBtnUpdate(AfterDoOperationEventArgs args, InfoClassifyEntityKeyDTO infoClassifyEntityKeyDTO) {
        this.saveExtAttachment(infoClassifyEntityKeyDTO);
        this.saveOrUpdateAfterDoOperation();
    }

    /**
     * Collects the live data of every attachment panel into a map keyed by panel key, for example
     * {"attachmentpanelap_std": [...]} for a single panel. It passes this map to invokeAttachment
     * together with the DTO's source key and the record's primary key. The data comes from the
     * panels themselves, not from the page cache.
     */
    private void saveExtAttachment(InfoClassifyEntityKeyDTO infoClassifyEntityKeyDTO){
        String metaDaoId = MetadataDao.getIdByNumber(getView().getFormShowParameter().getFormId(), MetaCategory.Form);
        FormMetadata formMetadata =(FormMetadata)MetadataDao.readRuntimeMeta(metaDaoId, MetaCategory.Form);
        List<ControlAp<?>> items = formMetadata.getItems();
        List<String> attachmentNumbers = items.stream().filter(controlAp -> controlAp instanceof AttachmentPanelAp).map(AbstractElement::getKey).collect(Collectors.toList());
        Map<String, Object> attachmentInfo = Maps.newHashMapWithExpectedSize(attachmentNumbers.size());
        for(String attachField:attachmentNumbers){
            AttachmentPanel attachmentPanel=this.getControl(attachField);
            attachmentInfo.put(attachField,attachmentPanel.getAttachmentData());
        }
        AttacheHandlerService attacheHandlerService = AttacheHandlerService.getInstance();
        attacheHandlerService.invokeAttachment(infoClassifyEntityKeyDTO.getSourceKey(), getModel().getDataEntity().getPkValue(), "", attachmentInfo);
    }

    protected void saveOrUpdateAfterDoOperation() {
        //新增或修改之后，显示数据状态重置为未修改状态
        this.getModel().setDataChanged(false);
        // The primary key is cast to Long, so a record with a key of another type fails here. The
        // key is sent to the parent before the view closes.
        Long pkValue = (Long) getModel().getDataEntity().getPkValue();
        getView().returnDataToParent(pkValue);
        //关闭页面
        getView().close();
    }

    /**
     * For each entity in the import search result, ids of hrpi_person or hrpi_personf7query are
     * first replaced by queryAndSetImportBaseData. Because the default lists overlap, they are
     * then replaced again by queryAndSetPersonImportBaseData, which works on the already-rewritten
     * ids. Overriding either list changes which rewrites run.
     */
    public void queryImportBasedata(QueryImportBasedataEventArgs args) {
        List<String> hisBaseDataEntityList = this.getHisBaseDataEntityList();
        List<String> personDataEntityList = this.getPersonDataEntityList();
        args.getSearchResult().forEach((item, ids) -> {
            String entityId = item.getEntityNumber();
            if (hisBaseDataEntityList.contains(entityId)) {
                this.queryAndSetImportBaseData(ids, entityId);
            }
            if(personDataEntityList.contains(entityId)){
                this.queryAndSetPersonImportBaseData(ids);
            }
        });
    }

    /**
     * Returns a fresh list on each call. Overriding it chooses which entities go through the
     * history base-data lookup.
     */
    protected List<String> getHisBaseDataEntityList() {
        List<String> hisBaseDataEntityList = new ArrayList();
        hisBaseDataEntityList.add("hrpi_person");
        hisBaseDataEntityList.add("hrpi_personf7query");
        return hisBaseDataEntityList;
    }

    /**
     * Returns a fresh list on each call. Overriding it chooses which entities go through the
     * person lookup.
     */
    protected List<String> getPersonDataEntityList() {
        List<String> personDataEntityList = new ArrayList();
        personDataEntityList.add("hrpi_person");
        personDataEntityList.add("hrpi_personf7query");
        return personDataEntityList;
    }

    /**
     * Rewrites the event's id list in place, so the search result now holds the "id" values of the
     * records the helper returns. An empty result leaves the list empty.
     */
    protected void queryAndSetImportBaseData(List<Object> ids, String entityId) {
        DynamicObjectCollection idCol = ImportBasedataHelper.queryImportHisBaseData(ids, entityId);
        ids.clear();
        ids.addAll(idCol.stream().map(dy -> dy.get("id")).collect(Collectors.toList()));
    }

    /**
     * Same in-place replacement, using the person ids returned by the helper.
     */
    protected void queryAndSetPersonImportBaseData(List<Object> ids) {
        List<Long> personIdList = ImportBasedataHelper.queryPersonBaseData(ids);
        ids.clear();
        ids.addAll(personIdList);
    }

    /**
     * Sets the required state in two places, the control and the entity property, and then
     * refreshes the field. A property that is neither basedata nor a plain field only has its
     * control updated. The control must be a FieldEdit, or the cast fails.
     */
    protected void setMustInput(String field, boolean mustInput) {
        FieldEdit fieldEdit = this.getControl(field);
        fieldEdit.setMustInput(mustInput);
        IDataEntityProperty iDataEntityProperty = this.getModel().getDataEntity().getDynamicObjectType().getProperties().get(field);
        if (iDataEntityProperty instanceof BasedataProp) {
            BasedataProp basedataProp = (BasedataProp) iDataEntityProperty;
            basedataProp.setMustInput(mustInput);
        } else if (iDataEntityProperty instanceof FieldProp) {
            FieldProp fieldProp = (FieldProp) iDataEntityProperty;
            fieldProp.setMustInput(mustInput);
        }

        this.getView().updateView(field);
    }

    @SuppressWarnings("unchecked")
    public void upload(UploadEvent evt) {
        Object[] attachs = evt.getUrls();
        String attachJsonString=this.getPageCache().get("attachmentpanelap_std");
        List<Map<String,Object>> attachments=!HRStringUtils.isEmpty(attachJsonString)? (List<Map<String, Object>>) SerializationUtils.fromJsonString(attachJsonString, List.class):new ArrayList<>(attachs.length);
        for(Object attach:attachs){
            attachments.add((Map<String,Object>)attach);
        }
        this.getPageCache().put("attachmentpanelap_std", SerializationUtils.toJsonString(attachments));
        this.getPageCache().put("isAttachChanged","1");
    }

    @SuppressWarnings("unchecked")
    public void remove(UploadEvent evt) {
        Object[] attachs = evt.getUrls();
        Map<String,Object> attachment=(Map<String,Object>)attachs[0];
        Object removeUid=attachment.get("uid");
        String removeUidString=this.getPageCache().get("removeUid");
        Set<String> removeUidSet=new HashSet<>(attachs.length);
        if(!HRStringUtils.isEmpty(removeUidString)){
            removeUidSet=(Set<String>)SerializationUtils.fromJsonString(removeUidString,Set.class);
        }
        removeUidSet.add(removeUid.toString());
        this.getPageCache().put("removeUid",SerializationUtils.toJsonString(removeUidSet));
        String attachJsonString=this.getPageCache().get("attachmentpanelap_std");
        if(!HRStringUtils.isEmpty(attachJsonString)){
            List<Map<String,Object>> attachments=(List<Map<String, Object>>)SerializationUtils.fromJsonString(attachJsonString,List.class);
            List<Map<String, Object>> saveAttachments = attachments.stream().filter(attach -> !attach.get("uid").equals(removeUid)).collect(Collectors.toList());
            this.getPageCache().put("attachmentpanelap_std",SerializationUtils.toJsonString(saveAttachments));
        }
        this.getPageCache().put("isAttachChanged","1");
    }
}
