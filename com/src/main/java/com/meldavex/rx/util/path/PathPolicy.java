package com.meldavex.rx.util.path;

import com.meldavex.rx.launcher.LogConfig;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.SystemProperties;

import java.io.File;
import java.net.URI;
import java.util.Locale;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Based on the runtime context of the Service or Desktop, provides relevant paths needed by the program
 * during runtime.
 * <p/>
 * ProductRoot: The folder where the product's installed files are stored, used for various file look-ups.
 * <p>
 * DataRoot: The folder where the product's data is stored.
 */
public abstract class PathPolicy
{
	protected static final String URI_SEPARATOR = "/";
	protected static final String RX_BIN_SUB_DIR_NAME = "bin";
	protected static final String RX_FONTS_SUB_DIR_NAME = "fonts";
	protected static final String RX_DB_SUB_DIR_NAME = "db";
	protected static final String RX_CACHE_SUB_DIR_NAME = "cache";
	protected static final String RX_CONF_SUB_DIR_NAME = "conf";
	protected static final String RX_IDENTITY_SUB_DIR_NAME = "identity";
	protected static final String RX_MIGRATION_SUB_DIR_NAME = "migration";

	protected static final String RX_LICENSE_SUB_DIR_NAME = "data";

	protected static final String RX_USER_KEY_SOURCES_FILENAME = "user-key-sources.xml";
	protected static final String RX_PERSISTED_DATA_FILENAME = "flatfiledb-data.xml";

	protected static final String CONF_DESKTOP_ERROR = "Service configuration files should not be referenced in the" +
													   " Desktop context";

	// LazyLoad
	private static class PathPolicyHolder
	{
		/**
		 * Chosen once, when getInstance first runs; JVM class initialization makes that
		 * thread-safe, and later property changes are not seen.
		 */
		private static PathPolicy me;

		static
		{
			// Service context is checked first, so a development Service still gets the Service
			// policy, in its development form.
			if (isServiceContext())
			{
				me = PathPolicy.getServicePathPolicy();
			}
			else if (isDevEnvironment())
			{
				me = new DevDesktopPathPolicy();
			}
			else
			{
				me = new DesktopPathPolicy();
			}
		}


	}

	public static PathPolicy getInstance()
	{
		return PathPolicyHolder.me;
	}

	/**
	 * Returns the Service's path policy, using the development policy in the development environment.
	 */
	@SuppressWarnings("unused")
	public static PathPolicy getServicePathPolicy()
	{
		if (isDevEnvironment())
		{
			return new DevServicePathPolicy();
		}
		return getProductionServicePathPolicy();
	}

	/**
	 * Retrieves the Service's Path Policy implementation specific to a customer install.
	 */
	public static PathPolicy getProductionServicePathPolicy()
	{
		final PathPolicy result;
		// Every platform other than Windows gets the Unix layout.
		if (Platform.isWindows())
		{
			result = new WindowsServicePathPolicy();
		}
		else
		{
			result = new UnixServicePathPolicy();
		}
		return result;
	}

	protected abstract File getProductRoot();

	protected abstract File getDataRoot();

	protected abstract File getConfigRoot();

	protected URI getHelpRoot()
	{
		/*
		 * Points to the installed help directory for the default locale's language,
		 * falling back to English when that directory does not exist.
		 */
		File helpBaseDir = new File(getProductRoot(),"help/reflectionx");
		// Only the language code is used, e.g. "de" for de_DE; the English fallback is not checked
		// for existence.
		File helpLocDir = new File(helpBaseDir, Locale.getDefault().getLanguage());
		if (!helpLocDir.exists())
		{
			helpLocDir = new File (helpBaseDir, "en");
		}
		return helpLocDir.toURI();
	}

	/**
	 * Retrieves a File Object that points to the installed
	 * fonts directory.
	 *
	 * @return The File Object that references the installed fonts
	 */
	@SuppressWarnings("unused")
	public File getFontDirectory()
	{
		return new File(getProductRoot(), RX_FONTS_SUB_DIR_NAME);
	}

	@SuppressWarnings("unused")
	public File getFontEncodingsDirectory()
	{
		// This is the encodings.dir file inside the encodings folder, following any
		// getFontDirectory override.
		return new File(new File(getFontDirectory(), "encodings"), "encodings.dir");
	}

	@SuppressWarnings("unused")
	public File getCacheDirectory()
	{
		return new File(getDataRoot(), RX_CACHE_SUB_DIR_NAME);
	}

	@SuppressWarnings("unused")
	public File getIdentityDirectory()
	{
		return new File(getDataRoot(), RX_IDENTITY_SUB_DIR_NAME);
	}

