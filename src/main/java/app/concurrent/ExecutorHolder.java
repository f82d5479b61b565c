package app.concurrent;

import java.util.concurrent.Executors;

/**
 * Creating a holder with any kind other than 1 nests exactly one kind-1 holder, because the nested
 * holder is always built with kind 1.
 */
public final class ExecutorHolder {
    public static volatile ExecutorHolder INSTANCE;

    // Kind 1 holds a plain lock object; any other kind holds a kind-1 holder.
    public final Object lock;

    public ExecutorHolder(int kind) {
        switch (kind) {
            case 1:
                lock = new Object();
                // The pool is created but not kept.
                Executors.newFixedThreadPool(4, new ExecutorThreadFactory());
                return;
            default:
                lock = new ExecutorHolder(1);
                return;
        }
    }
}
