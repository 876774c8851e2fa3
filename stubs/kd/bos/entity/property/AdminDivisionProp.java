/* Stands in for the host's kd.bos.entity.property.AdminDivisionProp: a field property class, only its place in the property class tree. */
package kd.bos.entity.property;

public class AdminDivisionProp extends BasedataProp {
    private static final long serialVersionUID = 1L;

    public AdminDivisionProp() {
    }

    public AdminDivisionProp(String name) {
        super(name, null);
    }
}
