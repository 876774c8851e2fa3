/* Stands in for the host's kd.bos.entity.property.AttachmentCountProp: a field property class, only its place in the property class tree. */
package kd.bos.entity.property;

public class AttachmentCountProp extends IntegerProp {
    private static final long serialVersionUID = 1L;

    public AttachmentCountProp() {
    }

    public AttachmentCountProp(String name) {
        super(name);
    }
}
