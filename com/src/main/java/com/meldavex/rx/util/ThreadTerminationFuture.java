package com.meldavex.rx.util;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * An implementation of {@link Future} that completes when the target threads terminate.
 */
public class ThreadTerminationFuture implements Future<Void>
{
    /** A queue of threads for which to await termination (awaited in FIFO order) */
    private final Deque<Thread> threads;

    /**
     * Create a future tied to (already fully initialized) threads
     *
     * @param threads the threads whose termination to await before reporting completion
     */
    public ThreadTerminationFuture(Thread... threads)
    {
        // Threads must already be started. A not-yet-started thread reports isAlive() false, so it
        // is counted as terminated and dropped.
        this.threads = new ArrayDeque<>(Arrays.asList(threads));
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning)
    {
        // Cancellation is not supported: the threads are never interrupted, and isCancelled() is
        // always false.
        return false;
    }

    @Override
    public boolean isCancelled()
    {
        return false;
    }

    @Override
    public synchronized boolean isDone()
    {
        // Dead threads are removed from the head only. The first live thread ends the scan, so the
        // result can be false even if every later thread has finished.
        while (true)
        {
            Thread thread = threads.peek();
            if (thread == null)
            {
                return true;
            }
            else if (thread.isAlive())
            {
                return false;
            }
            else
            {
                // Thread is no longer alive, it's safe to remove it.
                threads.remove();
            }
        }
    }

    @Override
    public Void get() throws InterruptedException, ExecutionException
    {
        await(0, TimeUnit.MILLISECONDS); // no timeout
        return null;
    }

    @Override
    public Void get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
    {
        if (timeout != 0)
        {
            await(timeout, unit);
        }
        // await can return at the deadline with threads still alive. This recheck turns that case
        // into a TimeoutException.
        if (!isDone())
        {
            throw new TimeoutException();
        }

        return null;
    }

    /**
     * Wait for all threads to complete
     *
     * @param timeout the amount of time for all threads to terminate; use 0 to wait forever
     * @param unit the units of time for the timeout
     * @throws InterruptedException if the calling thread is interrupted before thread termination is confirmed
     * @throws ExecutionException if any of the threads throws an exception (we don't use this)
     */
    public void await(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException
    {
        long now = Time.milliTime();
        // A timeout of 0 means no deadline. Otherwise, for example, 2 seconds gives end = now +
        // 2000 ms. A negative timeout puts end before now, so the loop never runs.
        long end = timeout == 0 ? Long.MAX_VALUE : now + TimeUnit.MILLISECONDS.convert(timeout, unit);

        while (now < end)
        {
            // lock on each iteration to ensure race conditions are not possible with anyone calling isDone()
            Thread thread;
            synchronized (this)
            {
                // Remove any terminated threads until we find one that's still alive or the deque is exhausted
                for (thread = threads.peek(); thread != null && !thread.isAlive(); thread = threads.peek())
                {
                    threads.remove();
                }
            }

            if (thread == null) // this also implies we are done
            {
                break;
            }

            if (timeout != 0)
            {
                // Waits at most the time remaining until end. The loop condition keeps end - now
                // positive, so this never becomes join(0), which would wait forever.
                thread.join(end - now);
            }
            else
            {
                thread.join(); // wait indefinitely
            }

            now = Time.milliTime();
        }
    }
}
