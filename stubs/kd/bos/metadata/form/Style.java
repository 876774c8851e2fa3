/* Stands in for the host's kd.bos.metadata.form.Style: the border and margin of a layout element. */
package kd.bos.metadata.form;

public class Style {
    private Border border;
    private Margin margin;

    public void setBorder(Border border) {
        this.border = border;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }
}
