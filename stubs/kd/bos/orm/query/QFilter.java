// Stand-in for the host platform: a query condition, "=" or "in", on a dotted field path.
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** A referenced row compares by its id; values compare as text, so 5L matches 5. */
    public boolean test(DynamicObject row) {
        Object actual = row.get(property);
        String text = String.valueOf(actual instanceof DynamicObject ? ((DynamicObject) actual).get("id") : actual);
        if ("in".equalsIgnoreCase(cp)) {
            Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value;
            return values.stream().anyMatch(v -> String.valueOf(v).equals(text));
        }
        return String.valueOf(value).equals(text);
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value;
    }
}
