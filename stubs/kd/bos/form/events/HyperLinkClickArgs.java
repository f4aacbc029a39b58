// Stand-in for the host platform: a click on a link cell of a list row.
package kd.bos.form.events;

public class HyperLinkClickArgs {

    private final String fieldName;
    private final Object primaryKeyValue;

    public HyperLinkClickArgs(String fieldName, Object primaryKeyValue) {
        this.fieldName = fieldName;
        this.primaryKeyValue = primaryKeyValue;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }
}
