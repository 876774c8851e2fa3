/* Stands in for the host's kd.bos.form.control.embedform.EmbedForm: a control embedding another form, by that form's number. */
package kd.bos.form.control.embedform;

import kd.bos.form.control.Control;

public class EmbedForm extends Control {
    private final String refFormNumber;

    public EmbedForm(String key, String refFormNumber) {
        setKey(key);
        this.refFormNumber = refFormNumber;
    }

    public String getRefFormNumber() {
        return refFormNumber;
    }
}
