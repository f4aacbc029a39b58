// Stand-in for the host platform: calls the service class kd.{cloud}.{app}.{service} in this process.
package kd.bos.servicehelper;

import java.lang.reflect.Method;
import java.util.Arrays;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        try {
            Class<?> service = Class.forName("kd." + cloudId + "." + appId + "." + serviceName);
            Method method = Arrays.stream(service.getMethods()).filter(m -> m.getName().equals(methodName)).findFirst().orElseThrow();
            return method.invoke(service.getDeclaredConstructor().newInstance(), params);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(serviceName + "." + methodName, e);
        }
    }
}
