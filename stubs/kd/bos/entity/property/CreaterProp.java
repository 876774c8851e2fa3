/* Stands in for the host's kd.bos.entity.property.CreaterProp: a field property class, only its place in the property class tree. */
package kd.bos.entity.property;

public class CreaterProp extends UserProp {
    private static final long serialVersionUID = 1L;

    public CreaterProp() {
    }

    public CreaterProp(String name) {
        super(name);
    }
}
