/*
 * Maps a draft template code to the class name of its provision handler and creates that handler
 * by name through TypesContainer; only USA-CIT-01 is registered, and any other code gives null.
 */
package kd.taxc.gtcp.business.provision.handle;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;

/**
 * @Description 按模板编码创建计提单处理类的工厂
 **/
public class CreateProvisionFactory {

    private static Map<String, String> handlerMap = new HashMap<>();

    static {
        handlerMap.put("USA-CIT-01", "kd.taxc.gtcp.business.provision.handle.Impl.UsaCitCreateProvisionServiceBusiness");
    }

    public static CreateProvisionService createHandler(String typeId) {
        String className = handlerMap.get(typeId);
        if (className == null) {
            return null;
        }
        return (CreateProvisionService) TypesContainer.createInstance(className);
    }
}
