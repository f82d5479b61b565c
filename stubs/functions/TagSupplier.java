// Stand-in for the Kotlin standard library's function that supplies a tag.
package functions;

public interface TagSupplier {
}
