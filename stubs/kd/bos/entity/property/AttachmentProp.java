/* Stands in for the host's kd.bos.entity.property.AttachmentProp: an attachment field. */
package kd.bos.entity.property;

public class AttachmentProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public AttachmentProp() {
    }

    public AttachmentProp(String name) {
        super(name, Object.class);
    }
}
