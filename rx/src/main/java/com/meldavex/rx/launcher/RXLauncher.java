/*
 * Starts an application class through reflection, along one of two paths. If a classpath jar has
 * an "index" entry whose every line has three dot-separated fields, run loads the application from
 * that jar through a versioned class loader. A RelaunchOnVersionMismatch listener can record
 * another supported version in launchArgsRef. run then hands control to afterRelaunch, which by
 * default exits with a code encoding that version. Otherwise the class is loaded once through the
 * third-party and application loaders. The static restartVersion, set from a -v argument or by the
 * listener, seeds the first version and becomes the exit code.
 */
package com.meldavex.rx.launcher;

import com.meldavex.rx.launcher.thirdpartypath.ThirdPartyPath;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for the applications launcher classes
 * 
 */
abstract class RXLauncher {

    /**
     * File-name suffixes that subclasses join to a process name, e.g. "rxs" + LOG_FILE_EXTENSION
     * gives "rxs.log".
     */
    public static final String LOG_FILE_EXTENSION = ".log";
    public static final String LOG_CONFIG_FILE_EXTENSION = ".xml";
    public static final String HEAP_DUMP_FILE_EXTENSION = ".hprof";

    private final String applicationClassName;
    /**
     * Set by the listener when a relaunch is chosen and the credentials are PasswordCredentials;
     * this class does not read it.
     */
    protected PasswordCredentials retryCreds = null;
    /**
     * Heap dump target chosen by the subclass; RXServiceWrapperLauncher passes its absolute path
     * to ExceptionHandler.register.
     */
    protected final File heapDumpFile;
    /**
     * One-slot handoff: the listener stores the next LaunchArgs during a launch, and run takes and
     * clears it with getAndSet(null), so an empty slot means no relaunch was requested.
     */
    private final AtomicReference<LaunchArgs> launchArgsRef = new AtomicReference<LaunchArgs>();
    private Logger myLogger;

    /**
     * Command-line flag whose following argument names the restart version; see
     * restartVersionCheck.
     */
    protected static final String RESTART_VERSION = "-v";
    /**
     * Shared by all instances: set by restartVersionCheck and by the mismatch listener, read by
     * getDefaultVersion and getVersionReturnCode; null means no version was chosen.
     */
    protected static String restartVersion = null;

    /**
     * Pairs the jar holding a valid index entry with the version strings read from it, in file
     * order.
     */
    private static class VersionSearchResults {
        private final JarFile rxaJarFile;
        private final List<String> versions;

        private VersionSearchResults(JarFile rxaJarFile, List<String> versions) {
            this.rxaJarFile = rxaJarFile;
            this.versions = versions;
        }
    }

    /**
     * Sets the logging process ID at construction; the logger itself is created later by
     * getMyLogger.
     */
    RXLauncher(String applicationClassName, File heapDumpFile) {
        this.applicationClassName = applicationClassName;
        this.heapDumpFile = heapDumpFile;
        LogConfig.setLoggingProcessID();
    }

    /**
     * Creates the logger on first call, so it is fetched after any configureLogging a subclass
     * runs at the start of run; synchronized so concurrent first calls share one instance.
     */
    private synchronized Logger getMyLogger() {
        if (myLogger == null) {
            myLogger = LogManager.getLogger();
        }
        return myLogger;
    }
    
    protected abstract void configureLogging();

    /**
     * The jar search runs before AWT is loaded, and a FatalApplicationException from it propagates
     * to the caller.
     */
    public void run(String[] args) throws FatalApplicationException {
        VersionSearchResults results = findMultiVersionedJar();
        Platform.loadAWT();

        if (results != null) {
            getMyLogger().info("Multi-version rxadvantage.jar detected; Versions supported: " + results.versions);

            // Create a LaunchArgs object to cache the default restart version for the first launch.
            String defaultVersion = getDefaultVersion();
            // The default is kept only if the index lists it, e.g. a -v of 7.4.0 against an index
            // of 7.2.15 and 7.3.1 falls back to null.
            if (defaultVersion != null && !results.versions.contains(defaultVersion)) {
                getMyLogger().info("Ignoring default version of " + defaultVersion + " since that version is not supported");
                // The default version isn't legal
                defaultVersion = null;
            }

            LaunchArgs launchArgs = new LaunchArgs(defaultVersion, args);

            boolean succeeded;
            // Each pass launches once; after launchMultiVersion returns, any relaunch request the
            // listener stored during it is taken here.
            do {
                launchMultiVersion(results.rxaJarFile, launchArgs.version, launchArgs.args);
                launchArgs = launchArgsRef.getAndSet(null);
                if (launchArgs == null) {
                    // No further restart, or we aren't going to restart properly
                    return;
                }
                // With the base afterRelaunch, System.exit ends the process here, so a second pass
                // is reached only if a subclass's afterRelaunch returns.
                succeeded = true;
                afterRelaunch(succeeded);
            } while (succeeded);
            
            return;
        } else {
            getMyLogger().info("No multi-version rxadvantage.jar detected");
        }

        // Reached only when no classpath jar has a valid index.
        launchSingleVersion(args);
    }
    
