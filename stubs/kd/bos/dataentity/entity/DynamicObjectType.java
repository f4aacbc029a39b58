// Stand-in for the host platform: the entity a data row belongs to.
package kd.bos.dataentity.entity;

public class DynamicObjectType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
