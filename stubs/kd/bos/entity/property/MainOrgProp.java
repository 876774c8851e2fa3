/* Stands in for the host's kd.bos.entity.property.MainOrgProp: a field property class, only its place in the property class tree. */
package kd.bos.entity.property;

public class MainOrgProp extends OrgProp {
    private static final long serialVersionUID = 1L;

    public MainOrgProp() {
    }

    public MainOrgProp(String name) {
        super(name);
    }
}
