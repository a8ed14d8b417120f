/*
 * Builds the ProcessBuilder that starts a Java child process for one service process type. The
 * command is assembled in a fixed order: the JVM executable, then development and
 * configuration-derived property arguments, then tuning values for the listen port, then the
 * library path, then this JVM's classpath. The working directory is the install directory.
 * Classpath adjustment returns its input, so boot classpath arguments pass through unchanged.
 */
package com.meldavex.rx.service.process;

import com.meldavex.rx.javatuner.environment.ServiceProcess;
import com.meldavex.rx.javatuner.environment.files.RxsConfPropertiesFile;
import com.meldavex.rx.javatuner.environment.files.ServicePropertiesFile;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.util.path.PathPolicy;

/** Builds child process builders for service process types. */
public class ServiceProcessLauncher extends ProcessBuilderFactory
{
    public static final String NULL_ARG = "<null>";
    private final ServiceProcess processType;
    private final String rxsConfContent;
    private final ServicePropertiesFile serviceProperties;

    public ServiceProcessLauncher(ServiceProcess processType, String rxsConfContent, ServicePropertiesFile serviceProperties)
    {
        this.processType = processType;
        this.rxsConfContent = rxsConfContent;
        this.serviceProperties = serviceProperties;
    }

    protected final ProcessBuilder createProcessBuilder(int listenPort) throws RXException
    {
        // The listen port goes into both the generated configuration and the tuning values, so
        // children built for different ports each get their own settings.
        RxsConfPropertiesFile rxsConfProperties = RxsConfPropertiesFile.buildRxsConf(rxsConfContent, processType, listenPort);

        // Set the child process builder.
        ProcessBuilder pb = new ProcessBuilder();

        // Set the working directory.
        PathPolicy pathPolicy = PathPolicy.getInstance();
        pb.directory(pathPolicy.getInstallDirectory());

        addJavaExecutable(pb);

        // Add JVM property arguments.
        addPropertyArguments(pb, rxsConfProperties.getArgs(), serviceProperties.getValues(rxsConfProperties.getServiceProcess(), listenPort));

        // Add the library path argument
        addLibraryPathArgument(pb);

        // Add the classpath argument.
        addClasspathArgument(pb);

        return pb;
    }

    protected void addClasspathArgument(ProcessBuilder pb)
    {
        pb.command().add(CLASSPATH_SWITCH);
        // String.valueOf turns an unset class path property into the text null rather than
        // failing.
        pb.command().add(String.valueOf(System.getProperty("java.class.path")));
    }

    @Override
    protected final String adjustedClasspath(String classPath) {
        return classPath;
    }
}
