// Stand-in for the host platform: puts rows in the in-memory store, keyed by their id.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            BusinessDataServiceHelper.rows(row.getDynamicObjectType().getName()).put(row.get("id"), row);
        }
        return rows;
    }
}
