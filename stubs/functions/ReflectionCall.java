// Stand-in for the Kotlin standard library's function with no arguments.
package functions;

public interface ReflectionCall {
    Object call();
}
