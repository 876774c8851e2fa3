/* Stands in for the host's kd.bos.entity.property.CreateDateProp: a field property class, only its place in the property class tree. */
package kd.bos.entity.property;

public class CreateDateProp extends DateTimeProp {
    private static final long serialVersionUID = 1L;

    public CreateDateProp() {
    }

    public CreateDateProp(String name) {
        super(name);
    }
}
