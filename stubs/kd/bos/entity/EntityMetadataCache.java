/*
 * Stands in for the host's kd.bos.entity.EntityMetadataCache: the registry of entity types. A
 * driver declares a type in one line with declare; a name nobody declared answers an empty type
 * holding only its id, as every host entity has one.
 *
 * Field specs for declare: "name" (any value), "name:long|int|string|boolean|date|decimal",
 * "name>refEntity" (a base-data reference), "name*>refEntity" (a multi-select base-data field, rows
 * holding fbasedataid), "name:combo" (a drop-down field), "entry[field, field>ref, ...]" (an entry and its
 * row fields, in the same specs). A base-data field's type also holds its "<name>_id" companion property,
 * as the host's types do; it is no field (getAllFields leaves it out).
 */
package kd.bos.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String number) {
        return TYPES.computeIfAbsent(number, n -> withId(new BillEntityType(n)));
    }

    public static <T extends MainEntityType> T register(T type) {
        withId(type);
        TYPES.put(type.getName(), type);
        return type;
    }

    public static MainEntityType declare(String number, String... fieldSpecs) {
        MainEntityType type = new BillEntityType(number);
        addFields(type, fieldSpecs);
        return register(type);
    }

    /** Adds fields, in declare's specs, to a type; a base-data field brings its "<name>_id" companion. */
    public static void addFields(DynamicObjectType type, String... fieldSpecs) {
        for (String spec : fieldSpecs) {
            DynamicProperty property = parse(spec.trim());
            type.addProperty(property);
            if (property instanceof BasedataProp) {
                type.addProperty(((BasedataProp) property).getRefIdProp());
            }
        }
    }

    public static void reset() {
        TYPES.clear();
    }

    private static <T extends DynamicObjectType> T withId(T type) {
        if (type.getProperty("id") == null) {
            type.addProperty(new FieldProp("id", Long.class));
        }
        return type;
    }

    private static DynamicProperty parse(String spec) {
        int bracket = spec.indexOf('[');
        if (bracket > 0 && spec.endsWith("]")) {
            String name = spec.substring(0, bracket);
            EntryType rowType = withId(new EntryType(name));
            addFields(rowType, split(spec.substring(bracket + 1, spec.length() - 1)));
            return new EntryProp(name, rowType);
        }
        int ref = spec.indexOf('>');
        if (ref > 0 && spec.charAt(ref - 1) == '*') {
            String name = spec.substring(0, ref - 1);
            EntryType rowType = withId(new EntryType(name));
            rowType.addProperty(new BasedataProp("fbasedataid", spec.substring(ref + 1)));
            return new MulBasedataProp(name, rowType);
        }
        if (ref > 0) {
            return new BasedataProp(spec.substring(0, ref), spec.substring(ref + 1));
        }
        int colon = spec.indexOf(':');
        if (colon < 0) {
            return new FieldProp(spec, Object.class);
        }
        if (spec.endsWith(":combo")) {
            return new ComboProp(spec.substring(0, colon));
        }
        return new FieldProp(spec.substring(0, colon), javaType(spec.substring(colon + 1)));
    }

    private static String[] split(String specs) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < specs.length(); i++) {
            char c = specs.charAt(i);
            depth += c == '[' ? 1 : c == ']' ? -1 : 0;
            if (c == ',' && depth == 0) {
                parts.add(specs.substring(start, i));
                start = i + 1;
            }
        }
        if (start < specs.length()) {
            parts.add(specs.substring(start));
        }
        return parts.toArray(new String[0]);
    }

    private static Class<?> javaType(String name) {
        switch (name) {
            case "long": return Long.class;
            case "int": return Integer.class;
            case "string": return String.class;
            case "boolean": return Boolean.class;
            case "date": return Date.class;
            case "decimal": return BigDecimal.class;
            default: throw new IllegalArgumentException("unknown field type " + name);
        }
    }
}
