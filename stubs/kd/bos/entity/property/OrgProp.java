/* Stands in for the host's kd.bos.entity.property.OrgProp: a field property class, only its place in the property class tree. */
package kd.bos.entity.property;

public class OrgProp extends BasedataProp {
    private static final long serialVersionUID = 1L;

    public OrgProp() {
    }

    public OrgProp(String name) {
        super(name, null);
    }
}
