/*
 * Asks the JVM thread bean for deadlocked threads, periodically or on demand, and when some are
 * found passes their ThreadInfo array to every registered ActionListener. All work, including
 * adding listeners, runs as tasks on one executor thread, so the unsynchronized listener list is
 * only touched from that thread. scheduleDeadlockDetection either runs one check and waits for it,
 * or starts repeating checks that end on VM shutdown or shutdown().
 */
package com.meldavex.rx.util.monitor;

import com.meldavex.rx.util.NamedSingleThreadFactory;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.ThreadUtil;
import com.meldavex.rx.util.shutdown.VMShutdownManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeadlockDetector {
    private static final Logger logger = LogManager.getLogger();

    private final ScheduledThreadPoolExecutor executor;
    private final List<ActionListener> listeners = new LinkedList<>();

    public DeadlockDetector() {
        ThreadFactory threadFactory = new NamedSingleThreadFactory("Deadlock Detector", true);
        executor = new ScheduledThreadPoolExecutor(1, threadFactory);
    }

    public void addActionListener(final ActionListener actionListener) {
        // The listener is queued rather than added directly, so it appears only once this task
        // runs. A check submitted afterwards runs after it on the same single thread and sees it.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                listeners.add(actionListener);
            }
        });
    }

    /**
     * Convenience method for adding an {@link ActionListener} that logs deadlock info.
     * When an ActionEvent is received, the <b>getSource</b> method should return a ThreadInfo[].
     */
    public void addLoggingActionListener() {
        ActionListener actionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ThreadInfo[] threadInfoArray = (ThreadInfo[]) e.getSource();

                logger.error("Thread deadlock detected among " + threadInfoArray.length + " threads");
                for (ThreadInfo threadInfo : threadInfoArray) {
                    StringBuilder message = new StringBuilder();
                    message.append("    Thread ").append(threadInfo.toString());

                    StackTraceElement[] stackTrace = threadInfo.getStackTrace();
                    // ThreadInfo.toString lists at most eight frames, so the full trace is
                    // appended only when it is longer, such as a 12-frame trace.
                    if (stackTrace.length > 8) {
                        message.append("\tFull stack trace:");
                        ThreadUtil.appendStackTrace(message, threadInfo.getStackTrace());
                        message.append(Platform.LINE_SEPARATOR);
                    }

                    logger.error(message.toString());
                }
            }
        };

        addActionListener(actionListener);
    }

    private void checkForDeadlock() {
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
        long[] threadIds = threadMXBean.findDeadlockedThreads();

        if (threadIds == null) { // no deadlock detected
            return;
        }

        boolean isAwt = false;
        ThreadInfo[] threadInfoArray = threadMXBean.getThreadInfo(threadIds, true, true);
        for (ThreadInfo threadInfo : threadInfoArray) {
            // One thread whose name starts with "AWT" is enough to mark the whole event; the scan
            // stops at the first match.
            if (threadInfo.getThreadName().startsWith("AWT")) {
                isAwt = true;
                break;
            }
        }

        // event id is 1 when an AWT thread is among the deadlocked threads, 0 otherwise
        ActionEvent actionEvent = new ActionEvent(threadInfoArray, isAwt ? 1 : 0, "");

        // Listeners run in the order they were added, on the detector thread. An exception from
        // one skips the rest; in a periodic run it also stops further checks, and in a synchronous
        // run it reaches the caller wrapped in a RuntimeException.
        for (ActionListener listener : listeners) {
            listener.actionPerformed(actionEvent);
        }
    }

    /**
     * See {@link ScheduledThreadPoolExecutor#scheduleWithFixedDelay(Runnable, long, long, TimeUnit)}.
     * When scheduled periodically, the executor is shut down during VM shutdown.
     * @param initialDelay use 0 to run synchronously.
     */
    public void scheduleDeadlockDetection(long initialDelay, TimeUnit timeUnit) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                checkForDeadlock();
            }
        };

        if (initialDelay == 0L) { // call sync
            try {
                // Blocks the caller until the check and all listeners have finished on the
                // executor thread.
                executor.submit(runnable).get();
            } catch (InterruptedException | ExecutionException e) {
                throw new RuntimeException("Synchronous call to checkForDeadlock() failed", e);
            }
        }
        else {
            // The initial delay also serves as the gap between checks: 30 seconds gives a first
            // check after 30 s, then another 30 s after each check ends.
            executor.scheduleWithFixedDelay(runnable, initialDelay, initialDelay, timeUnit);

            VMShutdownManager.INSTANCE.addShutdownListener(new Runnable() {
                @Override public void run() {
                    executor.shutdown();
                }
            });
        }
    }

    public void shutdown() {
        // Under the executor's default policies, pending periodic checks are cancelled, and later
        // attempts to add listeners or schedule checks are rejected.
        executor.shutdown();
    }
}
