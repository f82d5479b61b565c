// Stand-in for the Kotlin coroutines library's linking policy.
package sync;

public interface Policy {
}
