package com.meldavex.rx.launcher;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.jar.JarFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utility class that makes decisions in a way particular to a deployment platform.
 */
public class Platform {

    /**
     * Created on first use rather than during class initialization, so initializing PROJECT_ROOT
     * and INSTALL_ROOT below never touches log4j.
     */
    private static Logger myLogger = null;
    /**
     * Both roots are computed once, when the class is initialized. Each falls back to the working
     * directory ("user.dir") when it can't be derived from this class's location.
     */
    private static final File PROJECT_ROOT = findProjectRoot();
    private static final File INSTALL_ROOT = findInstallRoot();
    /**
     * Becomes non-null once loadAWT has run. Only its null-ness is checked; the Dimension itself
     * is never read.
     */
    private static final AtomicReference<Dimension> anyAWTObject = new AtomicReference<Dimension>(null);
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private Platform() {
    }

    private static synchronized Logger getMyLogger() {
        if (myLogger == null) {
            myLogger = LogManager.getLogger();
        }
        return myLogger;
    }

    /**
     * True only when the system property rx.development equals "true", ignoring case.
     */
    public static boolean isDevelopment() {
        return Boolean.getBoolean("rx.development");
    }
    
    /**
     * Returns the project root, found by walking up from the location of this class to the parent of the first
     * "build", "dist" or "tmp" directory.
     * 
     * @return java.io.File representing the project root directory, or a default location if accurate results could not be determined. 
     */
    public static File getProjectRoot() {
        return PROJECT_ROOT;
    }

    public static File getInstallRoot() {
        return INSTALL_ROOT;
    }

    /**
     * Get the arguments that the JVM was started with.  This method merges any argument containing ".path=" with
     * the following arguments that do not start with '-', so that property values holding spaces stay together.
     *
     * @return An array of strings, indicating the arguments passed to the JVM.
     */
    public static String[] getJvmArguments() {
        // Example: "-Dx.path=C:\Program", "Files\lib", "-Xmx1g" becomes "-Dx.path=C:\Program
        // Files\lib", "-Xmx1g".
        RuntimeMXBean mxBean = ManagementFactory.getRuntimeMXBean();
        List<String> jvmArgs = mxBean.getInputArguments();
        List<String> results = new ArrayList<String>();

        StringBuilder builder = null;
        for (String jvmArg : jvmArgs) {
            if (builder != null) {
                // Only an argument starting with '-' ends the group. An empty argument is joined
                // into it with a space.
                if (jvmArg.length() > 0 && jvmArg.charAt(0) == '-') {
                    results.add(builder.toString());
                    builder = null;
                } else {
                    builder.append(' ').append(jvmArg);
                    continue; //append and check next argument
                }
            }

            // Runs for the first argument after a group ends too, so back-to-back ".path="
            // arguments each start their own group.
            if (jvmArg.contains(".path=")) {
                builder = new StringBuilder(jvmArg);
            } else {
                results.add(jvmArg);
            }
        }

        // The last argument may still be part of an open group, so flush it here.
        if (builder != null) {
            results.add(builder.toString());
        }

        return results.toArray(new String[results.size()]);
    }

    /**
     * Parses out the major java version.
     *
     * @return a number indicating the major java version that we are running under.
     */
    public static int getJavaMajorVersion() {
        // "1.8.0_292" gives "8", "11.0.2" gives "11", and "17" has no dot, so it is parsed whole.
        String version = System.getProperty("java.version");
        if (version.startsWith("1.")) {
            version = version.substring(2, 3);
        } else {
            int dot = version.indexOf(".");
            if (dot != -1) {
                version = version.substring(0, dot);
            }
        }
        return Integer.parseInt(version);
    }

    /**
     * Determine whether this program is running on windows.
     *
     * @return true if running on windows.
     */
    public static boolean isWindows() {
        // Substring match, so names such as "Windows 10" count.
        return System.getProperty("os.name").contains("Windows");
    }
    
    /**
     * Determine whether this program is running on Linux.
     * 
     * @return true if running on Linux.
     */
    public static boolean isLinux() {
        // Exact match, unlike isWindows.
        return System.getProperty("os.name").equals("Linux");
    }

    /**
     * Determine whether this program is running on a UNIX derived platform.
     *
     * @return true if not running on windows
     */
    public static boolean isUNIX() {
        // Anything whose os.name lacks "Windows" counts as UNIX here, including macOS.
        return !isWindows();
    }