	@SuppressWarnings("unused")
	public File getDefaultDataDirectory()
	{
		return getDataRoot();
	}

	@SuppressWarnings("unused")
	public String getDefaultDatabaseDirectoryName()
	{
		return RX_DB_SUB_DIR_NAME;
	}

	@SuppressWarnings("unused")
	public String getDefaultDatabaseFileName()
	{
		return RX_PERSISTED_DATA_FILENAME;
	}

	@SuppressWarnings("unused")
	public File getDefaultDatabaseDirectory()
	{
		return new File(getDataRoot(), RX_DB_SUB_DIR_NAME);
	}

	/**
	 * Retrieves a File Object that references the install directory.
	 *
	 * @return The File object representing the installation directory.
	 */
	public File getInstallDirectory()
	{
		return getProductRoot();
	}

	/**
	 * Gets the location of the installed documentation.
	 *
	 * @return The URI of the help directory.
	 */
	@SuppressWarnings("unused")
	@Nullable
	public URI getHelpBaseURI()
	{
		return getHelpRoot();
	}

	@SuppressWarnings({"UnusedDeclaration"})
	public File getLicenseDirectory()
	{
		// License data sits in the data folder inside the database directory, not directly under
		// the data root.
		return new File(getDefaultDatabaseDirectory(), RX_LICENSE_SUB_DIR_NAME);
	}

	public File getJvmExecFile()
	{
		final String javaExecutableFileName;
		if (Platform.isWindows())
		{
			javaExecutableFileName = "java.exe";
		}
		else
		{
			javaExecutableFileName = "java";
		}

		// Points at the running JVM's java.home, not at anything under the product root.
		return new File(new File(System.getProperty("java.home"),"bin"), javaExecutableFileName);
	}

	/**
	 * Retrieves the directory used as temporary storage for
	 * persisted data that will be migrated to the current version
	 * of the application data as part of an application update.
	 */
	@SuppressWarnings({"UnusedDeclaration"})
	public File getMigrationDirectory()
	{
		return new File(getDataRoot(), RX_MIGRATION_SUB_DIR_NAME);
	}

	/**
	 * Retrieves the configuration file directory for this application
	 * instance.
	 *
	 * @return the File object representing the configuration file directory.
	 */
	public File getDefaultConfDirectory()
	{
		// Desktop policies throw IllegalStateException here.
		return getConfigRoot();
	}

	/**
	 * Retrieves the pre-installed configuration file directory for this application.
	 *
	 * @return the File object representing the configuration file directory.
	 */
	@SuppressWarnings({"UnusedDeclaration"})
	public File getInstalledConfDirectory()
	{
		return new File(getInstallDirectory(), RX_BIN_SUB_DIR_NAME);
	}

	/**
	 * Requests the file containing the installation properties for this
	 * installation directory.
	 */
	public File getInstallPropertiesFile()
	{
		return new File(getInstallDirectory(), "install.properties");
	}

	public File getUserKeySourcesFile()
	{
		return new File(getDataRoot(), RX_USER_KEY_SOURCES_FILENAME);
	}

	public void logLocations(Logger logger)
	{
		logger.info("INSTALL_DIR is: " + getInstallDirectory().getAbsolutePath());
		// Only logged for the Service, since Desktop policies throw when asked for the
		// configuration root.
		if (isServiceContext())
		{
			logger.info("CONFIG_DIR is: " + getDefaultConfDirectory().getAbsolutePath());
		}
		logger.info("DATABASE_DIR is: " + getDefaultDatabaseDirectory().getAbsolutePath());
		logger.info("IDENTITY_DIR is: " + getIdentityDirectory().getAbsolutePath());
		logger.info("CACHE_DIR is: " + getCacheDirectory().getAbsolutePath());
		logger.info("LOG_DIR is: " + LogConfig.getLogDirectory(isServiceContext()));
		logger.info("FONT_DIR is: " + getFontDirectory().getAbsolutePath());
		logger.info("JVM_EXE is: " + getJvmExecFile().getAbsolutePath());
		if (Platform.isWindows())
		{
			// The install properties file is logged on Windows only.
			logger.info("INSTALL_PROPERTIES_FILE is: " + getInstallPropertiesFile());
		}
	}

	/**
	 * In development, doesn't reflect the same file structure that a customer
	 * might be using.
	 */
	public static boolean isDevEnvironment()
	{
		return SystemProperties.Development.isTrue();
	}

	/**
	 * True if operating in the Service context;
	 * False if operating in the Desktop context.
	 */
	private static boolean isServiceContext()
	{
		return SystemProperties.ServiceContext.isTrue();
	}
}
