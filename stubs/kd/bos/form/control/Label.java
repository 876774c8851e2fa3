/* Stands in for the host's kd.bos.form.control.Label: a text label. */
package kd.bos.form.control;

public class Label extends Control {
    private String text;

    public Label(String key) {
        setKey(key);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
