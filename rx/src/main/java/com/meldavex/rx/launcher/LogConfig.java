package com.meldavex.rx.launcher;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.lang.management.ManagementFactory;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Configurator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where are the logs placed?
 * <p/>
 * Development:
 * Service: runtime_dir/service/logs
 * Client: runtime_dir/desktop/logs
 * <p/>
 * Production:
 * Service on Windows: %ALLUSERSPROFILE%/.meldavex/rx/logs if it exists, otherwise %ALLUSERSPROFILE%/.norberen/rx/logs
 * Service elsewhere: install_root/logs
 * Client: user_data_root/logs
 */
public class LogConfig {

	public static final String INSTALL_PROPERTIES_FILENAME = "install.properties";
	private static final String RX_LOG_SUB_DIR_NAME = "logs";

	private static final String PERSONAL_FOLDER_TOKEN = "%personalfolder%";
	private static final String LOCAL_APP_DATA_TOKEN = "%localappdata%";
	private static final String USER_PROFILE_TOKEN = "%UserProfile%";
	private static final String HOME_TOKEN = "$HOME";
	private static final String USER_TOKEN = "$USER";

	private static final String USER_DATA_DIR_PROPERTY = "UserDataDir";
	protected static final String ARTIFACTS_DIR_PROPERTY = "ArtifactsDir";

	@NotNull public static final String JAVA_USER_HOME = System.getProperty("user.home");
	@NotNull public static final String JAVA_USER_NAME = System.getProperty("user.name");

	private static final String LOG4J_CONFIGURATION_FILE = "log4j.configurationFile";
	private static final AtomicBoolean configured = new AtomicBoolean();
	/**
	 * Computed once when the class loads, so later changes to system properties or to
	 * install.properties do not affect it. It is null whenever rx.service.context parses as true,
	 * case-insensitively.
	 */
	private static final File userDataRoot = getUserDataRootHelper();

	/**
	 * Development and production resolve differently. In production a service on Windows prefers
	 * .meldavex only when ALLUSERSPROFILE/.meldavex/rx already exists. A production client
	 * depends on getUserDataRoot, which is null in a service context.
	 */
	public static File getLogDirectory(boolean service) {
		if (Platform.isDevelopment()) {
			File runtimeDir = getRuntimeDir();
			if (service) {
				return new File(new File(runtimeDir, "service"), RX_LOG_SUB_DIR_NAME);
			} else {
				return new File(new File(runtimeDir, "desktop"), RX_LOG_SUB_DIR_NAME);
			}
		} else {
			if (service) {
				if (Platform.isWindows()) {
					File allUsersDir = new File(System.getenv("ALLUSERSPROFILE"));
					//.norberen or .meldavex
					if (new File(new File(allUsersDir, ".meldavex"), "rx").exists())
						return new File(allUsersDir, ".meldavex" + File.separator + "rx" + File.separator + "logs");
					else
						return new File(allUsersDir, ".norberen" + File.separator + "rx" + File.separator + "logs");
				} else {
					File installDir = Platform.getInstallRoot();
					return new File(installDir, RX_LOG_SUB_DIR_NAME);
				}
			} else {
				return new File(getUserDataRoot(), RX_LOG_SUB_DIR_NAME);
			}
		}
	}

	public static File getUserDataRoot() {
		return userDataRoot;
	}

	/**
	 * Precedence: service context gives null, then the rx.rxmgr.db.home property, then UserDataDir
	 * from install.properties, then the legacy home location in production, then runtime/desktop
	 * in development.
	 */
	private static File getUserDataRootHelper() {
		if (Boolean.parseBoolean(System.getProperty("rx.service.context"))) {
			// We are running in a service context, do not try to load the UserDataRoot.
			return null;
		}
		String userDirPath = getJVMPropertyUserDataDir(); // JVM property takes priority over install.properties
		if (userDirPath != null) {
			return new File(userDirPath);
		}
		userDirPath = getInstallerUserDataDir(Platform.getInstallRoot());
		if (userDirPath != null) {
			return new File(userDirPath);
		}

		// If production, return the default location under the user's home
		if (!Platform.isDevelopment()) {
			return getLegacyUserDataRoot();
		}

		return new File(getRuntimeDir(), "desktop");
	}

