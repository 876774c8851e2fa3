/* Stands in for the host's kd.bos.entity.property.DateTimeProp: a field property class, only its place in the property class tree. */
package kd.bos.entity.property;

public class DateTimeProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public DateTimeProp() {
    }

    public DateTimeProp(String name) {
        super(name, Object.class);
    }
}
