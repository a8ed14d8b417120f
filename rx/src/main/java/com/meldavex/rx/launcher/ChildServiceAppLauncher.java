package com.meldavex.rx.launcher;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A user of ChildApplication is normally intended to be launched by a parent
 * program.  This supports that by listening for a signal that tells this
 * program to terminate.  This signal has to be something that either can end
 * the program if nothing can catch it, or that alerts the program to end.
 * Since Java does not have a signal for that, we use the process' standard
 * input.
 */
public abstract class ChildServiceAppLauncher extends RXAppLauncher {
    /**
     * Logged from the shutdown hook, and printed to standard output if logging has already
     * stopped.
     */
    private static final String VM_SHUTDOWN_HAS_BEEN_SIGNALLED = "VM Shutdown has been signalled";

    /** Controls how long a domain restart is allowed to take. */
    private static final int RESTART_TIMEOUT_MS = 15_000;
    /**
     * Daemon thread, so a pending restart timeout never keeps the VM alive on its own.
     */
    private final Timer timer = new Timer("RelaunchTimer", true);
    /**
     * Holds the one outstanding timeout task. afterRelaunch takes it with getAndSet(null), so it
     * is cancelled at most once.
     */
    private final AtomicReference<TimerTask> cancelRestartTaskRef = new AtomicReference<>();

    /** The name of the child application.  Protected by 'this' for changes.  Constructor has to happen-before run(), which will catch it. */
    private String name;

    /** The child application.  If null, either startup hasn't happened or shutdown is in progress. */
    private ChildApplication application;

    /** True if shutdown has been triggered.  */
    private boolean shutdown;

//------------------------------------------------------------------------------

    /**
     * A constructor.
     *
     * @param name the name of the program.  Used for logging.
     *
     * @param mainClassName The name of the application's main class, including package.  Class is
     *      expected to have a <pre>public static ChildApplication getInstance()</pre> method
     *
     * @param appName The name of the main application that this thing launches.
     *
     * @param appLauncherClass The class of the program that is launching the application,
     *      to trigger re-exec appropriately.
     */
    public ChildServiceAppLauncher(String name, String mainClassName, String appName, Class appLauncherClass) {
        super(mainClassName, true, appName, appLauncherClass);
        this.name = name;
    }

//------------------------------------------------------------------------------

    /**
     * Returns the process' name.  This usually
     * returns whatever was passed to the constructor, followed by the first
     * argument passed to the application if there was one.
     *
     * @return a human-readable string with the name of the process.  Must not
     *      be null.
     */
    public synchronized String getName() {
        return name;
    }

//------------------------------------------------------------------------------

    /**
     * This method is the main entrypoint for the program.  It must be called
     * from main as soon as possible, before anything else happens.
     *
     * @param args the args that were passed to main.
     */
    @SuppressWarnings("CallToThreadStartDuringObjectConstruction")
    @Override
    public void run(String[] args) {
        configureLogging();
        // With args ["a"], "Domain" becomes "Domain a". Written under the lock because getName is
        // read from the watcher and hook threads.
        if (args.length > 0) {
            synchronized (this) {
                name = name + " " + args[0];
            }
        }
        // Started before super.run, so closing standard input during startup still sets the
        // shutdown flag and makes launch abort. Daemon, so a thread blocked on read never holds
        // the VM open.
        Runnable runnable = new ShutdownSignalWatcher();
        Thread shutdownThread = new Thread(runnable, "Shutdown");
        shutdownThread.setDaemon(true);
        shutdownThread.start();

        // A VM exit also stops the child app, or stops it from starting if it has not started yet.
        Runtime.getRuntime().addShutdownHook(new Thread(new VMShutdownHandler(), "VMShutdownHandler"));

        super.run(args);
    }

//------------------------------------------------------------------------------

    @Override
    protected void launch(Class<?> applicationClass, String[] args, DomainVersionListener listener) throws FatalApplicationException {
        try {
            final Method getInstance = applicationClass.getMethod("getInstance");
            final ChildApplication instance = (ChildApplication)getInstance.invoke(null);
            // The flag test and the assignment share this lock with shutdownChildApp. Either the
            // signal sees the instance and calls its shutdown, or this sees the flag and returns
            // without executing.
            synchronized (this) {
                if (shutdown) {
                    getAppLogger().info(getName() + " aborting startup due to shutdown signal");
                    return;
                }
                application = instance;
            }
            instance.execute(args, listener);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // InvocationTargetException wraps anything thrown by getInstance itself. A
            // FatalApplicationException from execute is not caught here and passes to the caller
            // unchanged.
            throw new FatalApplicationException(2,
                    "Failed to invoke " + applicationClass + ".getInstance(): ", e);
        } finally {
            synchronized (this) {
                // Cleared on every exit path, so a later shutdown signal never reaches an instance
                // whose execute has already returned.
                application = null;
            }
        }
    }

//------------------------------------------------------------------------------

