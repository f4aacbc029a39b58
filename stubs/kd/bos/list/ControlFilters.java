// Stand-in for the host platform: the values of a list's filter, by field name.
package kd.bos.list;

import java.util.HashMap;
import java.util.List;

public class ControlFilters extends HashMap<String, List<Object>> {

    public List<Object> getFilter(String fieldName) {
        return get(fieldName);
    }
}
