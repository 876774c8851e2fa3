/*
 * Stands in for the host's kd.bos.orm.query.QFilter: a condition "property cp value" with nested
 * conditions joined by and/or. and/or change the filter they are called on, as the host's do.
 * The stand-in store evaluates filters for real through test: =, !=, <>, <, <=, >, >=, in,
 * not in, like, not like, is null, is not null; dotted paths through references and entry rows
 * (a row matches when any entry row does); nests fold left to right.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String AND = "AND";
    public static final String OR = "OR";
    private String property;
    private String cp;
    private Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter(String property, String cp) {
        this(property, cp, null);
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, "is null");
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest(AND, filter));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest(OR, filter));
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** This filter as a one-element array. */
    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public void __setCP(String cp) {
        this.cp = cp;
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    /** The nested conditions; with true, also those nested inside them, depth first. */
    public List<QFilterNest> getNests(boolean includeChildren) {
        if (!includeChildren) {
            return nests;
        }
        List<QFilterNest> all = new ArrayList<>();
        for (QFilterNest nest : nests) {
            all.add(nest);
            all.addAll(nest.getFilter().getNests(true));
        }
        return all;
    }

    /** Evaluates this filter with its nests against a row (the stand-in store's query engine). */
    public boolean test(DynamicObject row) {
        boolean result = testOwn(row);
        for (QFilterNest nest : nests) {
            boolean next = nest.getFilter().test(row);
            result = AND.equals(nest.getOp()) ? result && next : result || next;
        }
        return result;
    }

    public static boolean testAll(DynamicObject row, QFilter... filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean testOwn(DynamicObject row) {
        List<Object> found = property.matches("\\d+")
                ? Collections.singletonList(Integer.valueOf(property)) : resolve(row, property);
        String op = cp.trim().toLowerCase().replaceAll("\\s+", " ");
        for (Object actual : found) {
            if (matches(op, actual)) {
                return true;
            }
        }
        return false;
    }

    private boolean matches(String op, Object found) {
        Object actual = found instanceof DynamicObject ? ((DynamicObject) found).getPkValue() : found;
        switch (op) {
            case "is null":
                return actual == null || "".equals(actual);
            case "is not null":
                return actual != null && !"".equals(actual);
            case "in":
                return actual != null && valueList().stream().anyMatch(v -> compareValues(actual, v) == 0);
            case "not in":
                return actual != null && valueList().stream().noneMatch(v -> compareValues(actual, v) == 0);
            case "like":
            case "not like":
            case "ftlike":
                if (actual == null || value == null) {
                    return false;
                }
                String regex = Pattern.quote(value.toString()).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                boolean like = Pattern.compile(regex, Pattern.DOTALL).matcher(actual.toString()).matches();
                return op.startsWith("not") != like;
            default:
                break;
        }
        if (actual == null || value == null) {
            return false;
        }
        int order = compareValues(actual, value);
        switch (op) {
            case "=": return order == 0;
            case "!=":
            case "<>": return order != 0;
            case "<": return order < 0;
            case "<=": return order <= 0;
            case ">": return order > 0;
            case ">=": return order >= 0;
            default: throw new IllegalArgumentException("unsupported compare type " + cp);
        }
    }

    private List<Object> valueList() {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            List<Object> list = new ArrayList<>();
            for (long v : (long[]) value) {
                list.add(v);
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    /** The values a dotted path reaches from a row, through references and every entry row. */
    public static List<Object> resolve(Object node, String path) {
        List<Object> out = new ArrayList<>();
        resolve(node, path.trim().split("\\."), 0, out);
        return out;
    }

    private static void resolve(Object node, String[] segs, int i, List<Object> out) {
        if (i == segs.length) {
            out.add(node);
            return;
        }
        if (node instanceof Collection) {
            for (Object row : (Collection<?>) node) {
                resolve(row, segs, i, out);
            }
            return;
        }
        if (!(node instanceof DynamicObject)) {
            out.add(null);
            return;
        }
        DynamicObject row = (DynamicObject) node;
        String rest = String.join(".", Arrays.asList(segs).subList(i, segs.length));
        if (row.getValues().containsKey(rest)) {
            out.add(row.get(rest));
            return;
        }
        Object next = row.get(segs[i]);
        if (next != null && i + 1 < segs.length && !(next instanceof DynamicObject) && !(next instanceof Collection)) {
            if (i + 2 == segs.length && "id".equals(segs[i + 1])) {
                out.add(next);
                return;
            }
            next = row.getDynamicObject(segs[i]);
        }
        resolve(next, segs, i + 1, out);
    }

    /** Orders two stored values as the database would: numbers by value, booleans as 1/0, the rest as text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compareValues(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if ("true".equals(v)) {
            return "1";
        }
        return "false".equals(v) ? "0" : v;
    }

    private static BigDecimal number(Object v) {
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String && ((String) v).matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal((String) v);
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + (value == null ? "" : " " + value));
        for (QFilterNest nest : nests) {
            text.append(' ').append(nest.getOp()).append(" (").append(nest.getFilter()).append(')');
        }
        return text.toString();
    }

    /** One nested condition and the operator that joins it. */
    public static class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }

        @Override
        public String toString() {
            return op + " (" + filter + ")";
        }
    }
}
