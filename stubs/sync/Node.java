// Stand-in for the Kotlin coroutines library's lock-free list node.
package sync;

public interface Node {
}
