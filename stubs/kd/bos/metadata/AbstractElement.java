/* Stands in for the host's kd.bos.metadata.AbstractElement: an element of form metadata, by its key. */
package kd.bos.metadata;

public abstract class AbstractElement {
    private String key;
    private String id;
    private kd.bos.dataentity.entity.LocaleString name;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public kd.bos.dataentity.entity.LocaleString getName() {
        return name;
    }

    public void setName(kd.bos.dataentity.entity.LocaleString name) {
        this.name = name;
    }
}
