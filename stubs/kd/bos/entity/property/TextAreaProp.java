/* Stands in for the host's kd.bos.entity.property.TextAreaProp: a field property class, only its place in the property class tree. */
package kd.bos.entity.property;

public class TextAreaProp extends TextProp {
    private static final long serialVersionUID = 1L;

    public TextAreaProp() {
    }

    public TextAreaProp(String name) {
        super(name);
    }
}
