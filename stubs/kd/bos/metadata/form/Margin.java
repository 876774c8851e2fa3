/* Stands in for the host's kd.bos.metadata.form.Margin: the margins of a style. */
package kd.bos.metadata.form;

public class Margin {
    private String left;

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }
}
