/* Stands in for the host's kd.bos.entity.property.ComboProp: a drop-down field whose value is an item code. */
package kd.bos.entity.property;

public class ComboProp extends FieldProp {
    private static final long serialVersionUID = 1L;

    public ComboProp(String name) {
        super(name, String.class);
    }
}
