/*
 * Stands in for the host's kd.bos.entity.datamodel.DefaultValueCalculator: turns a field's
 * configured default into a value of the field's type (a base-data default, an id, becomes the
 * referenced row from the store when it is there).
 */
package kd.bos.entity.datamodel;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.orm.ORM;

public class DefaultValueCalculator {
    public DefaultValueCalculator(IDataModel model, DynamicObject dataEntity, int rowIndex) {
    }

    public Object getValue(IDataEntityProperty property, Object defValue) {
        if (defValue == null || "".equals(defValue)) {
            return null;
        }
        if (property instanceof BasedataProp) {
            DynamicObject row = ORM.loadRow(((BasedataProp) property).getBaseEntityId(), defValue);
            return row == null ? defValue : row;
        }
        String text = defValue.toString();
        Class<?> type = property.getPropertyType();
        if (type == Long.class) {
            return Long.valueOf(text);
        }
        if (type == Integer.class) {
            return Integer.valueOf(text);
        }
        if (type == Boolean.class) {
            return "1".equals(text) || Boolean.parseBoolean(text);
        }
        if (type == BigDecimal.class) {
            return new BigDecimal(text);
        }
        return type == String.class ? text : defValue;
    }

    public Object getValue2(IDataModel model, DynamicObject dataEntity, IDataEntityProperty property, FieldDefValue defValue) {
        return getValue(property, defValue == null ? null : defValue.getValue());
    }
}