    /**
     * Parses restartVersion as MAJOR.MINOR.BUILD and packs it into an int, e.g. "7.2.15" gives
     * 7<<24 | 2<<16 | 15 = 117571599; a null version gives 0.
     */
    protected int getVersionReturnCode() {
        // calculate the process exit code from the restart version
        int major = 0;
        int minor = 0;
        int build = 0;

        // Get the version that they restarted with,
        String restartVersion = RXLauncher.restartVersion;
        if (restartVersion == null) {
            getMyLogger().info("Restart version not set");
        } else {
            int iDot = restartVersion.indexOf('.');
            // An empty major such as ".1.2" is rejected, giving 0.
            if (iDot > 0) { // don't allow an empty MAJOR.
                // A NumberFormatException keeps the fields parsed before it, so "7.x.1" returns
                // 7<<24 and "x.1.2" returns 0.
                try {
                    // Get Major number
                    String part = restartVersion.substring(0, iDot++);
                    major = Integer.parseInt(part);

                    // Get Minor number
                    String rest = restartVersion.substring(iDot);
                    iDot = rest.indexOf('.');
                    // Minor is read only when a second dot follows it, so "7.2" keeps minor 0 and
                    // yields 117440512, while "7.2." yields 7<<24 | 2<<16.
                    if (iDot > 0) { // don't allow empty MAJOR.MINOR.
                        part = rest.substring(0, iDot++);
                        minor = Integer.parseInt(part);

                        // Get Build number
                        part = rest.substring(iDot); // the build may be missing
                        if (part.length() > 0) {
                            build = Integer.parseInt(part);
                        }
                    }
                } catch (NumberFormatException ignore) {
                    // oops. parsing error
                }
            }
        }

        // encode the version with the major number in the top 8 bits,
        // the minor number in the next 8 bits and the build in the low 16 bits.
        return major << 24 | minor << 16 | build;
    }
    
    /**
     * Has Platform pass each classpath jar to the handler and returns the VersionSearchResults it
     * stored, or null if none; the holder is an AtomicReference because the anonymous handler can
     * only capture effectively final locals.
     */
    private VersionSearchResults findMultiVersionedJar() throws FatalApplicationException {

        final AtomicReference<VersionSearchResults> resultsRef = new AtomicReference<VersionSearchResults>(null);
        try {
            Platform.iterateClasspathJars(new IClasspathJarHandler() {
                @Override
                public boolean handleJar(JarFile jarFile) throws IOException {
                    JarEntry indexEntry = jarFile.getJarEntry("index");
                    // Jars without an index entry fall through to return true.
                    if (indexEntry != null) {
                        // try-with-resources closes only the index stream; the JarFile is kept in
                        // the results for later class loading.
                        try (BufferedReader br = new BufferedReader(new InputStreamReader(jarFile.getInputStream(indexEntry)))) {
                            boolean allEntriesParsedFine = true;
                            List<String> versions = new ArrayList<String>();
                            while (true) {
                                String s = br.readLine();
                                if (s == null) {
                                    break;
                                }
                                versions.add(s);
                                // Every line must split into exactly three fields: "7.2.15"
                                // passes, while "7.2" or "7.2." (split drops trailing empty
                                // fields) fails and rejects the whole jar.
                                String[] versionFields = s.split("\\.");
                                if (versionFields.length != 3) {
                                    allEntriesParsedFine = false;
                                }
                            }

                            // An index with no lines also passes, giving an empty version list.
                            if (allEntriesParsedFine) {
                                resultsRef.set(new VersionSearchResults(jarFile, versions));
                                // false after storing a match; true for a rejected or index-less
                                // jar.
                                return false;
                            }
                            // Else continue looping through the entries
                        }
                    }
                    return true;
                }
            });
        } catch (IOException e) {
            throw new FatalApplicationException(2,
                                                "I/O error reading jar files in class path",
                                                e);
        }

        return resultsRef.get();

    }

    /**
     * Hook for subclasses; the base returns the static restartVersion, which run checks against
     * the index before use.
     */
    protected String getDefaultVersion() {
        // Allow the OS specific classes to check for a version restart
        return restartVersion;
    }

