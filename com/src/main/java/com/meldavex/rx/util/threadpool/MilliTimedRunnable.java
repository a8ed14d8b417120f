package com.meldavex.rx.util.threadpool;

import com.meldavex.rx.util.Time;

import org.jetbrains.annotations.Nullable;

/**
 * The {@code MilliTimedRunnable} class stores the time in which an object of Runnable is created but does NOT use this
 * information to affect the Runnable.run() method.
 *
 * @see com.meldavex.rx.util.threadpool.ThreadPoolExecutorStatistics
 */
public class MilliTimedRunnable implements Runnable {

    ////////////////////////////////////////////////////////////////////////////////
    // instance / fields

    final private long startTimeMs;
    @Nullable
    private final Runnable delegate;

    ////////////////////////////////////////////////////////////////////////////////
    // instance / constructor

    public MilliTimedRunnable( @Nullable final Runnable delegate ) {
        this.delegate = delegate;
        // The clock starts at construction, so getDurationMs counts the time spent queued as well
        // as the time running.
        this.startTimeMs = Time.milliTime();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // instance / methods

    public long getDurationMs() {
        // Example: built at 1000 ms and asked at 1250 ms gives 250.
        return Time.milliTime() - this.startTimeMs;
    }

    @Override
    public void run() {
        // With a null delegate, run() does nothing.
        if ( this.delegate != null ) {
            this.delegate.run();
        }
    }
}
