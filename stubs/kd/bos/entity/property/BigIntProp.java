/* Stands in for the host's kd.bos.entity.property.BigIntProp: a field property class, only its place in the property class tree. */
package kd.bos.entity.property;

public class BigIntProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public BigIntProp() {
    }

    public BigIntProp(String name) {
        super(name, Object.class);
    }
}
