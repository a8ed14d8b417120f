/*
 * Supplies millisecond and microsecond clocks derived from System.nanoTime, which only make sense
 * as differences, and builds sleeping and waiting helpers on them. Every timed method turns its
 * duration into an absolute deadline once and recomputes the time left on each loop pass, so early
 * wakeups shorten later waits instead of extending the total. The wait-based variants need another
 * thread to change the condition's state and notify the same notificationObject; the period-based
 * variants poll by sleeping instead. The Uninterruptibly variants swallow InterruptedException
 * while waiting and re-set the interrupt flag in a finally block, so the flag is restored even
 * when a TimeoutException escapes.
 */
package com.meldavex.rx.util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The Time utility class provides access to a monotonically increasing time.  Absolute times are not important.
 */
public class Time {
    /**
     * Returns an monotonically increasing count of milliseconds.
     */
    public static long milliTime() {
        // TimeUnit.convert truncates, so 1,999,999 ns becomes 1 ms; the origin of nanoTime is
        // arbitrary, so the value can even be negative.
        return TimeUnit.MILLISECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS);
    }

    /**
     * Returns an monotonically increasing count of microseconds.
     */
    public static long microTime() {
        return TimeUnit.MICROSECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS);
    }

     /**
     * Causes the currently executing thread to sleep until the specified duration has elapsed.  The thread's interrupted
     * flag is reset if interrupts occur while waiting.
      *
     * @param duration the maximum time to sleep
     * @param durationTimeUnit the TimeUnit of the duration argument
     */
    public static void sleepUninterruptibly(long duration, TimeUnit durationTimeUnit) {
        boolean interrupted = false;

        try {
            long nowMS = Time.milliTime();
            // A duration below one millisecond truncates to 0, so endMS equals nowMS and the
            // method returns without sleeping.
            long endMS = nowMS + TimeUnit.MILLISECONDS.convert(duration, durationTimeUnit);

            // Looping is needed because an interrupt ends Thread.sleep early; for a 2000 ms
            // request interrupted after 500 ms, the next pass sleeps the remaining 1500 ms.
            while (nowMS < endMS) {
                try {
                    long sleepMS = endMS - nowMS;

                    Thread.sleep(sleepMS);
                } catch (InterruptedException e) {
                    // The exception has already cleared the interrupt flag, so it is only recorded
                    // here and re-set once the full time has passed.
                    interrupted = true;
                }

                nowMS = Time.milliTime();
            }
        }
        finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Blocks until either the specified condition is satisfied or until the specified duration has elapsed.
     * @param condition the Condition to be satisfied
     * @param duration the maximum time to wait
     * @param durationTimeUnit the TimeUnit of the duration argument
     * @param notificationObject the Object to wait on and to receive the notification if the condition is satisfied
     * @throws TimeoutException  if the wait times out
     * @throws InterruptedException  if the thread is interrupted while waiting
     */
    public static void await(Condition condition, long duration, TimeUnit durationTimeUnit, Object notificationObject) throws InterruptedException, TimeoutException {
        long nowMS = Time.milliTime();
        long endMS = nowMS + TimeUnit.MILLISECONDS.convert(duration, durationTimeUnit);

        // Holding the monitor is required for wait. Checking the condition under the same lock
        // means a notify issued after the check cannot be missed, provided the notifier also
        // synchronizes on this object.
        synchronized (notificationObject) {
            // The condition is tested before any deadline check, so an already satisfied condition
            // returns even when duration is 0.
            while (!condition.isSatisfied()) {
                nowMS = Time.milliTime();
                // Recomputed each pass because wait can return early on notify or spuriously: with
                // a 100 ms limit and a wakeup after 30 ms, the next wait is about 70 ms.
                long durationMS = endMS - nowMS;

                if (durationMS <= 0) {
                    throw new TimeoutException("Timeout waiting for condition: " + condition);
                }

                // An InterruptedException here propagates to the caller, and leaving the
                // synchronized block releases the monitor.
                notificationObject.wait(durationMS);
            }
        }
    }

    /**
     * Blocks until the specified condition is satisfied.  The thread's interrupted flag is reset if interrupts occur
     * while waiting.
     * @param condition the Condition to be satisfied
     * @param notificationObject the Object to wait on and to receive the notification if the condition is satisfied
     */
    public static void awaitUninterruptibly(Condition condition, Object notificationObject) {
        boolean interrupted = false;

        try {
            synchronized (notificationObject) {
                while (!condition.isSatisfied()) {
                    try {
                        // A timeout of 0 makes wait block until notified, with no time limit.
                        notificationObject.wait(0);
                    } catch (InterruptedException e) {
                        // The loop keeps waiting after an interrupt; only a notification followed
                        // by a satisfied condition ends it.
                        interrupted = true;
                    }
                }
            }
        }
        finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Blocks until either the specified condition is satisfied or the specified duration has elapsed.  The thread's
     * interrupted flag is reset if interrupts occur while waiting.
     * @param condition the Condition to be satisfied
     * @param duration the maximum time to wait
     * @param durationTimeUnit the TimeUnit of the duration argument
     * @param notificationObject the Object to wait on and to receive the notification if the condition is satisfied
     * @throws TimeoutException if the wait times out
     */
    public static void awaitUninterruptibly(Condition condition, long duration, TimeUnit durationTimeUnit, Object notificationObject) throws TimeoutException {
        // Same deadline logic as the interruptible await, but an interrupt only sets a flag and
        // the loop goes on waiting for the time left.
        long nowMS = Time.milliTime();
        long endMS = nowMS + TimeUnit.MILLISECONDS.convert(duration, durationTimeUnit);
        boolean interrupted = false;

        try {
            synchronized (notificationObject) {
                while (!condition.isSatisfied()) {
                    nowMS = Time.milliTime();
                    long durationMS = endMS - nowMS;

                    if (durationMS <= 0) {
                        throw new TimeoutException("Timeout waiting for condition: " + condition);
                    }

                    try {
                        notificationObject.wait(durationMS);
                    } catch (InterruptedException e) {
                        interrupted = true;
                    }
                }
            }
        }
        finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Blocks until either the specified condition is satisfied or until the specified duration has elapsed.  While waiting,
     * the condition is checked at a period determined by the specified sample duration.
     *
     * @param condition the Condition to be satisfied
     * @param duration the maximum time to wait
     * @param durationTimeUnit the TimeUnit of the duration argument
     * @param period the maximum time between checks of the condition
     * @param periodTimeUnit the TimeUnit of the sample duration argument
     * @throws TimeoutException if the wait times out
     */
    public static void await(Condition condition, long duration, TimeUnit durationTimeUnit, long period, TimeUnit periodTimeUnit) throws InterruptedException, TimeoutException {
        long nowMS = Time.milliTime();
        long endMS = nowMS + TimeUnit.MILLISECONDS.convert(duration, durationTimeUnit);
        long periodMS = TimeUnit.MILLISECONDS.convert(period, periodTimeUnit);

        // No monitor is involved, so a change in the condition is only seen at the next poll, up
        // to one period late.
        while (!condition.isSatisfied()) {
            nowMS = Time.milliTime();
            long durationMS = endMS - nowMS;

            if (durationMS <= 0) {
                throw new TimeoutException("Timeout waiting for condition: " + condition);
            }

            // Capping by the time left keeps the last sleep from overshooting: with duration 1000
            // ms and period 300 ms, the sleeps are 300, 300, 300 and then about 100 ms.
            durationMS = Math.min(durationMS, periodMS);

            // An interrupt during this sleep propagates as InterruptedException.
            Thread.sleep(durationMS);
        }
    }

    /**
     * Blocks until the specified condition is satisfied.  While waiting, the condition is checked at a period determined
     * by the specified sample duration.  The thread's interrupted flag is reset if interrupts occur while waiting.
     *
     * @param condition the Condition to be satisfied
     * @param period the maximum time between checks of the condition
     * @param periodTimeUnit the TimeUnit of the sample duration argument
     */
    public static void awaitUninterruptibly(Condition condition, long period, TimeUnit periodTimeUnit) {
        // There is no deadline, so this polls for as long as the condition stays false.
        long periodMS = TimeUnit.MILLISECONDS.convert(period, periodTimeUnit);
        boolean interrupted = false;

        try {
            while (!condition.isSatisfied()) {
                try {
                    Thread.sleep(periodMS);
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        }
        finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Blocks until either the specified condition is satisfied or until the specified duration has elapsed.  While waiting,
     * the condition is checked at a period determined by the specified sample duration.
     * The thread's interrupted flag is reset if interrupts occur while waiting.
     *
     * @param condition the Condition to be satisfied
     * @param duration the maximum time to wait
     * @param durationTimeUnit the TimeUnit of the duration argument
     * @param period the maximum time between checks of the condition
     * @param periodTimeUnit the TimeUnit of the sample duration argument
     * @throws TimeoutException if the wait times out
     */
    public static void awaitUninterruptibly(Condition condition, long duration, TimeUnit durationTimeUnit, long period, TimeUnit periodTimeUnit) throws TimeoutException {
        long nowMS = Time.milliTime();
        long endMS = nowMS + TimeUnit.MILLISECONDS.convert(duration, durationTimeUnit);
        long periodMS = TimeUnit.MILLISECONDS.convert(period, periodTimeUnit);
        boolean interrupted = false;

        try {
            while (!condition.isSatisfied()) {
                nowMS = Time.milliTime();
                long durationMS = endMS - nowMS;

                if (durationMS <= 0) {
                    throw new TimeoutException("Timeout waiting for condition: " + condition);
                }

                durationMS = Math.min(durationMS, periodMS);

                try {
                    // An interrupt cuts only this sleep short; the loop then recomputes the time
                    // left from the clock, so the deadline is unchanged.
                    Thread.sleep(durationMS);
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        }
        finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * No public constructor.
     */
    private Time() {
    }
}
