// Stand-in for the host platform: a data row backed by a map, read through dotted paths.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** Reads a value, following a dotted path such as "taxsystem.id" through referenced rows. */
    public Object get(String path) {
        // An unset name gives null in this stub, as its type declares no fields; the platform's
        // DynamicObject throws on a name its entity type does not define.
        if (values.containsKey(path)) return values.get(path);
        int dot = path.indexOf('.');
        if (dot < 0) return null;
        Object ref = values.get(path.substring(0, dot));
        return ref instanceof DynamicObject ? ((DynamicObject) ref).get(path.substring(dot + 1)) : null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public long getLong(String path) {
        Object value = get(path);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public Date getDate(String path) {
        return (Date) get(path);
    }

    public DynamicObject getDynamicObject(String path) {
        return (DynamicObject) get(path);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name, key -> new DynamicObjectCollection());
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
