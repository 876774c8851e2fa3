/* Stands in for the host's kd.bos.entity.property.TextProp: a field property class, only its place in the property class tree. */
package kd.bos.entity.property;

public class TextProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public TextProp() {
    }

    public TextProp(String name) {
        super(name, Object.class);
    }
}
