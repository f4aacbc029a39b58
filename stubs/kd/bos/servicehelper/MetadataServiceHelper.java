// Stand-in for the host platform: the type of an entity, known by its name.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObjectType;

public class MetadataServiceHelper {

    public static DynamicObjectType getDataEntityType(String entity) {
        return new DynamicObjectType(entity);
    }
}
