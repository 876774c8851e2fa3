/* Stands in for the host's kd.bos.entity.property.AttachmentProp: a field property class, only its place in the property class tree. */
package kd.bos.entity.property;

public class AttachmentProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public AttachmentProp() {
    }

    public AttachmentProp(String name) {
        super(name, Object.class);
    }
}
