package com.meldavex.rx.launcher;

import com.meldavex.rx.launcher.thirdpartypath.ThirdPartyEmptyPath;
import com.meldavex.rx.launcher.thirdpartypath.ThirdPartyPath;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is a class that can be used to launch any program.
 *
 */
public class GenericLauncher extends RXLauncher {

    //------------------------------------------------------------------------------
                                      
    private static final String PROPERTY_GENERIC_MAIN = "rx.launcher.main";

//------------------------------------------------------------------------------

    /**
     * Entry point for this class.  It expects the java system property
     * "rx.launcher.main" to be set to the full classname of the java program
     * to launch.
     *
     * @param args The arguments passed at start just get passed to the java program.
     *
     * @see java.lang.Class#getCanonicalName
     */
    public static void main(String[] args) {
        // The heap dump file is named "Generic.hprof".
        GenericLauncher launcher = new GenericLauncher(System.getProperty(PROPERTY_GENERIC_MAIN), "Generic");
        launcher.run(args);
    }

//------------------------------------------------------------------------------

    /**
     * Constructor for this launcher.
     *
     * @param mainClassName The full classname of the java program to be run.
     *
     * @param appName The name of the application to call the named program.  It's
     *                used to name the heap dump file.
     *
     * @see java.lang.Class#getCanonicalName()
     */
    public GenericLauncher(String mainClassName, String appName) {
        // With appName "Generic", heap dumps go to "Generic.hprof" in the artifacts directory.
        super(mainClassName, new File(LogConfig.getArtifactsDirectory(false), appName + ".hprof"));
    }

//------------------------------------------------------------------------------

    /**
     * Gets the logger for the user app, creating it on first use.
     */
    @SuppressWarnings("StringConcatenationArgumentToLogCall")
    protected final synchronized Logger getGenericLogger() {
        // Created lazily under this lock, so only one logger instance is ever stored.
        if (genericLogger == null) {
            genericLogger = LogManager.getLogger();
        }
        return genericLogger;
    }

//------------------------------------------------------------------------------

    @Override
    protected final void configureLogging() {
        try {
            // A logging setup failure ends the process with code 2 before anything is launched.
            LogConfig.configure(false, new File("generic.log"));
        } catch (Throwable t) {
            t.printStackTrace(System.err);
            System.exit(2);
        }
    }

//------------------------------------------------------------------------------

    @Override
    protected ThirdPartyPath getApplicationThirdPartyPath() {
        return new ThirdPartyEmptyPath(); //the generic launcher gives the child launch a blank path.
    }

//------------------------------------------------------------------------------

    /**
     * This is the entrypoint of the launcher.
     */
    @Override
    public void run(String[] args) {
        // Logging is configured before logStartup so the startup record goes to generic.log.
        configureLogging();
        try {
            LogConfig.logStartup(getGenericLogger(), args);

            super.run(args);

        } catch (FatalApplicationException e) {
            // Code 1 prints only the message. Other codes print a stack trace when a message
            // exists. The process exits with the exception's code, and with 2 for any other
            // Throwable.
            if (e.getCode() == 1) {
                System.err.println(e.getMessage());
            } else if (e.getMessage() != null) {
                e.printStackTrace(System.err);
            }
            System.exit(e.getCode());
        } catch (Throwable e) {
            System.err.println("Application threw an uncaught exception: ");
            e.printStackTrace(System.err);
            System.exit(2);
        }
    }

//------------------------------------------------------------------------------

    /**
     * Invoke the main method of the classname, with the same parameters from the commandline.
     *
     * @param applicationClass Class of Object with a main method.
     *
     * @param args The parameters for the class.
     *
     * @param listener Unused by this launcher.
     *
     * @throws FatalApplicationException if the Application class, or a method could not be invoked
     */
    @Override
    protected void launch(Class<?> applicationClass, String[] args, DomainVersionListener listener) throws FatalApplicationException {
        try {
            // main must be public and static, since it is looked up with getMethod and invoked
            // with a null receiver. The Object cast passes the array as one argument instead of
            // spreading it as varargs.
            final Method main = applicationClass.getMethod("main", String[].class);
            main.invoke(null, (Object) args);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new FatalApplicationException(2,
                    "Failed to invoke " + applicationClass + ".main(): ", e);
        }
    }
    /**
     * Accessed only through getGenericLogger, under the instance lock.
     */
    private Logger genericLogger;
    //------------------------------------------------------------------------------

}
