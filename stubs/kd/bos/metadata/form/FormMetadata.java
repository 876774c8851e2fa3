/* Stands in for the host's kd.bos.metadata.form.FormMetadata: a form's runtime metadata, its layout elements. */
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

public class FormMetadata {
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
