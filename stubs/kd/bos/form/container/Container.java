/* Stands in for the host's kd.bos.form.container.Container: a control holding other controls, in order. */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.form.control.Control;

public class Container extends Control {
    private final List<Control> items = new ArrayList<>();

    public List<Control> getItems() {
        return items;
    }

    /** Adds controls built at run time (ControlAp.buildRuntimeControl) to the container. */
    public void addControls(List<Control> controls) {
        items.addAll(controls);
    }

    public void deleteControls(String... keys) {
        List<String> deleted = Arrays.asList(keys);
        items.removeIf(control -> deleted.contains(control.getKey()));
    }
}
