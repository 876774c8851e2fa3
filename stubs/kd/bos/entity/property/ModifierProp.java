/* Stands in for the host's kd.bos.entity.property.ModifierProp: a field property class, only its place in the property class tree. */
package kd.bos.entity.property;

public class ModifierProp extends UserProp {
    private static final long serialVersionUID = 1L;

    public ModifierProp() {
    }

    public ModifierProp(String name) {
        super(name);
    }
}
