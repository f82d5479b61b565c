// Stand-in for the Kotlin standard library's supplier of a Java class.
package types;

public interface TypeSupplier {
    Class getType();
}