    /**
     * Prepares AWT once.  This call is idempotent.
     * <p/>
     * In development on windows the JAWT library is loaded from the running JRE; with debug logging enabled,
     * focus and window events are logged.
     */
    public static void loadAWT() {
        if (anyAWTObject.get() == null) {
            anyAWTObject.set(new Dimension(0, 0));

            // load jawt.dll from the bin directory of the running JRE
            if (isDevelopment() && isWindows()) {
                String jrePath = System.getProperty("java.home");
                // Backslashes are safe here because this branch only runs on Windows.
                char windowsSeparator = '\\';
                StringBuilder builder = new StringBuilder();
                builder.append(jrePath)
                        .append(windowsSeparator)
                        .append("bin")
                        .append(windowsSeparator)
                        .append("jawt.dll");
                try {
                    // System.load needs an absolute path, which java.home provides. A failure is
                    // logged, and AWT setup continues.
                    System.load(builder.toString());
                } catch (UnsatisfiedLinkError e) {
                    getMyLogger().error("Problem loading native library", e);
                }
            }

            // Checked only on the first call, so enabling debug logging later adds no listener.
            if (getMyLogger().isDebugEnabled()) {
                Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
                    @Override
                    public void eventDispatched(final AWTEvent event) {
                        getMyLogger().debug(event.toString());
                    }
                }, AWTEvent.FOCUS_EVENT_MASK | AWTEvent.WINDOW_EVENT_MASK | AWTEvent.WINDOW_FOCUS_EVENT_MASK);
            }
        }
    }

    /**
     * Attempts to burrow down from the current Jar to find a root location of our application distribution.
     *
     * @return a File representing the root location on disk from which the current jar file is being run.  If
     *         accurate results could not be determined, a default location will be used.
     */
    private static File findInstallRoot() {
        // Get the url of this jar file by getting this class file.
        try {
            // A simple-name lookup resolves relative to this class's package, e.g.
            // jar:file:/opt/app/lib/rx.jar!/com/meldavex/rx/launcher/Platform.class.
            URL url = Platform.class.getResource(Platform.class.getSimpleName() + ".class");
            if (url.getProtocol().equals("jar")) {
                // Cutting the jar path at the last '!' leaves file:/opt/app/lib/rx.jar.
                url = new URL(url.getPath().substring(0, url.getPath().lastIndexOf('!')));
                if (url.getProtocol().equals("file")) {
                    File f = new File(url.toURI());
                    // Only a jar sitting directly in a directory named "lib" (any case) counts;
                    // /opt/app/lib/rx.jar gives /opt/app.
                    if (f.getParentFile().getName().equalsIgnoreCase("lib")) {
                        return f.getParentFile().getParentFile();
                    }
                }
            }
        } catch (URISyntaxException ignore) {
        } catch (MalformedURLException ignore) {
        }

        return new File(System.getProperty("user.dir"));
    }

    /**
     * Attempts to burrow upwards from the package in which this code lives to locate the root of a project source
     * tree.
     *
     * @return the project root as described or a default location if results could not be accurately determined.
     */
    private static File findProjectRoot() {
        // Get the url of this jar file by getting this class file.
        try {
            URL url = Platform.class.getResource(Platform.class.getSimpleName() + ".class");
            // if the resource is from a jar, trim off the .jar reference
            if (url.getProtocol().equals("jar")) {
                url = new URL(url.getPath().substring(0, url.getPath().lastIndexOf('!')));
            } else if (url.getProtocol().equals("file")) {
                // truncate the string form of the url before the class file path
                String s = Platform.class.getName().replace('.', '/') + ".class";
                url = new URL(url.toString().substring(0, url.toString().lastIndexOf(s)));
            }

            if (url.getProtocol().equals("file") &&
                    !url.toURI().isOpaque()) {
                File f = new File(url.toURI());
                // The starting directory itself is checked too. The walk stops below the
                // filesystem root, which is never tested.
                while (f.getParentFile() != null) {
                    if (f.getName().equals("build") || f.getName().equals("dist") || f.getName().equals("tmp")) {
                        return f.getParentFile();
                    }

                    f = f.getParentFile();
                }
            }
        } catch (URISyntaxException ignore) {
        } catch (MalformedURLException ignore) {
        }

        return new File(System.getProperty("user.dir"));
    }


    /**
     * Iterates through the jars in the classpath, passing each to the handler until it returns false.
     *
     * @param handler the externally supplied JAR handler.
     * @throws IOException in case of io errors
     */
    public static void iterateClasspathJars(IClasspathJarHandler handler) throws IOException {
        // Jars are found through the context class loader, not this class's loader.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        Enumeration<URL> e = classLoader.getResources("META-INF/MANIFEST.MF");
        while (e.hasMoreElements()) {
            URL url = e.nextElement();
            // Each manifest found must come from a jar: URL for this cast to hold.
            JarFile cachedFile = ((JarURLConnection) url.openConnection()).getJarFile();
            // A false return from the handler stops the scan; the remaining jars are not visited.
            if (!handler.handleJar(cachedFile))
                break;
        }
    }
}
