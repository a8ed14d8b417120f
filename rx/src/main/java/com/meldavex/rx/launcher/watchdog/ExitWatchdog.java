package com.meldavex.rx.launcher.watchdog;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *  Watchdog to ensure the process is terminated quickly. This class will
 *  dump helpful information into the logfile to help capture when termination of the process
 *  has failed unexpectedly and shutdown hang has occurred. After the diagnostics have been
 *  written, the process is terminated with <b><tt>{@link java.lang.System#exit(int)}</tt></b>.
 */
public class ExitWatchdog
{
    private static final Logger logger = LogManager.getLogger();

    /** Time in seconds before the watchdog timer logs information to the logfile. */
    public static final long WAIT_TIME_SECONDS = 15L;

    /** Collection of all registered reporters. **/
    private static final Set<ExitWatchdogReporter> reporters = new HashSet<>();

    /** Flag indicating if watchdog is guarding process termination. */
    private static boolean guarding = false;

    /** Private constructor. */
    private ExitWatchdog()
    {
    }

    /**
     * Register the given reporter such that it's report method will be automatically
     * called when the watchdog times out.
     *
     * @param aReporter Reporter to be invoked automatically on watchdog timeout.
     */
    public static synchronized void register(final ExitWatchdogReporter aReporter)
    {
        // Being a set, a reporter that is already registered is reported only once.
        // WeakExitWatchdogReporter keeps identity equality, so two wrappers of the same reporter
        // count as two entries.
        reporters.add(aReporter);
    }

    /**
     * This method will cause the watchdog to guard against process termination, if the watch dog has not yet
     * been activated. Once started, there is no way to stop the watchdog - it will ALWAYS operate until 
     * the process is terminated.
     * @param aDisplayMessage <tt>true</tt> to display a message when the timeout occurs and termination
     *                        has not occurred. If <tt>false</tt> the message will not be displayed.
     */
    public static synchronized void guard(final boolean aDisplayMessage)
    {
        // A second call is ignored, including its aDisplayMessage value. Only one watcher thread
        // ever runs.
        if (!guarding)
        {
            // Watch the clock for shutdown hangs
            final Runnable watcher = new Runnable()
            {
                /** Watch time in milliseconds. */
                private final long watchTime = TimeUnit.SECONDS.toMillis(WAIT_TIME_SECONDS);

                @Override
                public void run()
                {
                    try
                    {
                        // Created before the sleep so that the T+ offsets count from the moment
                        // the watcher starts. The same instance is read after the timeout.
                        MonitoredEventQueue monitoredEventQueue = new MonitoredEventQueue();

                        if (!GraphicsEnvironment.isHeadless())
                        {
                            try
                            {
                                SwingUtilities.invokeLater(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Install a monitored event queue to better
                                        // track close events submitted down the AWT
                                        // event queue
                                        EventQueue originalQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
                                        // Runs on the event dispatch thread. From here on, every
                                        // post and dispatch also passes through the monitored
                                        // queue.
                                        originalQueue.push(monitoredEventQueue);
                                    }
                                });
                            }
                            catch (ExceptionInInitializerError aException)
                            {
                                if (logger.isTraceEnabled())
                                {
                                    // Log a stack trace
                                    logger.warn("Unable to install event queue to monitor events during shutdown", aException);
                                }
                                else
                                {
                                    logger.warn("Unable to install event queue to monitor events during shutdown: " + aException.getMessage());
                                }
                            }
                        }

                        // Wait for process termination
                        Thread.sleep(watchTime);

                        // Execute diagnostics
                        try
                        {
                            // Climbs to the root group so that threads outside this thread's own
                            // group are dumped too.
                            ThreadGroup root = Thread.currentThread().getThreadGroup().getParent();
                            while (root.getParent() != null)
                            {
                                root = root.getParent();
                            }

                            logger.debug("Active threads: ");

                            dumpThreads(root, 0);
                            dumpDisplayableWindows();
                            dumpRecentEvents(monitoredEventQueue);
                            dumpAutoShutdownInfo();
                            dumpRegisteredReporters();

                            if (aDisplayMessage)
                            {
                                // Shown on its own daemon thread, so the exit waits for the user
                                // for at most the watch time. If there is no display, the call
                                // throws on that thread and the finally block still exits.
                                final Thread dialog = new Thread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        JOptionPane.showMessageDialog(null, "Process termination has failed to complete gracefully.", "Process Termination Error", JOptionPane.ERROR_MESSAGE);
                                    }
                                }, "Exit Watchdog Message");
                                dialog.setDaemon(true);
                                dialog.start();
                                dialog.join(watchTime);
                            }
                        }
                        finally
                        {
                            // Sits in finally so the process exits even if a diagnostic step
                            // throws.
                            System.exit(0);
                        }
                    }
                    catch(final InterruptedException aException)
                    {
                        // Do nothing
                    }
                }
            };

            final Thread t = new Thread(watcher, "Exit Watchdog");
            // As a daemon, the watcher never keeps the JVM alive, so a normal termination within
            // the timeout ends it silently.
            t.setDaemon(true);
            t.start();

            // Set under the class lock, so a concurrent call cannot start a second watcher.
            guarding = true;
        }
    }

    /**
     * Dump the thread group tree to the logfile.
     *
     * @param aThreadGroup Group to dump.
     * @param aLevel       Nesting level to report on.
     */
    public static void dumpThreads(final ThreadGroup aThreadGroup, final int aLevel)
    {
        int numThreads = aThreadGroup.activeCount();
        // activeCount is only an estimate, and enumerate silently drops threads that do not fit.
        // Doubling leaves room for threads started in between, e.g. 7 counted gives room for 14.
        Thread[] threads = new Thread[numThreads << 1];
        numThreads = aThreadGroup.enumerate(threads, false);
        for(int i = 0; i < numThreads; ++i)
        {
            final Thread thread = threads[i];
            // Only non-daemon threads can hold the JVM open, so only those are reported.
            if (!thread.isDaemon())
            {
                logger.warn("Suspect thread still alive on exit:");
                logger.warn("->  Thread " + thread.getName() + " is NOT a daemon Thread.");
                dumpThreadStack(thread);
            }
        }

        int numGroups = aThreadGroup.activeGroupCount();
        ThreadGroup[] groups = new ThreadGroup[numGroups << 1];
        numGroups = aThreadGroup.enumerate(groups, false);
        for(int i = 0; i < numGroups; ++i)
        {
            dumpThreads(groups[i], aLevel + 1);
        }
    }

    /**
     * Dump the stack trace of a Thread to the logfile.
     *
     * @param aThread Thread to dump.
     */
    public static void dumpThreadStack(final Thread aThread)
    {
        for (StackTraceElement traceElement : aThread.getStackTrace())
        {
            logger.warn("        " + traceElement.toString());
        }
    }

    /**
     * Dump the window tree to the logfile.
     */
    public static void dumpDisplayableWindows()
    {
        for (final Window window : Window.getWindows())
        {
            if (window.isDisplayable())
            {
                logger.error("Displayable window: " + window);
            }
        }
    }

    /**
     * Dump the auto-shutdown status information to the logfile.
     */
    public static void dumpAutoShutdownInfo()
    {
        try
        {
            // Try to get hold of the AWTAutoShutdown class
            Class<?> awtAutoShutdown = Class.forName("sun.awt.AWTAutoShutdown");

            // Get the single static instance
            Method method = awtAutoShutdown.getMethod("getInstance");
            Object awtAutoShutdownInstance = method.invoke(null);

            // Determine if the toolkit thread is busy
            Field toolkitThreadBusy = awtAutoShutdown.getDeclaredField("toolkitThreadBusy");
            toolkitThreadBusy.setAccessible(true);
            if (toolkitThreadBusy.getBoolean(awtAutoShutdownInstance))
            {
                logger.error("AWTAutoShutdown reports toolkit thread is busy!");
            }

            // Report any peers still registered
            Field peerMap = awtAutoShutdown.getDeclaredField("peerMap");
            peerMap.setAccessible(true);
            Hashtable hashtable = (Hashtable) peerMap.get(awtAutoShutdownInstance);
            if (hashtable.size() > 0)
            {
                logger.error("AWTAutoShutdown peer map is not empty!");
                dumpPeerMap(hashtable);
            }

            // Report any threads still marked busy
            Field busyThreads = awtAutoShutdown.getDeclaredField("busyThreadSet");
            busyThreads.setAccessible(true);
            HashSet hashset = (HashSet) busyThreads.get(awtAutoShutdownInstance);
            if (hashset.size() > 0)
            {
                logger.error("AWTAutoShutdown contains busy threads!");
                dumpBusyThreads(hashset);
            }
        }
        catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | NoSuchMethodException | InvocationTargetException aException)
        {
            logger.error("An exception occurred!", aException);
        }
    }

    /**
     * Dump the AWTAutoShutdown peer map to the logfile.
     *
     * @param aHashTable HashTable from AWTAutoShutdown.
     */
    private static void dumpPeerMap(final Hashtable aHashTable)
    {
        // Dump additional information about the peer map when it is populated
        int i = 0;
        for (Object e : aHashTable.entrySet())
        {
            logger.warn("-> Peer Map entry " + i++ + " = " + e);
        }
    }

    /**
     * Dump the AWTAutoShutdown busy thread set to the logfile.
     *
     * @param aHashSet HashSet from AWTAutoShutdown.
     */
    private static void dumpBusyThreads(final HashSet aHashSet)
    {
        // Loop over any busy threads
        int i = 0;
        for (Object o : aHashSet)
        {
            logger.warn("-> Busy thread entry " + i++ + " = " + o );
        }
    }

    /**
     * Dump queued EventQueue events that were fired after the system shutdown.
     *
     * @param aQueue Queue to query for events.
     */
    private static void dumpRecentEvents(final MonitoredEventQueue aQueue)
    {
        logger.warn("Post-shutdown queued events:");

        final List<String> events = aQueue.getEvents();

        if (!events.isEmpty())
        {
            for (String str : events )
            {
                logger.warn("    " + str);
            }

            logger.warn("(T+" + (milliTime() - aQueue.getBaseTime()) + ") Current Time");
        }
    }

    /**
     * Dump information from any and all {@link ExitWatchdogReporter}s that have been registered to this watchdog.<br />
     * This method will synchronize against {@link #register}.
     */
    private static synchronized void dumpRegisteredReporters()
    {
        for (ExitWatchdogReporter iReporter : reporters)
        {
            iReporter.report();
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    //
    // Class: MonitoredEventQueue
    //
    // Purpose: Monitored AWT event queue for taking a peek at the events
    //          being fired down the queue.
    //
    //------------------------------------------------------------------------------------------------------------------
    private static class MonitoredEventQueue extends EventQueue
    {
        /**
         * Written from any posting thread and from the dispatch thread, so access has to be
         * synchronized.
         */
        private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        private final long baseTime;

        MonitoredEventQueue()
        {
            baseTime = milliTime();
        }

        public long getBaseTime()
        {
            return baseTime;
        }

        @Override
        protected void dispatchEvent(final AWTEvent aEvent)
        {
            // The event is recorded only after it has been dispatched, so its offset marks when
            // handling finished. An event whose dispatch throws is not recorded.
            super.dispatchEvent(aEvent);

            final StringBuilder builder = new StringBuilder();
            builder.append("(T+").append(milliTime() - baseTime).append(") Dispatch: ").append(aEvent.getClass().getName());

            final String paramString = aEvent.paramString();
            if (!paramString.isEmpty())
                builder.append(" [").append(paramString).append(']');

            events.add(builder.toString());
        }

        @Override
        public void postEvent(final AWTEvent event)
        {
            super.postEvent(event);
            events.add("(T+" + (milliTime() - baseTime) + ") Post:     " + event.getClass().getName());
        }

        /**
         * Retrieve the collection of captured event dispatches and posts.
         *
         * @return Event activity.
         */
        public List<String> getEvents()
        {
            synchronized (events)
            {
                // Iterating a synchronized list needs its lock. The copy lets callers iterate
                // without holding it.
                return new ArrayList<>(events);
            }
        }
    }

    /**
     * Obtain the current nanosecond time converted to milliseconds.
     *
     * @return Milliseconds 'relative' to Nanosecond clock. 
     */
    private static long milliTime()
    {
        // nanoTime has an arbitrary origin, so only differences are meaningful. The conversion
        // truncates: 2,999,999 ns becomes 2 ms.
        return TimeUnit.MILLISECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS);
    }
}