	private static File getRuntimeDir() {
		String runtimeDirProperty = System.getProperty("rx.development.runtime.dir");
		if (runtimeDirProperty != null) {
			return new File(runtimeDirProperty);
		}
		return new File(Platform.getProjectRoot(), "runtime");
	}

	/**
	 * On Windows the home is taken as the parent of the Desktop known folder rather than
	 * user.home.
	 */
	private static File getLegacyUserDataRoot() {
		if (Platform.isWindows()) {
			String userHome = getWindowsJava7UserHomeDirectory();
			return new File(new File(userHome, ".meldavex"), "rx");
		} else {	// MAC & Linux: Java's user.home property
			return new File(new File(JAVA_USER_HOME, ".meldavex"), "rx");
		}
	}

	@Nullable
	private static String getJVMPropertyUserDataDir() {
		String userDirPath = System.getProperty("rx.rxmgr.db.home"); // java -Drx.rxmgr.db.home="<path>"
		if (userDirPath != null) {
			userDirPath = FileUtils.stripEnclosingQuotes(userDirPath);
		}
		return userDirPath;
	}


	/**
	 * Returns the install.properties file UserDataDir property value (with token substitution, if any), or null if not found (or error).
	 * @param installFolder the installation folder
	 * @return the install.properties file UserDataDir property value (with token substitution, if any), or null if not found (or error).
	 */
	@Nullable
	public static String getInstallerUserDataDir(File installFolder) {
		// Null when install.properties is missing, has no UserDataDir, or cannot be read. On
		// Windows only the first matching branch substitutes, so a value holding both
		// %personalfolder% and %localappdata% has only the former replaced. Elsewhere both $HOME
		// and $USER are replaced, every occurrence.
		String result = null;
		try {
			File installPropertiesFile = new File(installFolder, INSTALL_PROPERTIES_FILENAME);
			if (installPropertiesFile.exists()) {
				Properties properties = loadInstallProperties(installPropertiesFile);
				result = properties.getProperty(USER_DATA_DIR_PROPERTY);
				if (result != null) {
					result = FileUtils.stripEnclosingQuotes(result);

					if (Platform.isWindows()) {
						if (result.contains(PERSONAL_FOLDER_TOKEN)) {
							result = result.replace(PERSONAL_FOLDER_TOKEN, RXWinLauncher.getKnownFolderPath(RXWinLauncher.WindowsKnownFolderIDs.getDocuments()));
						} else if (result.contains(LOCAL_APP_DATA_TOKEN)) {
							result = result.replace(LOCAL_APP_DATA_TOKEN, RXWinLauncher.getKnownFolderPath(RXWinLauncher.WindowsKnownFolderIDs.getLocalAppData()));
						} else if (result.equals("%UserProfile%/.meldavex/rx")) {
							result = result.replace(USER_PROFILE_TOKEN, getWindowsJava7UserHomeDirectory());
						} else { // Otherwise replace a leading %USERPROFILE% variable, if present.
							result = replaceFirstOccurrenceOfEnvironmentVariable(result, "USERPROFILE", JAVA_USER_HOME);
						}
					} else { // For Linux/MAC
						if (result.contains(HOME_TOKEN)) {
							result = result.replace(HOME_TOKEN, JAVA_USER_HOME);
						}
						if (result.contains(USER_TOKEN)) {
							result = result.replace(USER_TOKEN, JAVA_USER_NAME);
						}
					}
				}
			}
		} catch (IOException e) {
			// continue
		}
		return result;
	}


	/**
	 * If the first %name% in str names upperCaseEnvVarName (case-insensitively), replaces it with replaceWith.
	 */
	private static String replaceFirstOccurrenceOfEnvironmentVariable(String str, String upperCaseEnvVarName, String replaceWith) {
		// Only the first %name% is examined. With replaceWith "/home/a", "%userprofile%/rx"
		// becomes "/home/a/rx", but "%TEMP%/%USERPROFILE%" is returned unchanged. String.replace
		// swaps every occurrence of the matched spelling, not only the first.
		int envVarStartIndex = str.indexOf("%");
		if (envVarStartIndex >= 0) {
			int envVarEndIndex = str.indexOf("%", envVarStartIndex + 1);
			if (envVarEndIndex > envVarStartIndex) {
				if ((str.substring(envVarStartIndex + 1, envVarEndIndex)).toUpperCase(Locale.ROOT).equals(upperCaseEnvVarName)) {
					String target = str.substring(envVarStartIndex, envVarEndIndex + 1);  // The %var% included first and last chars
					return str.replace(target, replaceWith);
				}
			}
		}

		return str;
	}

