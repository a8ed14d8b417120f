/*
 * Defines the start-up and shutdown frame shared by application entry points: execute sets the
 * service flag, starts shutdown, GC and deadlock monitoring, checks the Java runtime, then hands
 * control to the subclass's executeImpl. Whether executeImpl returns or throws, monitoring is
 * stopped, executors are joined and the shutdown manager exits, in that order. A deadlock event on
 * a non-AWT thread shows a modal error dialog. A static exit-watchdog reporter logs NIO executors,
 * SSH sessions and any invocation clients or servers still open.
 */
package com.meldavex.rx.xmanager;

import com.meldavex.rx.bind.model.prompt.MessagePrompt;
import com.meldavex.rx.bind.presentation.prompt.MessagePresentation;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.bind.view.prompt.ModalPromptHandler;
import com.meldavex.rx.launcher.Application;
import com.meldavex.rx.launcher.DomainVersionListener;
import com.meldavex.rx.launcher.FatalApplicationException;
import com.meldavex.rx.launcher.watchdog.ExitWatchdog;
import com.meldavex.rx.launcher.watchdog.ExitWatchdogReporter;
import com.meldavex.rx.launcher.watchdog.WeakExitWatchdogReporter;
import com.meldavex.rx.messages.general.ThreadDeadlockError;
import com.meldavex.rx.nio.executor.AbstractExecutor;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationClientRegistry;
import com.meldavex.rx.rmi2.InvocationServer;
import com.meldavex.rx.rmi2.InvocationServerRegistry;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.SshSessionManager;
import com.meldavex.rx.util.JavaVersionVerifier;
import com.meldavex.rx.util.LogUtil;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.util.monitor.DeadlockDetector;
import com.meldavex.rx.util.monitor.RXAToGCSystemAdapter;
import com.meldavex.rx.util.monitor.collector.GCBeanFactory;
import com.meldavex.rx.util.monitor.collector.GCMonitor;
import com.meldavex.rx.util.shutdown.IShutdownManager;
import com.meldavex.rx.util.shutdown.VMShutdownManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Subclasses supply only executeImpl; execute is final so the setup and teardown order cannot be
 * bypassed.
 */
public abstract class ApplicationBase implements Application {
    /**
     * Written to the service system property at the start of execute, before any other setup runs.
     */
    private final boolean service;
    protected final Logger logger;

    public ApplicationBase(boolean service, Logger logger)
    {
        this.service = service;
        this.logger = logger;
    }

    /**
     * Initializes and executes the application.
     *
     * @param args            Command line arguments.
     * @param versionListener Listener for version mismatch with server.
     *
     * @throws FatalApplicationException if the application encounters an unhandleable exception.
     */
    @Override
    public final void execute(String[] args, DomainVersionListener versionListener) throws FatalApplicationException {

        // Mark if we are running as a service.
        SystemProperties.ServiceContext.set(service);

        // Force shutdown manager to start if not already running.
        IShutdownManager shutdownManager = VMShutdownManager.INSTANCE;
        // Created before the try so the finally block can always shut it down, even if host
        // logging or version checks throw.
        DeadlockDetector deadlockDetector = new DeadlockDetector();
        // Registered with the shutdown manager, which is forced to start first by reading its
        // INSTANCE.
        GCMonitor.start(RXAToGCSystemAdapter.FACTORY, new GCBeanFactory(), VMShutdownManager.INSTANCE);

        try {
            LogUtil.logHostInfo(logger);
            JavaVersionVerifier javaVersionVerifier = new JavaVersionVerifier();
            // A failed version or compiler check propagates out of execute, but the finally block
            // still tears everything down.
            javaVersionVerifier.verifyVersion();
            javaVersionVerifier.verifyCompiler();

            // Detection repeats on a 60-second schedule; the listeners added next receive each
            // detection event.
            deadlockDetector.scheduleDeadlockDetection(60L, TimeUnit.SECONDS);
            deadlockDetector.addLoggingActionListener();
            deadlockDetector.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // A non-zero id means the AWT thread itself is deadlocked, so no dialog can be shown
                    if (e.getID() == 0) {
                        // Each event gets a fresh Swing executor set, which
                        // displayThreadDeadlockedDialog shuts down once the dialog is done.
                        displayThreadDeadlockedDialog(TaskExecutors.createForSwing());
                    }
                };
            });

            executeImpl(args, versionListener);
        }
        finally {
            // Teardown order matters: detection stops first, then all executors are joined so
            // their work finishes before the shutdown manager exits.
            deadlockDetector.shutdown();
            AbstractExecutor.joinExecutors();
            shutdownManager.exit();
        }
    }

    /**
     * Takes ownership of the executors passed in: they are shut down in the finally block, even if
     * building or showing the prompt throws.
     */
    public static void displayThreadDeadlockedDialog(TaskExecutors executors) {
        try {
            MessagePrompt prompt = new MessagePrompt(new ThreadDeadlockError());
            MessagePresentation presentation = new MessagePresentation(executors, prompt);
            // The null argument gives the modal prompt no owner window, so it does not depend on
            // any application frame.
            ModalPromptHandler promptHandler = new ModalPromptHandler(null);
            promptHandler.handle(presentation);
        } finally {
            // Shut down the component's asynchronous executors.
            executors.shutdown();
        }
    }

    /**
     * Executes the application implementation.
     *
     * @param args            Command line arguments.
     * @param versionListener Listener for version mismatch with server.
     *
     * @throws FatalApplicationException if the application encounters an unhandleable exception.
     */
    protected abstract void executeImpl(String[] args, DomainVersionListener versionListener) throws FatalApplicationException;


    /**
     * Held in a static field so a strong reference to the reporter stays alive while only a weak
     * wrapper is registered with the watchdog.
     */
    private static final ExitWatchdogReporter reporter = new ExitWatchdogReporter() {

        @Override
        public void report() {
            // Each dump logs at WARN so leftover resources show up when the exit watchdog fires.
            dumpNioExecutors();
            dumpSshSessions();
            dumpInvocationClients();
            dumpInvocationServers();
        }
    };

    private static void dumpNioExecutors() {
        NioExecutor.logStateOfExecutors(Level.WARN);
    }

    private static void dumpSshSessions() {
        SshSessionManager.logStateOfSessions(Level.WARN);
    }

    /**
     * Logs only clients that are not yet closed; closed ones in the registry are skipped.
     */
    private static void dumpInvocationClients() {
        Logger logger = LogManager.getLogger();
        for(InvocationClient client : InvocationClientRegistry.getInstance().getAll()) {
            if (!client.isClosed()) {
                logger.warn("Invocation client still open: " + client);
            }
        }
    }

    private static void dumpInvocationServers() {
        Logger logger = LogManager.getLogger();
        for(InvocationServer server : InvocationServerRegistry.getInstance().getAll()) {
            if (!server.isClosed()) {
                logger.warn("Invocation server still running: " + server);
            }
        }
    }

    static {
        // Runs after the static reporter field above has been set, since static initializers run
        // in textual order; moving this block above that field would register a null reporter.
        ExitWatchdog.register(new WeakExitWatchdogReporter(reporter));
    }
}
