package com.meldavex.rx.launcher.watchdog;

/**
 * Classes implementing this interface can be registered with the Watchdog
 * such that when the watchdog times out, the report method will be invoked such that
 * the watchdog can log any additional information to help evaluate the state of
 * the system when the timeout occurs.<br />
 *
 * <b>Note: the watchdog holds a strong reference to every registered reporter. A reporter
 *          that should not be kept alive by the watchdog can be wrapped in a
 *          {@link WeakExitWatchdogReporter}.</b>
 */
public interface ExitWatchdogReporter
{
    /**
     * Invoked when the watchdog times out.
     */
    void report();
}
