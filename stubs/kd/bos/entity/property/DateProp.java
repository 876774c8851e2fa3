/* Stands in for the host's kd.bos.entity.property.DateProp: a field property class, only its place in the property class tree. */
package kd.bos.entity.property;

public class DateProp extends DateTimeProp {
    private static final long serialVersionUID = 1L;

    public DateProp() {
    }

    public DateProp(String name) {
        super(name);
    }
}
