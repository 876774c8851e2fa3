/* Stands in for the host's kd.bos.metadata.form.FormMetadata: a form's runtime metadata, its layout elements. */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractMetadata;

public class FormMetadata extends AbstractMetadata {
    private final String number;
    private final List<ControlAp<?>> items = new ArrayList<>();

    public FormMetadata(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public List<ControlAp<?>> getItems() {
        return items;
    }
}
