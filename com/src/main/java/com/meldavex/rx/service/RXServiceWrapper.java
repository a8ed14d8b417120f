package com.meldavex.rx.service;

import com.meldavex.rx.launcher.DomainVersionListener;
import com.meldavex.rx.launcher.FatalApplicationException;
import com.meldavex.rx.launcher.LogConfig;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.state.State;
import com.meldavex.rx.service.state.StateListener;
import com.meldavex.rx.util.shutdown.VMShutdownManager;
import com.meldavex.rx.xmanager.ApplicationBase;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.Nullable;
import org.tanukisoftware.wrapper.WrapperListener;
import org.tanukisoftware.wrapper.WrapperManager;

/**
 * This class uses the Java Service Wrapper from Tanuki Software.  Instances of this class are implicitly called by
 * first executing one of the native wrapper's executables, which sets up the Java environment and invokes the JVM.
 * Control is then passed to this class, which then passes control to the underlying <code>RXService</code> class.
 */
public class RXServiceWrapper extends ApplicationBase implements WrapperListener {
    /**
     * Exit code returned from start() when startup fails, which makes the wrapper terminate the
     * VM.
     */
    private static final int SERVICE_FAILED_TO_START = 1;

    private RXService service;

    /**
     * Creates an instance of RXServiceWrapper
     * @return an instance of RXServiceWrapper
     */
    public static RXServiceWrapper getInstance() {
        return new RXServiceWrapper();
    }

    private RXServiceWrapper() {
        super(true, LogManager.getLogger());
    }

    @Override
    protected void executeImpl(String[] args, DomainVersionListener domainVersionListener) throws FatalApplicationException {
        WrapperManager.start(this, args);
    }

    /**
     * This method is called by the {@code WrapperManager} when the service is started.  It's important to realize that
     * any exceptions that occur within this method ARE NOT RETHROWN.  The system doesn't have a mechanism for dealing
     * with these exceptions.
     *
     * The VM will persist after this call, but there will be no "user" threads executing.  If this method only kicks
     * off new threads that are started, then the VM will wait until those threads are terminated to exit cleanly.
     * @param args command line arguments passed to the VM.  This object will be null if there are no arguments specified
     *             on the command line.  This is important to remember because the engineer may forget to check for null
     *             before using this object.
     * @return if this method returns a {@link Integer} value, then the VM will terminate.  The value of the returned
     * object is used as the exit code.  If this method returns {@code null}, then the VM will persist.
     */
    @Nullable
    public Integer start(String[] args) {
        // Gives startup 90 seconds (90000 ms) before the wrapper treats the start as hung; it
        // covers path lookup, service creation and start.
        WrapperManager.signalStarting((int)TimeUnit.SECONDS.toMillis(90));
        try {
            ServicePathManager paths = ServicePathManager.getInstance();
            service = RXService.create(paths);
            service.start();
            // Registered only after start() returns, so the listener sees state changes from that
            // point on.
            service.addListener(new StateListener() {
                @Override
                public void stateChanged(State state) {
                    if (state == State.SHUTDOWN) {
                        // A service that reaches SHUTDOWN on its own asks the wrapper to stop with
                        // exit code 0; stopAndReturn returns instead of blocking the listener's
                        // thread.
                        WrapperManager.stopAndReturn(0);
                    }
                }
            });
        } catch (RXException e) {
            // Exceptions from this method are not rethrown by the wrapper, so every failure must
            // be logged and turned into an exit code here.
            logger.fatal("RX service failed to start", e);
            return SERVICE_FAILED_TO_START;
        } catch (Throwable e) {
            logger.fatal("RX service failed to start", e);
            return SERVICE_FAILED_TO_START;
        }
        // Returning null keeps the VM alive while the service's own threads run.
        return null;
    }

    /**
     * When a request is received to stop the wrapper, this method will be called. It must return
     * as quickly as possible. If more time is needed to complete the shutdown of the application,
     * then a background thread should be created. That thread can then use calls to
     * WrapperManager.signalStopping to notify the Wrapper that it is making progress.
     *
     * A "return" here doesn't necessarily mean the VM shuts down.  The VM persists after this
     * method returns.  However, there are no "user" threads executing AFTER this call. Therefore,
     * this implies that the code executing from this call does the work to terminate the
     * service!
     *
     * @param exitCode The suggested exit code that will be returned to the OS when the JVM exits.
     *
     * @return The exit code to actually return to the OS. In most cases, this should just be the value of exitCode, however the user code can change the exit code here.
     */
    public int stop(int exitCode) {
        // Allows 30 seconds (30000 ms) for the rest of this method to finish.
        WrapperManager.signalStopping((int)TimeUnit.SECONDS.toMillis(30));
        // The service is shut down before VMShutdownManager.INSTANCE.exit() runs.
        service.shutdown();
        VMShutdownManager.INSTANCE.exit();

        //delete the wrapper.log file
        File wrapperLog = new File(LogConfig.getLogDirectory(true), "wrapper.log");
        if (wrapperLog.exists()) {
            // If the log cannot be deleted now, deletion is retried when the JVM exits.
            if (!wrapperLog.delete()) {
                wrapperLog.deleteOnExit();
            }
        }

        // The suggested exit code is passed through unchanged.
        return exitCode;
    }

    /**
     * Called whenever the native wrapper code traps a system control signal
     * against the Java process.  It is up to the callback to take any actions
     * necessary.  Possible values are: WrapperManager.WRAPPER_CTRL_C_EVENT,
     *   WRAPPER_CTRL_CLOSE_EVENT, WRAPPER_CTRL_LOGOFF_EVENT, or
     *   WRAPPER_CTRL_SHUTDOWN_EVENT
     *
     * @param event The system control signal.
     */
    public void controlEvent(int event) {
        // Events are acted on only when the native wrapper is not handling them itself.
        if ((!WrapperManager.isControlledByNativeWrapper())) {
            //if the control is handled by the wrapper directly then all events should be
            //ignored.  Otherwise, we need to figure out what to do or when to quit.
            switch (event) {
                case WrapperManager.WRAPPER_CTRL_C_EVENT:
                case WrapperManager.WRAPPER_CTRL_CLOSE_EVENT:
                case WrapperManager.WRAPPER_CTRL_SHUTDOWN_EVENT:
                    // Ctrl-C, window close and system shutdown all stop the wrapper with exit code
                    // 0.
                    WrapperManager.stop(0);
                    break;
                // A user logoff is only logged, so the service keeps running.
                case WrapperManager.WRAPPER_CTRL_LOGOFF_EVENT:
                    logger.debug("Received Logoff event...");
                    break;
                default:
                    logger.warn("Unknown event code: " + event);
            }
        }
    }


}
