/* Stands in for the host's kd.bos.entity.property.DecimalProp: a field property class, only its place in the property class tree. */
package kd.bos.entity.property;

public class DecimalProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public DecimalProp() {
    }

    public DecimalProp(String name) {
        super(name, Object.class);
    }
}