	/**
	 * Returns the parent of the user's Desktop folder, or the Desktop folder itself if it has no usable parent.
	 */
	private static String getWindowsJava7UserHomeDirectory() {
		// Example: "C:\Users\a\Desktop" gives "C:\Users\a". With no backslash (-1), or one at
		// index 0 or 1, the Desktop path is returned as is.
		String desktop = RXWinLauncher.getKnownFolderPath(RXWinLauncher.WindowsKnownFolderIDs.getDesktop());
		int lastSepIndex = desktop.lastIndexOf('\\');
		if (lastSepIndex > 1) {
			return desktop.substring(0, lastSepIndex);
		} else {
			return desktop;
		}
	}

	private static Properties loadInstallProperties(File installPropertiesFile) throws IOException {
		String fileContents;
		if (Platform.isWindows()) {
			// Backslashes in Windows paths would be read as escapes by Properties.load, so turn them into forward slashes.
			Charset installerCharset = getInstallerCharset(installPropertiesFile);
			fileContents = FileUtils.readTextFile(installPropertiesFile.getCanonicalPath(), installerCharset);
			fileContents = fileContents.replace("\\", "/");
		} else {
			fileContents = FileUtils.readTextFile(installPropertiesFile.getCanonicalPath());
		}

		Properties properties = new Properties();
		properties.load(new StringReader(fileContents));
		return properties;
	}

