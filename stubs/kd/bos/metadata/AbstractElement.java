/* Stands in for the host's kd.bos.metadata.AbstractElement: an element of form metadata, by its key. */
package kd.bos.metadata;

public abstract class AbstractElement {
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
