/*
 * Stands in for the host's kd.bos.orm.ORM, and holds the one in-memory store behind the stand-in's
 * query and save helpers: rows per entity, kept as copies so that a caller's later changes reach
 * the store only when saved again. New ids come from genLongId. A driver seeds rows with save and
 * reads them back with rows or loadRow. Ids are numbers, or text where an entity is keyed by its
 * number. Writes made while a transaction scope (TX) is open on the thread are journalled, so that
 * a scope closed for rollback undoes them.
 */
package kd.bos.orm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class ORM {
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new ConcurrentHashMap<>();
    private static final ThreadLocal<Deque<List<Runnable>>> SCOPES = ThreadLocal.withInitial(ArrayDeque::new);
    private static final AtomicLong SEQUENCE = new AtomicLong(2_000_000_000_000_000_000L);

    public static ORM create() {
        return new ORM();
    }

    public static long genLongId(String entityName) {
        return SEQUENCE.incrementAndGet();
    }

    public long genLongId(DynamicObjectType type) {
        return SEQUENCE.incrementAndGet();
    }

    /** Stores a copy of the object (insert or update by id), giving it and its entry rows new ids where they have none. */
    public static DynamicObject save(DynamicObject object) {
        assignIds(object);
        Map<Object, DynamicObject> table = table(object.getDynamicObjectType().getName());
        Object id = toId(object.getPkValue());
        journal(table, id);
        table.put(id, copy(object));
        return object;
    }

    public static boolean delete(String entityName, Object pk) {
        if (pk == null) {
            return false;
        }
        Map<Object, DynamicObject> table = table(entityName);
        Object id = toId(pk);
        journal(table, id);
        return table.remove(id) != null;
    }

    /** Opens a transaction scope on this thread (see TX). */
    public static void beginScope() {
        SCOPES.get().push(new ArrayList<>());
    }

    /** Closes the innermost scope of this thread: its writes stand, or with rollback are undone, newest first. */
    public static void endScope(boolean rollback) {
        List<Runnable> undo = SCOPES.get().pop();
        for (int i = undo.size() - 1; rollback && i >= 0; i--) {
            undo.get(i).run();
        }
    }

    private static void journal(Map<Object, DynamicObject> table, Object id) {
        if (!SCOPES.get().isEmpty()) {
            DynamicObject before = table.get(id);
            SCOPES.get().peek().add(() -> {
                if (before == null) {
                    table.remove(id);
                } else {
                    table.put(id, before);
                }
            });
        }
    }

    public static int delete(String entityName, QFilter[] filters) {
        List<DynamicObject> doomed = select(entityName, filters, null);
        doomed.forEach(row -> delete(entityName, row.getPkValue()));
        return doomed.size();
    }

    public static DynamicObject loadRow(String entityName, Object pk) {
        if (entityName == null || pk == null) {
            return null;
        }
        DynamicObject row = table(entityName).get(toId(pk));
        return row == null ? null : copy(row);
    }

    /** The stored rows of an entity, as they stand (for a driver's assertions). */
    public static List<DynamicObject> rows(String entityName) {
        return new ArrayList<>(table(entityName).values());
    }

    /** Copies of the rows that match every filter, in the given order ("field [asc|desc], ..."). */
    public static List<DynamicObject> select(String entityName, QFilter[] filters, String orderBy) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject row : table(entityName).values()) {
            if (QFilter.testAll(row, filters)) {
                found.add(copy(row));
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<DynamicObject> next = (a, b) -> QFilter.compareValues(first(a, words[0]), first(b, words[0]));
                next = words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? next.reversed() : next;
                order = order == null ? next : order.thenComparing(next);
            }
            found.sort(order);
        }
        return found;
    }

    /**
     * A flat row as a query answers it: one value per selected field ("a", "ref.name",
     * "field as alias"), a base-data reference as its id. Fields through an entry give one row per
     * entry row.
     */
    public static List<DynamicObject> project(DynamicObject row, String fields) {
        List<String[]> selected = new ArrayList<>();
        String entry = null;
        for (String field : fields.split(",")) {
            String[] words = field.trim().split("\\s+(?i:as)\\s+");
            selected.add(new String[] {words[0].trim(), words.length > 1 ? words[1].trim() : words[0].trim()});
            String head = words[0].trim().split("\\.")[0];
            if (entry == null && row.get(head) instanceof DynamicObjectCollection && words[0].contains(".")) {
                entry = head;
            }
        }
        List<DynamicObject> result = new ArrayList<>();
        List<DynamicObject> entryRows = entry == null ? null : row.getDynamicObjectCollection(entry);
        int count = entryRows == null ? 1 : Math.max(entryRows.size(), 1);
        for (int i = 0; i < count; i++) {
            DynamicObjectType type = new DynamicObjectType(row.getDynamicObjectType().getName());
            DynamicObject flat = new DynamicObject(type);
            for (String[] field : selected) {
                Object value;
                if (entry != null && field[0].startsWith(entry + ".")) {
                    value = entryRows.isEmpty() ? null : first(entryRows.get(i), field[0].substring(entry.length() + 1));
                } else {
                    value = first(row, field[0]);
                }
                type.addProperty(new DynamicProperty(field[1], Object.class));
                flat.set(field[1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            result.add(flat);
        }
        return result;
    }

    /** A loaded object keeps only the selected fields (by their first segment, "ref_id" keeping ref) and its id; "*" or none keeps all. */
    public static DynamicObject trim(DynamicObject row, String fields) {
        if (fields == null || fields.trim().isEmpty() || "*".equals(fields.trim())) {
            return row;
        }
        List<String> keep = new ArrayList<>(Arrays.asList("id"));
        for (String field : fields.split(",")) {
            keep.add(field.trim().split("\\s+")[0].split("\\.")[0]);
        }
        row.getValues().keySet().removeIf(name -> !keep.contains(name) && !keep.contains(name + "_id")
                && !keep.contains(name.replaceAll("_id$", "")));
        return row;
    }

    public static boolean sameId(Object a, Object b) {
        return a != null && b != null && QFilter.compareValues(a, b) == 0;
    }

    public static DynamicObject copy(DynamicObject source) {
        DynamicObject target = new DynamicObject(source.getDynamicObjectType());
        for (Map.Entry<String, Object> value : source.getValues().entrySet()) {
            target.set(value.getKey(), copyValue(value.getValue()));
        }
        return target;
    }

    public static void reset() {
        TABLES.clear();
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return copy((DynamicObject) value);
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            DynamicObjectCollection copied = rows instanceof MulBasedataDynamicObjectCollection
                    ? new MulBasedataDynamicObjectCollection(rows.getDynamicObjectType(), null)
                    : new DynamicObjectCollection(rows.getDynamicObjectType(), null);
            rows.forEach(row -> copied.add(copy(row)));
            return copied;
        }
        return value;
    }

    private static Object first(DynamicObject row, String path) {
        List<Object> values = QFilter.resolve(row, path);
        return values.isEmpty() ? null : values.get(0);
    }

    private static void assignIds(DynamicObject object) {
        Object pk = object.getPkValue();
        if (pk == null || Long.valueOf(0L).equals(toId(pk))) {
            object.set("id", genLongId(object.getDynamicObjectType().getName()));
        }
        for (Object value : object.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(ORM::assignIds);
            }
        }
    }

    private static Object toId(Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        String text = pk.toString().trim();
        return pk instanceof Number ? (Object) ((Number) pk).longValue() : text.matches("-?\\d+") ? (Object) Long.valueOf(text) : text;
    }

    /** A form that inherits an entity (its type has an inherit path) keeps its rows in that entity's table. */
    private static Map<Object, DynamicObject> table(String entityName) {
        String inheritPath = EntityMetadataCache.getDataEntityType(entityName).getInheritPath();
        if (inheritPath != null && !inheritPath.isEmpty()) {
            String[] ids = inheritPath.split(",");
            DynamicObject meta = table("bos_formmeta").get(toId(ids[ids.length - 1]));
            entityName = meta == null ? entityName : meta.getString("number");
        }
        return TABLES.computeIfAbsent(entityName, n -> java.util.Collections.synchronizedMap(new LinkedHashMap<>()));
    }

}
