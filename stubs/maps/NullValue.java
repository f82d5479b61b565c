// Stand-in for the Kotlin standard library's Unit: here it says that nothing is waiting.
package maps;

public enum NullValue {
    INSTANCE
}
