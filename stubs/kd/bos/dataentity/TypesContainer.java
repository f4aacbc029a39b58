// Stand-in for the host platform: creates a class by its name.
package kd.bos.dataentity;

public class TypesContainer {

    public static Object createInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(className, e);
        }
    }
}