    /**
     * Hook to do stuff immediately prior to a relauncher being created. Throwing an
     * exception here aborts the relaunch.
     * @param restartBarrier A barrier that must be waited on at startup to proceed
     *      until the relaunch happens.
     * @param targetVersion The version that is being migrated to
     */
    @Override
    protected void beforeRelaunch(RestartBarrier restartBarrier, String targetVersion) {
        // If the relaunch has not finished within RESTART_TIMEOUT_MS (15 s), the barrier is
        // cancelled.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                restartBarrier.cancel();
            }
        };
        cancelRestartTaskRef.set(task);
        timer.schedule(task, RESTART_TIMEOUT_MS);
    }

//------------------------------------------------------------------------------

    /**
     * Hook to clean up stuff immediately after a relauncher completes. This can be used
     * to show an error dialog indicating that relaunch failed.
     * @param succeeded true if relaunching succeeded
     */
    @Override
    protected void afterRelaunch(boolean succeeded) throws FatalApplicationException {
        super.afterRelaunch(succeeded);
        // Cancels the pending timeout so the barrier is not cancelled after the relaunch has
        // finished.
        TimerTask task = cancelRestartTaskRef.getAndSet(null);
        if (task != null) {
            task.cancel();
        }
    }


//------------------------------------------------------------------------------

    /**
     * Wait until standard input is closed.  This is synchronous.
     *
     * If this method returns, it will most normally be assumed that
     * standard input has been closed.  This method will also return
     * if reading standard input fails.
     */
    private void waitForShutdownSignal() {
        try {
            int value;
            // read returns -1 only at end of stream. Any bytes received are discarded, so only
            // closing the stream or a read error ends the wait.
            do {
                value = System.in.read();
            } while (value != -1);
            getAppLogger().debug("{} received shutdown signal", getName());
        } catch (IOException e) {
            getAppLogger().warn(getName() + " received an IOException waiting for shutdown signal");
        }
        getAppLogger().info(getName() + " shutting down");
    }

//------------------------------------------------------------------------------

    /**
     * Waits for the shutdown signal on standard input by calling
     * waitForShutdownSignal(). Once the signal is detected, the
     * shutdownChildApp method will be called.
     */
    private class ShutdownSignalWatcher implements Runnable {
        @Override
        public void run() {
            waitForShutdownSignal();
            shutdownChildApp();
        }
    }

//------------------------------------------------------------------------------

    /**
     * Tries to log VM_SHUTDOWN_HAS_BEEN_SIGNALLED before the log files are closed.
     * shutdownChildApp() is called when the VM is signaled that it's shutting down to prevent new startup.
     */
    private class VMShutdownHandler implements Runnable {
        @Override
        public void run() {
            try {
                // The logging system may already have closed in its own shutdown hook, so any
                // failure falls back to standard output.
                getAppLogger().info(VM_SHUTDOWN_HAS_BEEN_SIGNALLED);
            } catch (Throwable ignored) {
                System.out.println(VM_SHUTDOWN_HAS_BEEN_SIGNALLED + " (log file is already closed)"); // user might see this if redirected output file remains open long enough
            }
            shutdownChildApp();
        }
    }

//------------------------------------------------------------------------------

    /**
     * Requests that the child application shut down.  If the application has
     * not yet been set, this request is deferred until its initialization is
     * complete.  Only the first call to this method is effective.
     */
    private void shutdownChildApp() {
        ChildApplication instance;
        synchronized (this) {
            // Only the first caller gets the instance, because later calls see shutdown already
            // true. If no application is set yet, the flag alone makes launch abort.
            instance = !shutdown ? application : null;
            shutdown = true;
        }
        if (instance != null) {
            // Called outside the lock, since shutdown may block or force the VM to exit.
            instance.shutdown();
        }
    }

//------------------------------------------------------------------------------

}
