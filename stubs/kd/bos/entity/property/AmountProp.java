/* Stands in for the host's kd.bos.entity.property.AmountProp: a field property class, only its place in the property class tree. */
package kd.bos.entity.property;

public class AmountProp extends DecimalProp {
    private static final long serialVersionUID = 1L;

    public AmountProp() {
    }

    public AmountProp(String name) {
        super(name);
    }
}
