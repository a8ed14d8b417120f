package com.meldavex.rx.launcher.watchdog;

import java.lang.ref.WeakReference;

/**
 * A {@link WeakExitWatchdogReporter} holds an {@link ExitWatchdogReporter} weakly, so that
 * registering it does not prevent the reporter from being garbage collected.
 */
public class WeakExitWatchdogReporter extends WeakReference<ExitWatchdogReporter> implements ExitWatchdogReporter
{
    public WeakExitWatchdogReporter(final ExitWatchdogReporter aReporter)
    {
        super(aReporter);
    }

    @Override
    public void report()
    {
        // After the reporter has been collected, this wrapper stays registered but reports
        // nothing.
        final ExitWatchdogReporter reporter = get();
        if (reporter != null)
        {
            reporter.report();
        }
    }
}