	/**
	 * Reads the charset named by the "Charset" property of the install properties file.
	 */
	@NotNull
	private static Charset getInstallerCharset(@NotNull File installPropertiesFile) throws IOException {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(installPropertiesFile);
			Properties properties = new Properties();
			properties.load(fis);

			String charsetName = properties.getProperty("Charset");
			if (charsetName == null)
				throw new IOException("Charset is not defined in " + installPropertiesFile);
			try {
				return Charset.forName(charsetName);
			} catch (IllegalArgumentException e) {
				throw new IOException("Unsupported Charset " + charsetName + " in " + installPropertiesFile, e);
			}
		} finally {
			FileUtils.close(fis);
		}
	}

	/**
	 * Sets up the default configuration for log4j. If the log4j.configurationFile system property is set, then that value is
	 * used when initializing the logging subsystem. Otherwise, the first existing file among the given config files, a log4j2.xml
	 * file in the log directory and a log4j2.xml file in the current working directory is used. Otherwise, a default console
	 * logger or file logger will be initialized.
	 *
	 * @param service - indicates whether we are running this under the context of the service or desktop.
	 * @param logFile - the file to write the logs into if the default configuration is used.
	 *                If a log file is specified as an absolute path, it will be used as is; otherwise it will be relative
	 *                to the log directory.
	 * @param optionalLogFilesForInitialize - candidate log config files; relative paths are resolved against the log directory.
	 */
	public static void configure(boolean service, File logFile, File... optionalLogFilesForInitialize) {
		// getAndSet lets exactly one call configure logging per JVM. Later calls return at once,
		// whatever their arguments, and a concurrent second caller may return before the first has
		// finished.
		if (configured.getAndSet(true))
			return;

		final String configFileUsed;
		final String configFileSpecified = System.getProperty(LOG4J_CONFIGURATION_FILE);
		if (configFileSpecified != null) {
			// The configuration file is specified as a system property. We want to use that.
			File configFile = new File(configFileSpecified);
			// A relative property value is resolved against the working directory.
			if (!configFile.isAbsolute())
				configFile = new File(System.getProperty("user.dir") + File.separator + configFileSpecified);

			// Pass the property on as an absolute URI.
			System.setProperty(LOG4J_CONFIGURATION_FILE, configFile.toURI().toString());
			LoggerContext context = (LoggerContext) LogManager.getContext(true);

			// Reports the location log4j actually loaded, not the value that was specified.
			configFileUsed = context.getConfiguration().getConfigurationSource().getLocation();
		} else {
			// If the configuration wasnt specified via system property, try to find a file.
			final File logDir = getLogDirectory(service);
			final File logConfigFile = getLogConfigFile(logDir, optionalLogFilesForInitialize);
			if (logConfigFile != null) {
				// A log config file was found.
				configFileUsed = logConfigFile.getAbsolutePath();
				Configurator.initialize("Default", configFileUsed);
			} else {
				// A log config file wasnt found. Use the default.
				configFileUsed = null;
				configureDefaultAppender(getAbsolutePath(logDir, logFile));
			}
		}

		if (configFileUsed != null) {
			final Logger logger = LogManager.getLogger();
			logger.info("Using the log settings from " + configFileUsed);
		}
	}

	/**
	 * Attempts to locate a log config file to be used to initialize the log4j logging system
	 *
	 * @return the file that should be used to initialize the system, or null if one wasnt found.
	 */
	@Nullable
	private static File getLogConfigFile(File logDir, File... optionalLogFilesForInitialize) {
		final File workingDir = new File(System.getProperty("user.dir"));

		// Candidates in order: the given files, logDir/log4j2.xml, then working-dir/log4j2.xml.
		// The first that exists wins. With no varargs only the two fixed candidates remain.
		File[] logFiles = new File[optionalLogFilesForInitialize.length + 2];
		for (int i = 0; i < optionalLogFilesForInitialize.length; i++) {
			logFiles[i] = getAbsolutePath(logDir, optionalLogFilesForInitialize[i]);
		}

		logFiles[logFiles.length - 2] = new File(logDir, "log4j2.xml");
		logFiles[logFiles.length - 1] = new File(workingDir, "log4j2.xml");
		for (File logFile : logFiles) {
			if (logFile.exists()) {
				return logFile;
			}
		}

		return null;
	}

	/**
	 * Absolute files are returned untouched. Relative ones go under logDir and are canonicalized,
	 * falling back to the plain absolute path if canonicalization throws.
	 */
	private static File getAbsolutePath(File logDir, File file) {
		if (!file.isAbsolute()) {
			file = new File(logDir, file.toString());
			try {
				file = file.getCanonicalFile();
			} catch (IOException ignore) {
				file = file.getAbsoluteFile();
			}
		}

		return file;
	}

	private static void configureDefaultAppender(File logFile) {
		File logDir = logFile.getParentFile();

		final String configString;
		// && binds tighter than ||: console only when the directory is missing and cannot be
		// created, or is not a directory, or is not writable.
		if (!logDir.exists() && !logDir.mkdirs() || !logDir.isDirectory() || !logDir.canWrite()) {
			//logging to file isnt available. fallback to logging to the console
			configString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
					"<Configuration status=\"error\">" +
					"    <Appenders>" +
					"        <Console name=\"CONSOLE-ALL\">" +
					"            <PatternLayout pattern=\"%d %5p [${sys:process.id} %16.16thread] %-120m  - %c%n\"/>" +
					"        </Console>" +
					"    </Appenders>" +
					"    <Loggers>" +
					"        <Root level=\"INFO\">" +
					"            <AppenderRef ref=\"CONSOLE-ALL\"/>" +
					"        </Root>" +
					"    </Loggers>" +
					"</Configuration>";

			createAndStartConfiguration(configString);
			final Logger logger = LogManager.getLogger();
			logger.error("Unable to create log file in directory: " + logDir);
			logger.info("Logging to the console");

		} else {
			//logging to file is available. use default rolling file appender.
			String filePath = logFile.getAbsolutePath();
			String filePatternPath = logFile.getParentFile().getAbsolutePath();
			if (File.separatorChar == '\\') {
				filePath = filePath.replace('\\', '/');
				filePatternPath = filePatternPath.replace('\\', '/');
			}
			String logName = logFile.getName();
			// Example: "rx.log" yields rolled files "rx-MM-dd-yyyy-N.log". Files roll at 2MB and
			// keep up to 10 indexes per date.
			if (logName.endsWith(".log"))
				logName = logName.substring(0, logName.length() - 4);
			configString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> " +
					"<Configuration status=\"error\">" +
					"    <Appenders>" +
					"        <Console name=\"CONSOLE-ALL\">" +
					"            <PatternLayout pattern=\"%d %5p [${sys:process.id} %16.16thread] %-120m  - %c%n\"/>" +
					"        </Console>" +
					"        <RollingFile name=\"FILE\"" +
					"                     fileName=\"" + filePath + "\"" +
					"                     filePattern=\"" + filePatternPath + "/" + logName + "-%d{MM-dd-yyyy}-%i.log\">" +
					"            <PatternLayout pattern=\"%d %5p [${sys:process.id} %16.16thread] %-120m  - %c%n\"/>" +
					"            <Policies>" +
					"                <SizeBasedTriggeringPolicy size=\"2MB\"/>" +
					"            </Policies>" +
					"            <DefaultRolloverStrategy max=\"10\"/>" +
					"        </RollingFile>" +
					"    </Appenders>" +
					"    <Loggers>" +
					"        <Root level=\"INFO\">" +
					"            <AppenderRef ref=\"FILE\"/>" +
					"        </Root>" +
					"    </Loggers>" +
					"</Configuration>";

			createAndStartConfiguration(configString);
			final Logger logger = LogManager.getLogger();
			logger.info("Logging to the file " + logFile);
		}
	}

	private static void createAndStartConfiguration(final String configString) {
		//Use UTF-8 encoding.
		final Charset utf8Charset = StandardCharsets.UTF_8;

		// start up the logging with the generated configuration.
		System.clearProperty(LOG4J_CONFIGURATION_FILE);
		try {
			// A failure to read the generated bytes surfaces as an unchecked RuntimeException.
			Configurator.initialize(null, new ConfigurationSource(new ByteArrayInputStream(configString.getBytes(utf8Charset))));
		} catch (IOException e) {
			throw new RuntimeException("error reading configuration", e);
		}
	}

	public static void logStartup(Logger logger, String[] args) {
		// Without configure(), log4j found its settings on its own, so the property and working
		// directory are logged to show where they came from.
		if (!configured.get()) {
			logger.info("Using log settings from 'log4j.configurationFile' = '" +
							System.getProperty("log4j.configurationFile") + "'");
			logger.info("Current working directory = " +
							System.getProperty("user.dir"));
		}

		logArguments(logger, Level.INFO, "JVM arguments:", Platform.getJvmArguments());
		logArguments(logger, Level.INFO, "Program arguments:", args);

		final Properties properties = System.getProperties();
		logArguments(logger, Level.INFO, "\"java -version\":",
						new String[]{
										"java version \"" + properties.getProperty("java.version") + '"',
										properties.getProperty("java.runtime.name") + " (build " + properties.getProperty("java.runtime.version") + ')',
										properties.getProperty("java.vm.name") + " (build " + properties.getProperty("java.vm.version") + ", " + properties.getProperty("java.vm.info") + ')',
						}
		);

		// the environment is only logged when debug logging is enabled
		if (logger.isDebugEnabled()) {
			ArrayList<String> env = new ArrayList<String>();
			for (Map.Entry<String, String> entry : System.getenv().entrySet()) {
				final String value = entry.getKey() + '=' + entry.getValue();
				env.add(value);
			}
			Collections.sort(env);
			logArguments(logger, Level.DEBUG, "Environment variables:",
					env.toArray(new String[env.size()]));
		}

		// System properties are listed sorted by name, and only at debug level.
		if (logger.isDebugEnabled()) {
			Set<String> jvmProps = properties.stringPropertyNames();
			String[] props = new String[jvmProps.size()];
			int i = 0;
			for (String propName : jvmProps) {
				props[i] = propName + '=' + properties.getProperty(propName);
				i++;
			}
			Arrays.sort(props);
			logArguments(logger, Level.DEBUG, "System properties:", props);
		}

		if (!Platform.isWindows()) {
			final String display = System.getenv("DISPLAY");
			logger.info("DISPLAY environment variable is: " + (display != null ? display : "<not set>"));
		}
	}

	private static void logArguments(Logger logger, Level level, String title, String[] args) {
		logger.log(level, title);
		if (args.length == 0) {
			logger.log(level, "  (none)");
		} else {
			boolean redact = false;
			// When CommandLineSwitch.get maps an argument to PASSWORD, the switch itself is logged
			// and the argument after it is masked. A PASSWORD switch in last position masks
			// nothing.
			for (String arg : args) {
				if (redact) {
					logArg(logger, level, "************");
					redact = false;
				} else {
					logArg(logger, level, arg);
					CommandLineSwitch cls = CommandLineSwitch.get(arg);
					redact = cls == CommandLineSwitch.PASSWORD;
				}
			}
		}
	}

	private static void logArg(Logger logger, Level level, String arg) {
		logger.log(level, "  " + arg);
	}

	private LogConfig() {
	}

	public static void setLoggingProcessID() {
		try {
			String processID;
			// The runtime name is conventionally "pid@host". Example: "12345@host" gives "12345".
			// A non-numeric prefix makes parseLong throw, and then process.id is left unset.
			String jvmName = ManagementFactory.getRuntimeMXBean().getName();
			int index = jvmName.indexOf('@');
			if (index < 1) {
				// part before '@' empty (index = 0) / '@' not found (index = -1)
				processID = "pid";
			} else {
				processID = Long.toString(Long.parseLong(jvmName.substring(0, index)));
			}

			// Left-padded to five characters, so "42" becomes "   42" and "pid" becomes "  pid".
			// Longer IDs are kept whole.
			while (processID.length() < 5) {
				processID = ' ' + processID;
			}

			System.getProperties().put("process.id", processID);
		} catch (Throwable t) {
			t.printStackTrace(System.err);
		}
	}

	public static File getArtifactsDirectory(boolean service) {
		return getArtifactsDirectory(service, null);
	}

	/**
	 * A missing ArtifactsDir falls back with a message and an empty one falls back silently. A
	 * relative path is resolved against the parent of the log directory, and a missing directory
	 * is created. Any IOException, including an unreadable or absent install.properties, falls
	 * back to the log directory.
	 */
	protected static File getArtifactsDirectory(boolean service, File installPropertiesFile) {
		File retDir;
		try {
			if (installPropertiesFile == null)
				installPropertiesFile = new File(Platform.getInstallRoot(), INSTALL_PROPERTIES_FILENAME);
			Properties properties = loadInstallProperties(installPropertiesFile);
			String artifactsDir = properties.getProperty(ARTIFACTS_DIR_PROPERTY);
			if (artifactsDir == null) {
				retDir = getFallbackArtifactsDirectory(service, ARTIFACTS_DIR_PROPERTY + " is not defined in " + INSTALL_PROPERTIES_FILENAME + " file.");
			} else if (artifactsDir.length() == 0) {
				retDir = getFallbackArtifactsDirectory(service, null);
			} else {
				retDir = new File(artifactsDir);
				if (!retDir.isAbsolute())
					retDir = new File(getLogDirectory(service).getParentFile(), artifactsDir);
				if (!retDir.exists()) {
					if (!retDir.mkdirs()) {
						retDir = getFallbackArtifactsDirectory(service, "Failed to create the specified artifacts directory: " + retDir + '.');
					} else {
						testArtifactsDirIsWritable(retDir);
					}
				} else if (!retDir.isDirectory()) {
					retDir = getFallbackArtifactsDirectory(service, "The " + ARTIFACTS_DIR_PROPERTY + " defined in " + INSTALL_PROPERTIES_FILENAME + " file is not a directory.");
				} else
					testArtifactsDirIsWritable(retDir);
			}
		} catch (IOException e) {
			retDir = getFallbackArtifactsDirectory(service, e.getMessage());
		}
		return retDir;
	}

	private static void testArtifactsDirIsWritable(File retDir) throws IOException {
		// createNewFile throws when the directory refuses the file, which sends the caller to the
		// fallback. An existing file of this name makes it return false and is left in place.
		File testFile = new File(retDir, "canWeCreateThisFile.yes");
		if (testFile.createNewFile())
			testFile.delete();
	}

	/**
	 * Messages go to System.err, not through log4j, and the log directory is returned.
	 */
	private static File getFallbackArtifactsDirectory(boolean service, @Nullable String logMsg) {
		if (logMsg != null) {
			System.err.println(logMsg + "; using the log directory instead.");
		}
		return getLogDirectory(service);
	}

}
