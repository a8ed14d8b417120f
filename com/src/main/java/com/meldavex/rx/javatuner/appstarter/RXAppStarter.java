package com.meldavex.rx.javatuner.appstarter;

import com.meldavex.rx.bind.presentation.prompt.NullUserPromptManager;
import com.meldavex.rx.ipc.PeerLink;
import com.meldavex.rx.launcher.Application;
import com.meldavex.rx.launcher.DomainVersionListener;
import com.meldavex.rx.launcher.FatalApplicationException;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.util.LogUtil;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.path.PathPolicy;
import com.meldavex.rx.util.shutdown.VMShutdownManager;

import java.io.File;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Main class for launching RX applications with optional customizations to their
 * Java environment settings.
 */
public class RXAppStarter implements Application {

    private static final Logger logger = LogManager.getLogger();

    /** Number of milliseconds to wait for an update call from something on a child process */
    private static final long EXIT_POLL_INTERVAL_MS = 30 * 1000;

    /**
     * Creates a new application starter.
     *
     * @return new Application instance
     */
    public static Application getInstance() {
        return new RXAppStarter();
    }

    /**
     * Executes the application.
     *
     * @param args
     *         Command-line arguments in the RXAppStarter format
     * @param domainVersionListener
     *         Listener to track domain version numbers
     * @throws FatalApplicationException
     *         if the command-line arguments are invalid
     */
    public void execute(String[] args, DomainVersionListener domainVersionListener) throws FatalApplicationException {
        // Ensure all output and logging goes to the log
        System.setOut(new LoggingPrintStream(System.out, false));
        // Redirected first so everything printed later, including the host info, reaches the log.
        System.setErr(new LoggingPrintStream(System.err, true));

        LogUtil.logHostInfo(logger);

        // Parse arguments early so invalid ones are reported together with the
        // command-line documentation
        try {
            // The result is discarded; this only validates. The automator parses the same
            // arguments again.
            RxAppStarterArgs.create(args);
        }
        catch (RXException e) {
            StringBuilder msg = new StringBuilder()
                .append("Usage:").append(Platform.LINE_SEPARATOR)
                .append("    appstarterexe <application name> [<URL to tuning.properties>]").append(Platform.LINE_SEPARATOR)
                .append(Platform.LINE_SEPARATOR)
                .append(e.getMessage())
                ;
            JOptionPane.showMessageDialog(null, msg.toString(), "AppStarter", JOptionPane.ERROR_MESSAGE);
            // Exit code 1 after the usage dialog has been shown.
            throw new FatalApplicationException(1, e.getMessage(), e);
        }

        RxAppStarterModel model = new RxAppStarterModel();
        RxAppStarterAutomator automator =
                new RxAppStarterAutomator(new NullUserPromptManager(), model);
        final PeerLink link = new PeerLink(
                new File(PathPolicy.getInstance().getDefaultDatabaseDirectory(),
                        "app_starter_lock"), automator);
        // True means another instance holds the lock and takes these arguments, so this process
        // exits without launching anything.
        if (link.activatePeer(args)) {
            // We found another instance of RXAppStarter, and it will handle the request
            // for args.
            return;
        }
        try {
            // The link is also released on VM shutdown; together with the finally block, shutdown
            // may run twice.
            VMShutdownManager.INSTANCE.addShutdownListener(new Runnable() {
                @Override
                public void run() {
                    link.shutdown();
                }
            });
            automator.handleExternalCommandLine(args);
            // Waits for a notify or 30 s (30 * 1000 ms), releases stopped processes, and keeps
            // running while any child process or error dialog remains. The do-while waits at least
            // once before the first check.
            do{
                synchronized(model) {
                    try {
                        model.wait(EXIT_POLL_INTERVAL_MS);
                    }
                    catch (InterruptedException e) {
                        // that's OK - just poll again
                    }
                }
                model.releaseStoppedProcesses();
            } while(model.hasChildProcesses() || model.hasErrorDialogs());
        } finally {
            link.shutdown();
        }
    }
}
