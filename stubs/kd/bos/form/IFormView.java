/* Stands in for the host's kd.bos.form.IFormView: an open form as its plug-ins see it. */
package kd.bos.form;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    String getPageId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    IFormView getParentView();

    IFormView getView(String pageId);

    IFormView getViewNoPlugin(String pageId);

    <T extends Control> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void showForm(FormShowParameter parameter);

    void showMessage(String message);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showErrorNotification(String message);

    void updateView(String key);

    String getEntityId();

    <T> T getService(Class<T> type);

    OperationStatus getStatus();

    void setStatus(OperationStatus status);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void showConfirm(String message, MessageBoxOptions options);

    void invokeOperation(String operateKey);

    void sendFormAction(IFormView view);

    void addClientCallBack(String key);

    void addClientCallBack(String key, int milliseconds);

    Control getRootControl();

    void close();

    void returnDataToParent(Object data);
}
