package com.meldavex.rx.service.process;

import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.util.path.PathPolicy;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each helper appends to pb.command(), so the order of calls fixes the argument order. The
 * executable must be added first.
 */
public abstract class ProcessBuilderFactory
{
    // Log4j loggers
    private static final Logger logger = LogManager.getLogger(ServiceProcessLauncher.class);

    /** The non-OS-specific classpath switch */
    protected static final String CLASSPATH_SWITCH = "-classpath";

    /** The list of command line switches to consider when the current RX process is running in development mode */
    private static final String[] DEVELOPMENT_ARGS = { "-ea" };

    /**
     * Helper method for logging debugging information about the command
     * line switches and the working directory.
     *
     * @param pb Process builder instance that is being used to launch a process.
     * @param processName User friendly name for the process.
     */
    protected static void logProcessBuilder(ProcessBuilder pb, String processName)
    {
        // Give the following code block a minor performance boost by deferring all
        // of the mundane work until we know debug logging is enabled.
        if (logger.isDebugEnabled())
        {
            logger.debug("Process builder working directory is: {}", pb.directory());

            logger.debug("Will launch {} with command line of:", processName);
            boolean first = true;
            for (String cmd : pb.command())
            {
                // The first entry, the executable, is indented two spaces and the rest four, so
                // its arguments line up beneath it.
                logger.debug((first ? "  " : "    ") + cmd);
                first = false;
            }
        }
    }

    /**
     * @param arg The command line switch to check for
     *
     * @return true if the argument is known to be associated with development
     */
    protected boolean isDevelopmentArg(String arg)
    {
        for (String devArg : DEVELOPMENT_ARGS)
        {
            // This is a prefix match, so forms such as "-ea:pkg..." count as development arguments
            // too.
            if (arg.startsWith(devArg))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds command line switch that will tell the forked process where to look for DLLs/.so files.
     * @param pb The process builder that will be launching the fork
     */
    protected void addLibraryPathArgument(ProcessBuilder pb)
    {
        // If java.library.path is unset, string concatenation yields "-Djava.library.path=null".
        pb.command().add("-Djava.library.path=" + System.getProperty("java.library.path"));
    }

    protected void addJavaExecutable(ProcessBuilder pb)
    {
        try
        {
            // The canonical path resolves relative parts and links. An IOException is rethrown
            // unchecked, so callers need not declare it.
            String jre = PathPolicy.getInstance().getJvmExecFile().getCanonicalPath();
            pb.command().add(jre);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Unable to determine canonical JVM path", e);
        }
    }

    /**
     * Propagate the RX and service specific JVM property arguments to the forked child process
     *
     * @param pb The process builder that will be launching the fork
     * @param factoryArgs command line switches from the factory
     * @param tuningArgs tuning switches
     */
    protected void addPropertyArguments(ProcessBuilder pb, String[] factoryArgs, String[] tuningArgs)
    {
        // In development mode the child gets the flag, plus only those arguments of this JVM that
        // match DEVELOPMENT_ARGS.
        if (SystemProperties.Development.isTrue())
        {
            pb.command().add("-D" + SystemProperties.Development.getKey() + "=true");
            for(String arg : Platform.getJvmArguments()) {
                if(isDevelopmentArg(arg)) {
                    pb.command().add(arg);
                }
            }
        }

        for (String arg : factoryArgs) {
            // Only the text after the first colon goes through adjustedClasspath.
            // "-Xbootclasspath/a:x.jar" keeps "-Xbootclasspath/a:" and adjusts "x.jar". Without a
            // colon the argument is added unchanged.
            if (arg.startsWith("-Xbootclasspath")) {
                int index = arg.indexOf(':');
                if(index != -1) {
                    String classpath = arg.substring(index+1);
                    pb.command().add(arg.substring(0, index+1) + adjustedClasspath(classpath));
                    continue;
                }
            }

            pb.command().add(arg);
        }

        // Tuning arguments always follow the factory arguments, in their given order. An empty
        // tuning value is no setting and adds no argument.
        for (String arg : tuningArgs) {
            if (!arg.isEmpty())
                pb.command().add(arg);
        }
    }

    /**
     * Receives the value after the first colon of a -Xbootclasspath argument and returns the value
     * to pass on.
     */
    protected abstract String adjustedClasspath(String classPath);
}
