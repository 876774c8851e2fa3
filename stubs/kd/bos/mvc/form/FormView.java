/*
 * Stands in for the host's form view (the host's implementation of IFormView). A driver opens one
 * over a show parameter and, for a bill or base-data form, a DynamicObject; views are found by
 * page id, so a show parameter's parent page id leads to its parent view. Controls are made on
 * first use (a field editor for a field of the model's entity) or added by the driver, and record
 * what the code sets; shown forms and messages are
 * recorded for the driver to read back. Closing a view shown with a close callback tells the
 * plug-in that showed it, with the data the view returned.
 *
 * Driver member (not the host's API): runOperation runs a form operation as the host does when its
 * button is pressed: the form plug-in's beforeDoOperation on the operate (a Donothing for an
 * operation whose declared type is "donothing"), then, unless cancelled, the operation plug-in on
 * the model's data with the operate's option (HRDataBaseOp.runOperation), then afterDoOperation with
 * the result.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.PageCache;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class FormView implements IFormView {
    private static final Map<String, IFormView> VIEWS = new ConcurrentHashMap<>();
    private final FormShowParameter formShowParameter;
    private final IDataModel model;
    private final IPageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final Map<String, Map<String, Object>> controlMetadata = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> fieldProperties = new LinkedHashMap<>();
    private final List<String> invokedOperations = new ArrayList<>();
    private final List<String> clientCallBacks = new ArrayList<>();
    private OperationStatus status;
    private boolean closed;
    private Object returnData;
    private final FormRoot rootControl = new FormRoot();

    public FormView(FormShowParameter formShowParameter, DynamicObject dataEntity) {
        this.formShowParameter = formShowParameter;
        this.model = dataEntity == null ? null : new FormDataModel(dataEntity);
        this.status = formShowParameter.getStatus();
        VIEWS.put(formShowParameter.getPageId(), this);
    }

    public static void reset() {
        VIEWS.clear();
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public IFormView getParentView() {
        String parentPageId = formShowParameter.getParentPageId();
        return parentPageId == null ? null : VIEWS.get(parentPageId);
    }

    @Override
    public IFormView getView(String pageId) {
        return pageId == null ? null : VIEWS.get(pageId);
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return getView(pageId);
    }

    public void addControl(Control control) {
        control.setView(this);
        controls.put(control.getKey(), control);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            boolean field = model != null && model.getDataEntityType().getProperties().containsKey(k);
            Control control = field ? new FieldEdit(k) : new Control();
            control.setKey(k);
            control.setView(this);
            return control;
        });
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            getControl(key).setVisible(visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            getControl(key).setEnable(enable);
        }
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        parameter.setParentPageId(getPageId());
        parameter.setParentFormId(formShowParameter.getFormId());
        shownForms.add(parameter);
    }

    @Override
    public void showMessage(String message) {
        messages.add(message);
    }

    @Override
    public void showTipNotification(String message) {
        messages.add(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        messages.add(message);
    }

    @Override
    public void showErrorNotification(String message) {
        messages.add(message);
    }

    @Override
    public void updateView(String key) {
    }

    /** The forms shown from this view, in order. */
    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** The messages and notifications shown on this view, in order. */
    public List<String> getMessages() {
        return messages;
    }

    /** The entity of the form: its data's type, else the form id. */
    @Override
    public String getEntityId() {
        return model == null ? formShowParameter.getFormId() : model.getDataEntityType().getName();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type == IClientViewProxy.class) {
            return (T) (IClientViewProxy) (key, property, value) ->
                    fieldProperties.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(property, value);
        }
        return null;
    }

    @Override
    public OperationStatus getStatus() {
        return status;
    }

    @Override
    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.computeIfAbsent(key, k -> new LinkedHashMap<>()).putAll(metadata);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options) {
        messages.add(message);
    }

    @Override
    public void invokeOperation(String operateKey) {
        invokedOperations.add(operateKey);
    }

    /** Driver: runs a form operation (see the head of this file); null when the plug-in cancelled it. */
    public OperationResult runOperation(String operateKey, AbstractFormPlugin plugin, HRDataBaseOp operation) {
        MainEntityType type = (MainEntityType) model.getDataEntityType();
        FormOperate operate = "donothing".equals(type.getOperationType(operateKey))
                ? new Donothing(operateKey, OperateOption.create()) : new FormOperate(operateKey, OperateOption.create());
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        plugin.beforeDoOperation(before);
        if (before.isCancel()) {
            return null;
        }
        DynamicObject data = model.getDataEntity();
        operation.initialize(type, operate.getOption());
        OperationResult result = new OperationResult();
        result.setSuccess(operation.runOperation(operateKey, data).isEmpty());
        if (result.isSuccess()) {
            result.getSuccessPkIds().add(data.getPkValue());
        }
        plugin.afterDoOperation(new AfterDoOperationEventArgs(operate, operateKey, result));
        return result;
    }

    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void addClientCallBack(String key) {
        clientCallBacks.add(key);
    }

    /** Recorded as "key:milliseconds". */
    @Override
    public void addClientCallBack(String key, int milliseconds) {
        clientCallBacks.add(key + ":" + milliseconds);
    }

    /** The form's root container; a driver adds the form's controls to its items. */
    @Override
    public Control getRootControl() {
        return rootControl;
    }

    @Override
    public void close() {
        closed = true;
        CloseCallBack closeCallBack = formShowParameter.getCloseCallBack();
        if (closeCallBack != null) {
            closeCallBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, closeCallBack.getActionId(), returnData));
        }
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    /** The metadata set on controls, by control key. */
    public Map<String, Map<String, Object>> getControlMetadata() {
        return controlMetadata;
    }

    /** The field properties sent to the client, by field key. */
    public Map<String, Map<String, Object>> getFieldProperties() {
        return fieldProperties;
    }

    /** The operations invoked on this view, in order. */
    public List<String> getInvokedOperations() {
        return invokedOperations;
    }

    public List<String> getClientCallBacks() {
        return clientCallBacks;
    }

    public boolean isClosed() {
        return closed;
    }

    public Object getReturnData() {
        return returnData;
    }
}
