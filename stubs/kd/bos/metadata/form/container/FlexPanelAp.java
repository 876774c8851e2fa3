/* Stands in for the host's kd.bos.metadata.form.container.FlexPanelAp: the layout metadata of a flex panel. */
package kd.bos.metadata.form.container;

public class FlexPanelAp extends ContainerAp<Object> {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
