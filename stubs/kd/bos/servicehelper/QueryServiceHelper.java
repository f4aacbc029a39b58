// Stand-in for the host platform: flat query rows from the in-memory store; a referenced row is given as its id.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : BusinessDataServiceHelper.load(entity, selectFields, filters)) {
            DynamicObject flat = new DynamicObject(row.getDynamicObjectType());
            for (String field : selectFields.split(",")) {
                Object value = row.get(field.trim());
                flat.set(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value);
            }
            result.add(flat);
        }
        return result;
    }
}
