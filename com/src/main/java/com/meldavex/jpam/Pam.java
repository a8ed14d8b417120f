package com.meldavex.jpam;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * PAM service interface
 */
public class Pam {

	/**
	 * Only ERROR_LEVEL, WARN_LEVEL and DEBUG_LEVEL below are forwarded to this logger by log();
	 * any other level is reported as unrecognized.
	 */
	private static final Logger LOG = LogManager.getLogger();

	// Log levels reported by the PAM library
	private static final int ERROR_LEVEL = 3;
	private static final int WARN_LEVEL = 4;
	private static final int DEBUG_LEVEL = 7;

	// Name of the JPAM shared library
	private static final String JPAM_SHARED_LIBRARY_NAME = "jpam";

	// Denotes if the JPAM library is loaded
	private static final boolean loaded;

	// Service name
	private String serviceName;

	// PAM service name used by default.
	public static final String DEFAULT_SERVICE_NAME = "login";

	static {
		// The catch below rethrows, so class initialization fails on a load error and loaded is
		// true whenever the class is usable.
		boolean isLoaded = false;
		try {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Loading " + JPAM_SHARED_LIBRARY_NAME);
			}
			// The JVM maps the base name to the platform file name, such as libjpam.so on Linux or
			// jpam.dll on Windows.
			System.loadLibrary(JPAM_SHARED_LIBRARY_NAME);
			isLoaded = true;
		} catch (final UnsatisfiedLinkError e) {
			LOG.error("Problem loading " + System.mapLibraryName(JPAM_SHARED_LIBRARY_NAME), e);
			// Rethrowing makes class initialization fail, so later uses of Pam in this JVM get
			// NoClassDefFoundError instead of calls to an unlinked native method.
			throw e;
		}
		loaded = isLoaded;
	}

	public static boolean isLoaded() {
		return loaded;
	}

	/**
	 * Log callback for messages from the PAM library.
	 * Log level correspondence is as follows:
	 * <pre>
	 * PAM_LOG_ERR      3
	 * PAM_LOG_WARNING  4
	 * PAM_LOG_DEBUG    7
	 * </pre>
	 */
	public static void log(final int level, final String message) {
		// For a level outside 3, 4 and 7, only the level is logged and the message text is
		// dropped.
		switch (level) {
		case ERROR_LEVEL:
			LOG.error(message);
			break;
		case WARN_LEVEL:
			LOG.warn(message);
			break;
		case DEBUG_LEVEL:
			LOG.debug(message);
			break;
		default:
			LOG.warn("Unrecognized log level from PAM library: " + level);
			break;
		}
	}

	// Constructors

	/**
	 * Creates an instance of Pam using the default service name {@link #DEFAULT_SERVICE_NAME}.
	 */
	public Pam() {
		this(DEFAULT_SERVICE_NAME);
	}

	/**
	 * Creates an instance of Pam with the specified PAM service name.
	 *
	 * @param serviceName - the PAM service name or application name
	 * @throws NullPointerException if the service name parameter is null.
	 * @throws IllegalArgumentException if the service name parameter is empty.
	 */
	public Pam(final String serviceName) throws NullPointerException, IllegalArgumentException {
		// Both checks run before the field is set, so an instance never holds a null or empty
		// service name.
		if (serviceName == null) {
			throw new NullPointerException("Service name is null");
		}
		if (serviceName.length() == 0) {
			throw new IllegalArgumentException("Service name is empty");
		}
		this.serviceName = serviceName;
	}

	/**
	 * Checks the credentials for the specified user name using the PAM service
	 * specified to the class constructor.
	 *
	 * @param userName - the name of the user to authenticate.
	 * @param password - the password of the specified user.
	 * @return a PamReturnValue representing the results of the authentication attempt.
	 * @throws NullPointerException if any parameter is null or the class was
	 * instantiated with a null PAM service name.
	 */
	public PamReturnValue authenticate(final String userName, final String password) throws NullPointerException {
		if (this.serviceName == null) {
			throw new NullPointerException("Service name is null");
		}
		if (userName == null) {
			throw new NullPointerException("User name is null");
		}
		if (password == null) {
			throw new NullPointerException("Credentials are null");
		}

		// The guard avoids building the string when debug is off. Only the user and service names
		// are logged, never the password.
		if (LOG.isDebugEnabled()) {
			LOG.debug("Authenticating user '" + userName + "' using the PAM service '" + this.serviceName + "'");
		}

		// The native call returns an int id, and PamReturnValue.fromId turns it into the result
		// object.
		return PamReturnValue.fromId(authenticate(this.serviceName, userName, password));
	}

	/**
	 * Native method implementation of {@link #authenticate}
	 *
	 * @param serviceName - the PAM service name or application name
	 * @param userName - the name of the user to authenticate.
	 * @param password - the password of the specified user.
	 * @return a value representing the results of the authentication
	 */
	private native int authenticate(String serviceName, String userName, String password);
}
