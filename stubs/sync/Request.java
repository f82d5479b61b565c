// Stand-in for the Kotlin coroutines library's link request.
package sync;

public interface Request {
}