    /**
     * Loader chain: this class's loader, then optional third-party jars, then the subclass's
     * application loader; the assert lets the class come from a parent only when
     * getApplicationClassLoader returned its argument unchanged.
     */
    private void launchSingleVersion(String[] args) throws FatalApplicationException {
        try {
            ClassLoader launcherLoader = getClass().getClassLoader();

            // Allows for the ability to put third party jars earlier on the classpath
            ClassLoader thirdPartyLoader = getThirdPartyClassLoader(launcherLoader, (String) null);

            ClassLoader rxaAppLoader = getApplicationClassLoader(thirdPartyLoader);
            Class<?> applicationClass = rxaAppLoader.loadClass(applicationClassName);
            assert (rxaAppLoader == thirdPartyLoader || applicationClass.getClassLoader() == rxaAppLoader);

            // This path never reads launchArgsRef, so the launcher does not relaunch here.
            launch(applicationClass, args, new NullDomainVersionListener());
        } catch (ClassNotFoundException ex) {
            throw new FatalApplicationException(2, "Unable to find class " + applicationClassName, ex);
        }
    }

    /**
     * Builds a fresh chain for one launch: ClassLoaderCleanup.before() first, then the third-party
     * loader for requestedVersion, an RXJarClassLoader over the indexed jar set to that version,
     * and the application loader; load failures are rethrown unchecked, not as
     * FatalApplicationException.
     */
    private RestartBarrier launchMultiVersion(JarFile rxaJarFile, @Nullable String requestedVersion, String[] args) throws FatalApplicationException {
        try {
            ClassLoaderCleanup.before();

            ClassLoader launcherLoader = getClass().getClassLoader();

            // Allows for the ability to put third party jars earlier on the classpath
            ClassLoader thirdPartyLoader = getThirdPartyClassLoader(launcherLoader, requestedVersion);

            RXJarClassLoader versionedLoader = new RXJarClassLoader(rxaJarFile, thirdPartyLoader);
            versionedLoader.setVersion(requestedVersion);

            // The barrier holds both loaders and goes to the listener, which reads the current,
            // installed and supported versions from it.
            RestartBarrier restartBarrier = new RestartBarrier(thirdPartyLoader, versionedLoader);

            ClassLoader rxaAppLoader = getApplicationClassLoader(versionedLoader);
            Class<?> applicationClass = rxaAppLoader.loadClass(applicationClassName);
            assert(applicationClass.getClassLoader() == rxaAppLoader);
            
            DomainVersionListener listener = new RelaunchOnVersionMismatch(restartBarrier, args);
            launch(applicationClass, args, listener);
            return restartBarrier;
        } catch (IOException | ClassNotFoundException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns parent when the version's third-party path is empty or only separators; with ':' as
     * separator, "::" splits to an empty array.
     */
    protected final ClassLoader getThirdPartyClassLoader(ClassLoader parent, @Nullable String version) throws FatalApplicationException {
        int errorCode = 2;
        String thirdPartyPath = getApplicationThirdPartyPath().getClassPath(version);
        if (thirdPartyPath.isEmpty()) {
            return parent;
        }

        String[] jarPaths = thirdPartyPath.split(File.pathSeparator);
        if (jarPaths.length == 0) {
            return parent;
        }

        getMyLogger().info("Running with third-party classpath of: " + thirdPartyPath);

        return buildClassLoaderForPath(parent, jarPaths, errorCode);
    }

    /**
     * Each path becomes a file URL through File.toURI, which resolves relative paths against the
     * working directory; one bad entry fails the whole loader with errorCode.
     */
    protected final ClassLoader buildClassLoaderForPath(ClassLoader parent, String[] jarPaths, int errorCode) throws FatalApplicationException {
        URL[] jarURLs = new URL[jarPaths.length];
        for (int i = 0; i < jarPaths.length; i++) {
            String jarPath = jarPaths[i];
            try {
                jarURLs[i] = new File(jarPath).toURI().toURL();
            } catch (MalformedURLException ex) {
                throw new FatalApplicationException(errorCode, "Classpath contains an invalid URL: " + jarPath, ex);
            }
        }

        return new ThirdPartyClassLoader(jarURLs, parent);
    }

    protected abstract ThirdPartyPath getApplicationThirdPartyPath();

    /**
     * Hook for wrapping the loader; the base returns it as given, a case the single-version assert
     * allows.
     */
    protected ClassLoader getApplicationClassLoader(ClassLoader given) throws FatalApplicationException {
        return given;
    }

    /**
     * Calls a public static no-argument getInstance (hence the null receiver) and runs the
     * returned Application; reflection failures, including an exception thrown inside getInstance,
     * become FatalApplicationException with code 2.
     */
    protected void launch(Class<?> applicationClass, String[] args, DomainVersionListener listener) throws FatalApplicationException {
        try {
            Method getInstance = applicationClass.getMethod("getInstance");
            Application application = (Application)getInstance.invoke(null);
            application.execute(args, listener);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
            throw new FatalApplicationException(2, "Failed to invoke " + applicationClass + ".getInstance(): ", ex);
        }
    }

    /**
     * Hook for changing arguments on relaunch, given whether a version match was ever reported and
     * the credentials; the base keeps them.
     */
    protected String[] getRelaunchArgs(String[] args, boolean neverConnected, DomainCredentials credentials) {
        return args;
    }

    /**
     * Called by the listener after the relaunch request is stored; empty in the base.
     */
    protected void beforeRelaunch(RestartBarrier barrier, String version) {
    }

    protected void afterRelaunch(boolean succeeded) throws FatalApplicationException {
        // Exit with a return code encoding the restart version
        System.exit(getVersionReturnCode());
    }

    /**
     * Removes each "-v" and the argument after it, keeping the last version, e.g.
     * {"a","-v","7.2.15","b"} gives {"a","b"} and restartVersion "7.2.15"; when restartVersion
     * ends null, as with a trailing "-v", the original array is returned.
     */
    protected static String[] restartVersionCheck(String[] args) {
        // Strip every "-v <version>" pair from the arguments, remembering the last version
        List<String> list = new ArrayList<String>(Arrays.asList(args));
        int index = 0;
        while (index < list.size()) {
            String option = list.get(index);
            if (option.equals(RESTART_VERSION)) {
                list.remove(index);
                restartVersion = index < list.size() ? list.remove(index) : null;
                // The index is not advanced because the removals shifted the next argument into
                // it.
                continue;
            }
            index++;
        }
        return restartVersion != null ? list.toArray(new String[list.size()]) : args;
    }

    /**
     * Inner listener for one launch; when it chooses a relaunch it writes the enclosing launcher's
     * launchArgsRef, retryCreds and restartVersion.
     */
    public class RelaunchOnVersionMismatch implements DomainVersionListener {

        private final RestartBarrier restartBarrier;
        private final String[] args;

        /**
         * Cleared by notifyVersionMatch and passed to getRelaunchArgs.
         */
        private boolean neverConnected = true;

        public RelaunchOnVersionMismatch(RestartBarrier restartBarrier, String[] args) {
            this.args = args;
            this.restartBarrier = restartBarrier;
        }

        @Override
        public void notifyVersionMatch() {
            neverConnected = false;
        }

        /**
         * Returns whether a relaunch was requested; a null domainVersion falls back to the
         * installed version only when it differs from the current one, e.g. current 7.2.15 and
         * installed 7.3.1, which is supported, gives a relaunch with 7.3.1, while equal versions
         * leave null and return false.
         */
        @Override
		public boolean notifyVersionMismatch(DomainCredentials credentials, final @Nullable String domainVersion) {
			String version = domainVersion;
			
			if (version == null &&
				!restartBarrier.getCurrentVersion().equals(restartBarrier.getInstalledVersion())) {
				// The version we have isn't the version that's installed
				// and the domain is unavailable or unreacheable.
				// Because we know the version we have of the server isn't installed
				// then try to launch with the other, installed version
				version = restartBarrier.getInstalledVersion();
			}
			// Selected version must be supported by the current JAR
			// We may have had multiple versions installed, but only one of them is supported now  
			boolean relaunch = version != null && restartBarrier.getSupportedVersions().contains(version);
			// The pending LaunchArgs, credentials and restartVersion are all set before
			// beforeRelaunch is called.
			if (relaunch) {
                String[] relaunchArgs = getRelaunchArgs(args, neverConnected, credentials);
                launchArgsRef.set(new LaunchArgs(version, relaunchArgs));
                if (credentials instanceof PasswordCredentials) {
                    retryCreds = (PasswordCredentials)credentials;
                }
                restartVersion = version;
                beforeRelaunch(restartBarrier, version);
			}

			return relaunch;    
		}
	}
    
    /**
     * One launch request: the version for RXJarClassLoader, null if none is set, and the arguments
     * given to execute.
     */
    private static class LaunchArgs {
        @Nullable
        private final String version;
        private final String[] args;

        private LaunchArgs(@Nullable String version, String[] args) {
            this.version = version;
            this.args = args;
        }
    }
}
