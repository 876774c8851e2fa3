/* Stands in for the host's kd.bos.metadata.form.ControlAp: the layout element of a control in form metadata. */
package kd.bos.metadata.form;

import kd.bos.form.control.Control;
import kd.bos.metadata.AbstractElement;

public class ControlAp<T> extends AbstractElement {
    private final java.util.Map<String, Object> properties = new java.util.LinkedHashMap<>();

    /** Records a layout property the code set (width, foreColor, style, ...), for the driver to read back. */
    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    /** The control this element makes on a form at run time, by its key. */
    public Control buildRuntimeControl() {
        Control control = new Control();
        control.setKey(getKey());
        return control;
    }
}
