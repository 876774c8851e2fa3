/* Stands in for the host's kd.bos.entity.property.UserProp: a field property class, only its place in the property class tree. */
package kd.bos.entity.property;

public class UserProp extends BasedataProp {
    private static final long serialVersionUID = 1L;

    public UserProp() {
    }

    public UserProp(String name) {
        super(name, null);
    }
}
