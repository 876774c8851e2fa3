/* Stands in for the host's kd.bos.entity.property.AddressProp: a field property class, only its place in the property class tree. */
package kd.bos.entity.property;

public class AddressProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public AddressProp() {
    }

    public AddressProp(String name) {
        super(name, Object.class);
    }
}
