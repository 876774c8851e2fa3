/*
 * Stands in for the host's kd.bos.dataentity.entity.DynamicObject: a data entity whose values are
 * kept by property name. get reads dotted paths through references ("person.name"), the companion
 * "<field>_id" of a base-data reference, and a reference held as a raw id by loading the row from
 * the stand-in store (ORM). An entry property answers an empty collection of its row type; an
 * unset number or yes/no field reads 0 or false, as the host initialises it.
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.ORM;

public class DynamicObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private Object parent;

    public DynamicObject() {
        this(new DynamicObjectType());
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type == null ? new DynamicObjectType() : type;
    }

    public DynamicObject(DynamicObjectType type, Object pk) {
        this(type);
        if (pk != null) {
            set("id", pk);
        }
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperties().containsKey(name);
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            String head = name.substring(0, dot);
            String rest = name.substring(dot + 1);
            Object ref = get(head);
            if (ref != null && !(ref instanceof DynamicObject) && "id".equals(rest)) {
                return ref;
            }
            DynamicObject refObj = ref instanceof DynamicObject ? (DynamicObject) ref : getDynamicObject(head);
            return refObj == null ? null : refObj.get(rest);
        }
        IDataEntityProperty property = type.getProperties().get(name);
        if (property instanceof EntryProp) {
            DynamicObjectType rowType = ((EntryProp) property).getDynamicCollectionItemPropertyType();
            DynamicObjectCollection rows = property instanceof MulBasedataProp
                    ? new MulBasedataDynamicObjectCollection(rowType, this) : new DynamicObjectCollection(rowType, this);
            values.put(name, rows);
            return rows;
        }
        if (name.endsWith("_id")) {
            String refName = name.substring(0, name.length() - 3);
            if (values.containsKey(refName)) {
                Object ref = values.get(refName);
                return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
            }
        }
        // A name that is neither set nor a property of the type reads null in this stub, unlike
        // the host's DynamicObject, which throws for a property its type does not have.
        return property == null ? null : defaultValue(property.getPropertyType());
    }

    /** What an unset field of a number or yes/no type reads, as the host initialises it. */
    private static Object defaultValue(Class<?> type) {
        if (type == Long.class) {
            return 0L;
        }
        if (type == Integer.class) {
            return 0;
        }
        if (type == BigDecimal.class) {
            return BigDecimal.ZERO;
        }
        return type == Boolean.class ? Boolean.FALSE : null;
    }

    public void set(IDataEntityProperty property, Object value) {
        set(property.getName(), value);
    }

    public void set(String name, Object value) {
        if (name.endsWith("_id") && type.getProperties().get(name.substring(0, name.length() - 3)) instanceof BasedataProp) {
            String refName = name.substring(0, name.length() - 3);
            Object ref = values.get(refName);
            if (!(ref instanceof DynamicObject) || !ORM.sameId(((DynamicObject) ref).getPkValue(), value)) {
                values.put(refName, value);
            }
            return;
        }
        if (value instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) value).forEach(row -> row.setParent(this));
        }
        // Any name is stored here, even one that is not a property of the type, unlike the host's
        // DynamicObject, which throws on setting an unknown property.
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null || "".equals(value)) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString());
    }

    /** The referenced row; a reference held as a raw id is loaded from the store. */
    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value == null || value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        IDataEntityProperty property = type.getProperties().get(name);
        if (property instanceof BasedataProp) {
            return ORM.loadRow(((BasedataProp) property).getBaseEntityId(), value);
        }
        throw new ClassCastException(name + " holds " + value.getClass().getName() + ", not a DynamicObject");
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /** The names of the values this object holds, in the order they were set. */
    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }

    /** The multi-language value of a field; a plain text is taken as the current language's. */
    public LocaleString getLocaleString(String name) {
        Object value = get(name);
        return value instanceof LocaleString ? (LocaleString) value : value == null ? new LocaleString() : new LocaleString(value.toString());
    }
}
