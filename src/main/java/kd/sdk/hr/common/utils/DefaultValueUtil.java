/*
 * Computes the default value of one field for the entity an IDataModel currently holds. The field
 * is found by key on the cached MainEntityType for that entity's name, and a
 * DefaultValueCalculator built on the model resolves it. The two public methods differ only in the
 * flag they pass. One uses getDefValue with getValue, the other getDefValue2 with getValue2.
 */
package kd.sdk.hr.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DefaultValueCalculator;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.IFieldHandle;

public class DefaultValueUtil {

    /**
     * 获取字段默认值。
     *
     * @param model    the model
     * @param property the property
     * @return the default value
     */
    public static Object getDefaultValue(IDataModel model, String property) {
        return getDefaultValue(model, property, false);
    }

    private static Object getDefaultValue(IDataModel model, String property,boolean isDy) {
        DynamicObject dy = model.getDataEntity();
        // The type is fetched from the metadata cache by name, which yields a MainEntityType
        // rather than the object's own runtime type.
        MainEntityType type = EntityMetadataCache
            .getDataEntityType(dy.getDataEntityType().getName());
        // An unknown key gives null here, and the later getDefValue call then throws
        // NullPointerException. A property that is not an IFieldHandle fails the cast with
        // ClassCastException.
        IDataEntityProperty prop = type.getProperties().get(property);
        DefaultValueCalculator calculator = new DefaultValueCalculator(model, dy, 0);
        if (isDy) {
            FieldDefValue defValue2 = ((IFieldHandle) prop).getDefValue2();
            return calculator.getValue2(model, dy, prop, defValue2);
        }
        Object defValue = ((IFieldHandle) prop).getDefValue();
        return calculator.getValue(prop, defValue);
    }

    /**
     * 获取dynamic属性上的默认值
     *
     * @param model    the model
     * @param property the property
     * @return the default value
     */
    public static Object getDyDefaultValue(IDataModel model, String property) {
        return getDefaultValue(model, property, true);
    }
}
