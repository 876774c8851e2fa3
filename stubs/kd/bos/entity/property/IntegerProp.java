/* Stands in for the host's kd.bos.entity.property.IntegerProp: a field property class, only its place in the property class tree. */
package kd.bos.entity.property;

public class IntegerProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public IntegerProp() {
    }

    public IntegerProp(String name) {
        super(name, Object.class);
    }
}
