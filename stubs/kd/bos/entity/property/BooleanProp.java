/* Stands in for the host's kd.bos.entity.property.BooleanProp: a field property class, only its place in the property class tree. */
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public BooleanProp() {
    }

    public BooleanProp(String name) {
        super(name, Object.class);
    }
}
