/*
 * Builds the java command that starts an installed application from its ALP properties and the
 * tuning file. findInstalledProperties picks the application's entry from the reader.
 * createProcessBuilder then adds to the command, in order, the executable, platform switches,
 * property arguments, library path, classpath and main class. Classpaths in ALP files use '|'
 * between path parts and ';' between entries, and adjustedClasspath turns these into the
 * platform's separators.
 */
package com.meldavex.rx.javatuner.appstarter;

import com.meldavex.rx.javatuner.environment.ApplicationInfo;
import com.meldavex.rx.javatuner.environment.files.ALPPropertiesFile;
import com.meldavex.rx.javatuner.environment.files.ApplicationPropertiesFile;
import com.meldavex.rx.launcher.RXJarClassLoader;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.javatuner.ApplicationNotInstalledError;
import com.meldavex.rx.service.process.ProcessBuilderFactory;
import com.meldavex.rx.util.JavaVersionVerifier;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.util.path.PathPolicy;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class ApplicationProcessLauncher extends ProcessBuilderFactory {

    public static final char ALP_FILE_SEPARATOR = '|';
    public static final char ALP_PATH_SEPARATOR = ';';
    private static final String RXADVANTAGE_JAR_NAME = "rxadvantage.jar";
    private static final String JRE_HOME_KEYWORD = "~jre~";

    private final ApplicationPropertiesFile tuningProperties;
    private final ApplicationEnvironmentReader reader;

    ApplicationProcessLauncher(
            ApplicationPropertiesFile tuningProperties,
            ApplicationEnvironmentReader reader) {
        this.tuningProperties = tuningProperties;
        this.reader = reader;
    }

    /**
     * Every JVM option is added before the main class, which goes last so that the JVM runs it;
     * the working directory is the install directory.
     */
    protected final ProcessBuilder createProcessBuilder(String applicationName, ApplicationInfo applicationInfo) throws RXException {
        ALPPropertiesFile alpPropertiesFile = ALPPropertiesFile.build(applicationInfo.applicationALP);

        ProcessBuilder pb = new ProcessBuilder();
        pb.directory(PathPolicy.getInstance().getInstallDirectory());
        addJavaExecutable(pb);
        addJavaPlatformSwitches(pb);
        addPropertyArguments(pb, alpPropertiesFile.getArgs(),
                tuningProperties.getValues(applicationInfo.installedApplication));
        addLibraryPathArgument(pb);
        addClasspathArguments(pb, alpPropertiesFile.getRawProperty(
                "alp.class.path"));
        pb.command().add(alpPropertiesFile.getRawProperty("alp.main.class"));
        logProcessBuilder(pb, applicationName);
        return pb;
    }

    /**
     * Returns the first entry whose application toString equals the name exactly, or throws
     * ApplicationNotInstalledError if none does.
     */
    protected ApplicationInfo findInstalledProperties(String applicationName) throws RXException {
        for (ApplicationInfo applicationInfo : reader.getInstalledApplicationConfigurations()) {
            if (applicationInfo.installedApplication.toString().equals(applicationName)) {
                return applicationInfo;
            }
        }
        throw new RXException(new ApplicationNotInstalledError(applicationName));
    }

    private void addJavaPlatformSwitches(ProcessBuilder pb) {
        final JavaVersionVerifier verifier = new JavaVersionVerifier();
        // -server is added only for an Oracle JRE that is not using the client compiler.
        if (verifier.isOracleJRE() && !verifier.isClientCompiler()) {
            pb.command().add("-server");
        }
    }

    private void addClasspathArguments(ProcessBuilder pb, String classPath) {
        pb.command().add("-classpath");
        // When this class was loaded by RXJarClassLoader the classpath is passed whole; only
        // otherwise is the rxadvantage.jar entry split off.
        if (getClass().getClassLoader() instanceof RXJarClassLoader) {
            pb.command().add(adjustedClasspath(classPath));
        } else {
            String rxaJarPath = findRxaJarPath(classPath);
            // Remove the rxadvantage.jar from the classpath; it is passed separately
            // with the system property rxAppLauncher.classpath.
            classPath = classPath.replace(rxaJarPath, "");
            pb.command().add(adjustedClasspath(classPath));
            pb.command().add("-DrxAppLauncher.classpath=" + adjustedClasspath(rxaJarPath));
        }
    }

    @NotNull
    protected static String findRxaJarPath(String classPath) {
        int jarNameIndex = classPath.indexOf(RXADVANTAGE_JAR_NAME);
        int end = jarNameIndex + RXADVANTAGE_JAR_NAME.length();
        String result = "";
        if (end == classPath.length() || classPath.charAt(end) == ALP_PATH_SEPARATOR) {
            if (end < classPath.length()) {
                end++; // get the path separator in there too
            }
            String left = classPath.substring(0, jarNameIndex);
            // With no ';' before the name, lastIndexOf gives -1 and the entry starts at 0.
            int start = left.lastIndexOf(ALP_PATH_SEPARATOR);
            result = classPath.substring(start + 1, end);
        }
        return result;
    }

    @Override
    protected String adjustedClasspath(String classPath) {
        if (SystemProperties.Development.isTrue()) {
            classPath = classPath.replace(".|lib|rx", ".|dist|rx");
            classPath = classPath.replace(".|lib|awt", ".|dist|awt");
            if (getClass().getClassLoader() instanceof RXJarClassLoader) {
                classPath = classPath.replace("dist|rxadvantage", "tmp|rxadvantage");
            }
        }
        if (classPath.contains(JRE_HOME_KEYWORD)) {
            classPath = classPath.replace(JRE_HOME_KEYWORD, System.getProperty("java.home"));
        }
        classPath = classPath.replace(ALP_FILE_SEPARATOR, File.separatorChar);
        classPath = classPath.replace(ALP_PATH_SEPARATOR, File.pathSeparatorChar);
        return classPath;
    }

}
