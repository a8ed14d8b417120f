/*
 * Keeps a suspend count and a pending-interrupt flag for each thread, so that interrupts can be
 * held back while that thread is suspended. All three public operations synchronize on this
 * manager. suspend and resume act on the calling thread, while interrupt may target any thread.
 */
package com.meldavex.rx.rmi2;

import java.util.Map;
import java.util.WeakHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Manages the interrupt state of threads.
 *
 * <p>While a thread is between {@link #suspend()} and the matching {@link #resume()}, interrupts
 * delivered through {@link #interrupt(Thread)} are recorded instead of applied, and the interrupt
 * state is restored once the last suspension has been resumed.
 */
public class ThreadInterruptManager {
    private static final Logger logger = LogManager.getLogger();

    private static final @NotNull ThreadInterruptManager instance = new ThreadInterruptManager();

    public static @NotNull ThreadInterruptManager getInstance() {
        return instance;
    }

    /**
     * Weak keys let an entry disappear once its thread is otherwise unreachable; entries are never
     * removed explicitly.
     */
    private final Map<Thread, ThreadInfo> map = new WeakHashMap<Thread, ThreadInfo>();

    ThreadInterruptManager() {}

    public synchronized void interrupt(Thread thread) {
        ThreadInfo info = getThreadInfo(thread, false);

        // The lookup does not create an entry, so a thread never seen by suspend() is interrupted
        // at once.
        if (info != null && info.suspendCount != 0) {
            logger.debug("Delaying interrupt state");
            info.interrupted = true;
        }
        else {
            thread.interrupt();
        }
    }

    public void suspend() {
        Thread thread = Thread.currentThread();
        synchronized(this) {
            ThreadInfo info = getThreadInfo(thread, true);
            info.suspendCount++;

            // Thread.interrupted() clears the flag, so an interrupt already pending at the first
            // or a nested suspend is held until the count returns to zero.
            if (Thread.interrupted()) {
                info.interrupted = true;
            }
        }
    }

    public void resume() {
        Thread thread = Thread.currentThread();
        synchronized(this) {
            ThreadInfo info = getThreadInfo(thread, true);
            if (info.suspendCount == 0) {
                throw new IllegalStateException("resume() not paired with suspend()");
            }

            info.suspendCount--;
            // Nested pairs are counted: after two suspends, the first resume only lowers the count
            // to one, and the second resume restores the interrupt.
            if (info.suspendCount == 0 && info.interrupted) {
                logger.debug("Restoring interrupt state");
                info.interrupted = false;
                thread.interrupt();
            }
        }
    }

    private @Nullable ThreadInfo getThreadInfo(Thread thread, boolean create) {
        ThreadInfo info = map.get(thread);
        if (info == null && create) {
            info = new ThreadInfo();
            map.put(thread, info);
        }
        return info;
    }

    private static class ThreadInfo {
        private int suspendCount = 0;
        private boolean interrupted = false;
    }
}
