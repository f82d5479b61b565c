/*
 * Hands each runnable to a new thread with the same fixed name for every pool thread, sets it as a
 * daemon and returns it without starting it.
 */
package app.concurrent;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the pool threads of ExecutorHolder. They are daemon threads, so an idle pool does not keep
 * the process alive.
 */
public final class ExecutorThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "dallatia-executor");
        thread.setDaemon(true);
        return thread;
    }
}
