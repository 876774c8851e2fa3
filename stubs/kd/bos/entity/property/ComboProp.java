/* Stands in for the host's kd.bos.entity.property.ComboProp: a combo field and its choices. */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

public class ComboProp extends FieldProp {
    private static final long serialVersionUID = 1L;
    private final List<ValueMapItem> comboItems = new ArrayList<>();

    public ComboProp() {
    }

    public ComboProp(String name) {
        super(name, String.class);
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
