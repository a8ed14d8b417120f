/*
 * Builds an application launcher whose log file, log configuration file and heap dump file are
 * named after the application and placed in directories that depend on whether it runs as a
 * service. `run` configures logging, logs the startup, registers the exception handler and then
 * hands control to the superclass. After a normal return it disposes any open windows and calls
 * the exit watchdog. Failures become process exit codes. When the `rxAppLauncher.classpath`
 * property is set, the application class loader is built from that path list, and a failed
 * relaunch writes a heap dump.
 */
package com.meldavex.rx.launcher;

import com.meldavex.rx.launcher.thirdpartypath.ThirdPartyDefaultPath;
import com.meldavex.rx.launcher.thirdpartypath.ThirdPartyPath;
import com.meldavex.rx.launcher.watchdog.ExitWatchdog;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An extension of RXLauncher that logs to a log4j file.
 *
 */
abstract class RXAppLauncher extends RXLauncher {
    /**
     * Chooses the service or non-service log and artifact directories, and is also passed to
     * LogConfig.configure and ExitWatchdog.guard.
     */
    protected final boolean service;
    protected final File logFile;
    protected final File logConfigFile;
    private final Class appLauncherClass;
    private Logger appLogger;

    RXAppLauncher(final String mainClassName, final boolean service, final String appName, final Class appLauncherClass) {
        // The heap dump file is handed to the superclass; for appName "studio" it is
        // "studio.hprof" in the artifacts directory.
        super(mainClassName, new File(LogConfig.getArtifactsDirectory(service), appName + ".hprof"));
        this.service = service;
        final File logDir = LogConfig.getLogDirectory(service);
        this.logFile = new File(logDir, appName + ".log");
        this.logConfigFile = new File(logDir, appName + ".xml");

        this.appLauncherClass = appLauncherClass;
    }

    @Override
    protected final void configureLogging() {
        try {
            // No logger exists yet if this fails, so the error goes to stderr and the process
            // exits with code 2.
            LogConfig.configure(service, logFile, logConfigFile);
        } catch (Throwable t) {
            t.printStackTrace(System.err);
            System.exit(2);
        }
    }

    /**
     * Obtained lazily so the logger is requested only after configureLogging has run.
     */
    protected final synchronized Logger getAppLogger() {
        if (appLogger == null){
            appLogger = LogManager.getLogger(appLauncherClass);
        }
        return appLogger;
    }

    @Override
    public void run(final String[] args) {
        configureLogging();

        try {
            LogConfig.logStartup(getAppLogger(), args);
            ExceptionHandler.register(heapDumpFile.getAbsolutePath()); // must be after logging is configured
            super.run(args);
            shutdown();
        } catch (FatalApplicationException e) {
            // Codes 1 and 3 log only the message, without a stack trace. Other codes log the
            // message and trace only when a message exists. Either way the exception's code
            // becomes the exit status, e.g. code 3 exits with 3.
            if ((e.getCode() == 1) ||
                    (e.getCode() == 3)) {
                getAppLogger().fatal(e.getMessage() );
            } else {
                if (e.getMessage() != null){
                    getAppLogger().fatal(e.getMessage(), e);
                }
            }
            System.exit(e.getCode());
        } catch (Throwable t){
            // If logging itself fails, both throwables are printed to stderr before exiting with
            // 2.
            try {
                getAppLogger().fatal("Application threw an uncaught exception. ", t);
            } catch (Throwable t2){
                t.printStackTrace();
                t2.printStackTrace();
            }
            System.exit(2);
        }
    }


    @Override
    protected ThirdPartyPath getApplicationThirdPartyPath() {
        return new ThirdPartyDefaultPath();
    }
    
    @Override
    protected ClassLoader getApplicationClassLoader(final ClassLoader given) throws FatalApplicationException {
        // The value is split on the platform path separator, e.g. "a.jar:b.jar" on UNIX gives two
        // entries. Without the property, the given loader is used unchanged.
        final String rxaClasspath = System.getProperty("rxAppLauncher.classpath");
        return (rxaClasspath != null) ?
                buildClassLoaderForPath(given, rxaClasspath.split(File.pathSeparator), 2) :
                given;
    }

    @Override
    protected void afterRelaunch(final boolean succeeded) throws FatalApplicationException {
        super.afterRelaunch(succeeded);
        if (!succeeded) {
            HeapDumper.dumpHeap(heapDumpFile.getAbsolutePath());
        }
    }

    protected void shutdown() {
        if (!GraphicsEnvironment.isHeadless()) {
            disposeWindows();
        }

        // Passes true for non-service launchers and false for services.
        ExitWatchdog.guard(!service);
    }
    
    private void disposeWindows() {
        // Dispose any associated windows on the UI thread
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Runs on the event dispatch thread via invokeLater and disposes only windows that
                // are still displayable.
                for (Window w : Window.getWindows()) {
                    if (w.isDisplayable()) {
                        w.dispose();
                    }
                }
            }
        });
    }
}
