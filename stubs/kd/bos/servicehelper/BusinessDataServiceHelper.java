// Stand-in for the host platform: creates and loads rows of the one in-memory store.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    /** entity name -> id -> row */
    public static final Map<String, Map<Object, DynamicObject>> STORE = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000);

    public static Map<Object, DynamicObject> rows(String entity) {
        return STORE.computeIfAbsent(entity, key -> new LinkedHashMap<>());
    }

    /** A new row with a new id; SaveServiceHelper.save puts it in the store. */
    public static DynamicObject newDynamicObject(String entity) {
        DynamicObject row = new DynamicObject(new DynamicObjectType(entity));
        row.set("id", IDS.incrementAndGet());
        return row;
    }

    public static DynamicObject[] load(Object[] ids, DynamicObjectType type) {
        Map<Object, DynamicObject> rows = rows(type.getName());
        return Arrays.stream(ids).map(rows::get).filter(Objects::nonNull).toArray(DynamicObject[]::new);
    }

    /**
     * Here selectProperties is ignored and every matching row comes back whole, while the
     * platform's load fills only the listed properties.
     */
    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        return rows(entity).values().stream().filter(row -> Arrays.stream(filters).allMatch(f -> f.test(row)))
                .toArray(DynamicObject[]::new);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return rows(entity).get(pk);
    }

    /**
     * The property list is ignored here too, so the whole row is returned.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entity, String selectProperties) {
        return loadSingleFromCache(pk, entity);
    }
}
