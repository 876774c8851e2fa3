/*
 * The choices of a combo field, read from the field's metadata.
 */
package kd.sdk.hr.hspm.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.ValueMapItem;
import kd.bos.metadata.entity.commonfield.ComboItem;

public class ComboItemUtil {
    private ComboItemUtil() {
    }

    /** The choices of the combo field of the entity; empty when it is no combo field. */
    public static List<ComboItem> getComboItem(String entityNumber, String fieldKey) {
        List<ComboItem> items = new ArrayList<>();
        IDataEntityProperty property = EntityMetadataCache.getDataEntityType(entityNumber).getProperties().get(fieldKey);
        if (property instanceof ComboProp) {
            for (ValueMapItem valueMapItem : ((ComboProp) property).getComboItems()) {
                ComboItem item = new ComboItem();
                item.setValue(valueMapItem.getValue());
                item.setName(valueMapItem.getName());
                items.add(item);
            }
        }
        return items;
    }
}
