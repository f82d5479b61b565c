// Stand-in for the Kotlin standard library's reflective access to Throwable.addSuppressed: the method,
// or null where the runtime has none.
package reflect;

import java.lang.reflect.Method;

public final class ReflectiveMethods {
    public static final Method addSuppressed = find();

    private static Method find() {
        try {
            return Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
