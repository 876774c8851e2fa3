/* Stands in for the host's kd.bos.entity.property.BillStatusProp: a field property class, only its place in the property class tree. */
package kd.bos.entity.property;

public class BillStatusProp extends ComboProp {
    private static final long serialVersionUID = 1L;

    public BillStatusProp() {
    }

    public BillStatusProp(String name) {
        super(name);
    }
}
