/* Stands in for the host's kd.bos.entity.property.ModifyDateProp: a field property class, only its place in the property class tree. */
package kd.bos.entity.property;

public class ModifyDateProp extends DateTimeProp {
    private static final long serialVersionUID = 1L;

    public ModifyDateProp() {
    }

    public ModifyDateProp(String name) {
        super(name);
    }
}
