/* Stands in for the host's kd.bos.entity.property.LongProp: a field property class, only its place in the property class tree. */
package kd.bos.entity.property;

public class LongProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public LongProp() {
    }

    public LongProp(String name) {
        super(name, Object.class);
    }
}
