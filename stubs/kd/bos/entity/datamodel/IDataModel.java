// Stand-in for the host platform: the values of a form, by field name.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

public class IDataModel {

    private final Map<String, Object> values = new HashMap<>();

    public Object getValue(String name) {
        return values.get(name);
    }

    public void setValue(String name, Object value) {
        values.put(name, value);
    }
}
