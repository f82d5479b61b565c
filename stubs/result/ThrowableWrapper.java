// Stand-in for the Kotlin standard library's failed result, which holds the error.
package result;

public final class ThrowableWrapper {
    public final Throwable error;

    public ThrowableWrapper(Throwable error) {
        this.error = error;
    }
}
