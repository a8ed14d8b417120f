/*
 * Launches the service wrapper class. run configures rxs logging first, then logs startup,
 * registers the exception handler with the heap dump path and calls the base run. Any Throwable is
 * logged as fatal and not rethrown. Third-party jars come from ThirdPartyDefaultPath.
 */
package com.meldavex.rx.launcher;

import com.meldavex.rx.launcher.thirdpartypath.ThirdPartyDefaultPath;
import com.meldavex.rx.launcher.thirdpartypath.ThirdPartyPath;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RXServiceWrapperLauncher extends RXLauncher {
    private static final String SERVICE_PROCESS_NAME = "rxs";
    private Logger swLogger;

    public static void main(String[] args) {
        new RXServiceWrapperLauncher().run(args);
    }

    public RXServiceWrapperLauncher() {
        // The heap dump file is rxs.hprof inside the artifacts directory that LogConfig returns.
        super("com.meldavex.rx.service.RXServiceWrapper", new File(LogConfig.getArtifactsDirectory(true), SERVICE_PROCESS_NAME + HEAP_DUMP_FILE_EXTENSION));
    }

    private synchronized Logger getSwLogger() {
        if (swLogger == null) {
            swLogger = LogManager.getLogger();
        }
        return swLogger;
    }

    @Override
    protected final void configureLogging() {
        LogConfig.configure(true,
                        new File(SERVICE_PROCESS_NAME + LOG_FILE_EXTENSION),
                        new File(SERVICE_PROCESS_NAME + LOG_CONFIG_FILE_EXTENSION));        
    }  

    @Override
    public void run(String[] args) {
        // If logging setup fails nothing can be logged, so the error goes to stderr and run
        // returns without launching.
        try {
            configureLogging();
        } catch (Throwable t) {
            t.printStackTrace(System.err); //since logging has failed.
            return;
        }
        // The handler is registered before super.run, so it covers the whole launch.
        try {
            LogConfig.logStartup(getSwLogger(), args);
            ExceptionHandler.register(heapDumpFile.getAbsolutePath());
            super.run(args);
        } catch (Throwable t) {
            getSwLogger().fatal("Non-recoverable error: ", t);
        }
    }

    @Override
    protected ThirdPartyPath getApplicationThirdPartyPath() {
        return new ThirdPartyDefaultPath();
    }
}
