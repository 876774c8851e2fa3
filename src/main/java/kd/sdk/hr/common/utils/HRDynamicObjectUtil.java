/*
 * Reads entity names, property sets and base-data ids from dynamic objects and collections, and
 * tests strings for a true flag. The collection helpers prefer the collection's own type. They
 * fall back to the first element's type only when HRObjectUtils reports that type empty. Base-data
 * id reads go through the property object, so they work whether the field holds a raw id or a
 * referenced object.
 */
package kd.sdk.hr.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class HRDynamicObjectUtil {


    private static final Log LOGGER = LogFactory.getLog(HRDynamicObjectUtil.class);


    public static String getEntityNumber(DynamicObjectCollection dyColl) {
        DynamicObjectType dynamicObjectType = dyColl.getDynamicObjectType();
        if (!HRObjectUtils.isEmpty(dynamicObjectType)) {
            return dynamicObjectType.getName();
        }
        // On an empty collection, get(0) throws.
        return dyColl.get(0).getDataEntityType().getName();
    }

    public static DataEntityPropertyCollection getProperties(DynamicObjectCollection dyColl) {
        DynamicObjectType dynamicObjectType = dyColl.getDynamicObjectType();
        if (!HRObjectUtils.isEmpty(dynamicObjectType)) {
            return dynamicObjectType.getProperties();
        }
        return dyColl.get(0).getDataEntityType().getProperties();
    }

    /**
     * Non-base-data fields are cast straight to Long. A value of another type throws
     * ClassCastException, and a null value throws when unboxed to long.
     */
    public static long getBasicDataValue(DynamicObject dy, String fieldName) {
        DataEntityPropertyCollection properties = dy.getDynamicObjectType().getProperties();
        IDataEntityProperty dataEntityProperty = properties.get(fieldName);
        if (dataEntityProperty instanceof BasedataProp) {
            return getBasicDataValue(dy, (BasedataProp) dataEntityProperty);
        }
        return (Long) dataEntityProperty.getValue(dy);
    }

    public static long getBasicDataValue(DynamicObject dy, BasedataProp basedataProp) {
        Object value = basedataProp.getValue(dy);
        // A Long here is already the id. Any other value is resolved through the ref id property.
        if (value instanceof Long) {
            return (Long) value;
        }
        try {
            return (Long) basedataProp.getRefIdProp().getValue(dy);
        } catch (Exception ex) {
            // The ref id is read again just for the log line, then the original exception is
            // rethrown.
            LOGGER.info("getBasicDataValue error {} ==== {}", basedataProp, basedataProp.getRefIdProp().getValue(dy));
            throw ex;
        }
    }

    public static boolean booleanValueIsTrue(String booleanValue) {
         // Accepts exactly "1" or "true". Any other string counts as false.
         return HRStringUtils.equals("1", booleanValue) || HRStringUtils.equals("true", booleanValue);
    }
}
