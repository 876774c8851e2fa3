/* Stands in for the host's kd.bos.entity.property.MuliLangTextProp: a field property class, only its place in the property class tree. */
package kd.bos.entity.property;

public class MuliLangTextProp extends TextProp {
    private static final long serialVersionUID = 1L;

    public MuliLangTextProp() {
    }

    public MuliLangTextProp(String name) {
        super(name);
    }
}
