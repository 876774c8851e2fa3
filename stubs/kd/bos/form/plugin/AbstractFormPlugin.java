/*
 * Stands in for the host's kd.bos.form.plugin.AbstractFormPlugin: the base of form plug-ins; the
 * host (or a driver) hands in the view, then fires the events. The event defaults do nothing.
 */
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;

public abstract class AbstractFormPlugin {
    private IFormView view;
    private final List<String> itemClickListenerKeys = new ArrayList<>();
    private final List<String> clickListenerKeys = new ArrayList<>();

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    /** Listens to the item clicks of the toolbars with those keys. */
    public void addItemClickListeners(String... keys) {
        itemClickListenerKeys.addAll(Arrays.asList(keys));
    }

    /** The toolbars whose item clicks this plug-in listens to. */
    public List<String> getItemClickListenerKeys() {
        return itemClickListenerKeys;
    }

    /** Listens to the clicks of the controls with those keys. */
    public void addClickListeners(String... keys) {
        clickListenerKeys.addAll(Arrays.asList(keys));
    }

    /** The controls whose clicks this plug-in listens to. */
    public List<String> getClickListenerKeys() {
        return clickListenerKeys;
    }

    public void registerListener(EventObject e) {
    }

    public void beforeBindData(EventObject e) {
    }

    public void afterBindData(EventObject e) {
    }

    public void beforeItemClick(BeforeItemClickEvent evt) {
    }

    public void click(EventObject evt) {
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    public void afterDoOperation(AfterDoOperationEventArgs args) {
    }

    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
    }
}
