/*
 * Base of the PC drawer forms that edit one record of an info group's entity. It listens to the
 * uploads of the attachment panel attachmentpanelap_std, loads the record named by the custom
 * param "pkid" into the model and its attachments into a panel (cached under the panel key), and
 * saves: a new record or the changed record through AttacheHandlerService, then, after a
 * successful save, the staged attachments when they changed, a success message, the record's
 * boid returned to the parent and the drawer closed.
 */
package kd.sdk.hr.hspm.formplugin.web.file.ermanfile.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hspm.business.service.AttacheHandlerService;
import kd.sdk.hr.hspm.common.utils.PersonModelUtil;

public abstract class AbstractFormDrawEdit extends AbstractFormPlugin implements UploadListener {
    private static final String ATTACH_KEY = "attachmentpanelap_std";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Control panel = getControl(ATTACH_KEY);
        if (panel instanceof AttachmentPanel) {
            ((AttachmentPanel) panel).addUploadListener(this);
        }
    }

    /** Copies the stored record named by "pkid" into dataEntity (null: the model's data entity). */
    protected void setValueFromDb(FormShowParameter formShowParameter, String entityNumber, DynamicObject dataEntity) {
        Long pkId = HRJSONUtils.getLongValOfCustomParam(formShowParameter.getCustomParam("pkid"));
        DynamicObject stored = pkId == null ? null : new HRBaseServiceHelper(entityNumber).loadSingle(pkId);
        if (stored != null) {
            copyValues(stored, dataEntity == null ? getModel().getDataEntity() : dataEntity, true);
        }
    }

    /** Shows the stored attachments of the record named by "pkid" in the panel and caches them under its key. */
    protected void setAttachment(String entityNumber, String attachKey) {
        Object pkId = HRJSONUtils.getLongValOfCustomParam(getView().getFormShowParameter().getCustomParam("pkid"));
        List<Map<String, Object>> attachments = pkId == null ? new ArrayList<>()
                : AttachmentServiceHelper.getAttachments(entityNumber, pkId, attachKey, false);
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        proxy.setFieldProperty(attachKey, "v", attachments);
        getPageCache().put(attachKey, SerializationUtils.toJsonString(attachments));
    }

    /** Saves the page's values onto the stored record; withPersonIds also writes the person ids the page was opened with. */
    protected Map<String, Object> updateAttachData(String entityNumber, IFormView view, boolean withPersonIds, DynamicObject dataEntity) {
        DynamicObject page = dataEntity == null ? view.getModel().getDataEntity() : dataEntity;
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        DynamicObject row = helper.loadSingle(page.getPkValue());
        if (row == null) {
            Map<String, Object> result = new HashMap<>();
            result.put(AttacheHandlerService.SUCCESS, Boolean.FALSE);
            return result;
        }
        copyValues(page, row, false);
        return save(entityNumber, view, withPersonIds, row);
    }

    /**
     * Saves the page's values as a new current record (its own boid); data[0] holds its id
     * ("ids") and its boid by id ("idBoidMap").
     */
    protected Map<String, Object> addAttachData(String entityNumber, IFormView view, DynamicObject dataEntity, boolean withPersonIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        DynamicObject row = helper.generateEmptyDynamicObject();
        copyValues(dataEntity, row, false);
        long id = ORM.create().genLongId(row.getDataEntityType());
        row.set("id", id);
        setIfPresent(row, "boid", id);
        setIfPresent(row, "iscurrentversion", Boolean.TRUE);
        setIfPresent(row, "createtime", new Date());
        Map<String, Object> result = save(entityNumber, view, withPersonIds, row);
        if (AttacheHandlerService.isSuccess(result)) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("ids", new ArrayList<>(Collections.singletonList(id)));
            Map<Long, Long> idBoidMap = new HashMap<>();
            idBoidMap.put(id, row.containsProperty("boid") ? row.getLong("boid") : id);
            data.put("idBoidMap", idBoidMap);
            result.put(AttacheHandlerService.DATA, new ArrayList<>(Collections.singletonList(data)));
        }
        return result;
    }

    /** Saves the attachments staged under attachKey when they changed, tells the user, returns boid to the parent and closes. */
    protected void successAfterSave(Object boid, Map<String, Object> result, String attachKey, String entityNumber) {
        if ("1".equals(getPageCache().get("isAttachChanged"))) {
            String staged = getPageCache().get(attachKey);
            List<Map<String, Object>> attachments = HRStringUtils.isEmpty(staged) ? new ArrayList<>()
                    : SerializationUtils.fromJsonString(staged, List.class);
            Map<String, Object> attachmentInfo = new HashMap<>();
            attachmentInfo.put(attachKey, attachments);
            AttacheHandlerService.getInstance().invokeAttachment(entityNumber, boid, getView().getFormShowParameter().getAppId(), attachmentInfo);
            getPageCache().remove("isAttachChanged");
        }
        getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "AbstractFormDrawEdit_0", "sdk-hr"));
        getView().returnDataToParent(boid);
        getView().close();
    }

    private Map<String, Object> save(String entityNumber, IFormView view, boolean withPersonIds, DynamicObject row) {
        if (withPersonIds) {
            PersonModelUtil.setPersonModelValue(row, view.getFormShowParameter().getCustomParams());
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.add(row);
        Map<String, DynamicObjectCollection> entityToRows = new HashMap<>();
        entityToRows.put(entityNumber, rows);
        return AttacheHandlerService.getInstance().invokeSaveOrUpdate(entityToRows);
    }

    /** Copies the values of the properties both rows have; the id only when withId. */
    private static void copyValues(DynamicObject source, DynamicObject target, boolean withId) {
        DataEntityPropertyCollection targetProperties = target.getDataEntityType().getProperties();
        for (IDataEntityProperty property : source.getDataEntityType().getProperties()) {
            String name = property.getName();
            if (targetProperties.containsKey(name) && (withId || !"id".equals(name))) {
                target.set(name, source.get(name));
            }
        }
    }

    private static void setIfPresent(DynamicObject row, String name, Object value) {
        if (row.getDataEntityType().getProperties().containsKey(name)) {
            row.set(name, value);
        }
    }
}
