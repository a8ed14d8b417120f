/*
 * Adapts PAM password checking to the JAAS login-module life cycle. initialize stores the callback
 * handler and settles the service name. login asks the handler for a user name and password,
 * passes them to Pam.authenticate, and turns the PamReturnValue into success or a specific
 * LoginException. commit, abort and logout only report or reset the succeeded flag that login
 * sets, and the Subject and shared state are not used.
 */
package com.meldavex.jpam.jaas;

import com.meldavex.jpam.Pam;
import com.meldavex.jpam.PamReturnValue;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AccountExpiredException;
import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * JAAS login module that checks a user name and password with PAM. The PAM service name comes from
 * the "serviceName" option, else (absent or empty) {@link Pam#DEFAULT_SERVICE_NAME}.
 */
public class JpamLoginModule implements LoginModule {

	private static final Logger LOG = LogManager.getLogger();

	public static final String SERVICE_NAME_OPTION = "serviceName";

	/**
	 * The path of the installed rxauth helper, set by the services before each login.
	 */
	public static volatile String pathToRxauth;

	/**
	 * Set by initialize. If login runs without it, login fails at once.
	 */
	private CallbackHandler callbackHandler;
	private String serviceName;
	/**
	 * True only after a login that PAM accepted; read by commit and cleared by abort and logout.
	 */
	private boolean succeeded = false;

	@Override
	public void initialize(final Subject subject,
	                       final CallbackHandler callbackHandler,
	                       final Map<String, ?> sharedState,
	                       final Map<String, ?> options) {
		this.callbackHandler = callbackHandler;
		// A new domain's settings carry an empty service name: it means the default service too.
		final Object name = options.get(SERVICE_NAME_OPTION);
		// toString lets a non-String option value count too. An empty value or no option at all
		// gives the default service.
		serviceName = name != null && !name.toString().isEmpty() ? name.toString() : Pam.DEFAULT_SERVICE_NAME;
	}

	@Override
	public boolean login() throws LoginException {
		if (callbackHandler == null) {
			throw new LoginException("No CallbackHandler available");
		}
		final NameCallback nameCallback = new NameCallback("User name: ");
		final PasswordCallback passwordCallback = new PasswordCallback("Password: ", false);
		char[] password = null;
		try {
			callbackHandler.handle(new Callback[] { nameCallback, passwordCallback });
			String userName = nameCallback.getName();
			// A missing name is sent to PAM as the empty string rather than failing here.
			if (userName == null) {
				userName = "";
			}
			password = passwordCallback.getPassword();
			// getPassword returned a copy, so the callback's own array is cleared here and the
			// copy is cleared in the finally block.
			passwordCallback.clearPassword();

			final PamReturnValue result = new Pam(serviceName).authenticate(userName,
					password != null ? new String(password) : "");
			// Guarded so the message is only built when debug logging is on; it never includes the
			// password.
			if (LOG.isDebugEnabled()) {
				LOG.debug("PAM service '" + serviceName + "' answered " + result.name() + " for user '" + userName + "'");
			}
			// Expired accounts, and expired or to-be-changed credentials, get their own
			// LoginException subclasses so callers can tell them apart. Every other code,
			// PAM_USER_UNKNOWN included, becomes a plain failed login carrying the PAM
			// description.
			switch (result) {
			case PAM_SUCCESS:
				succeeded = true;
				return true;
			case PAM_ACCT_EXPIRED:
				throw new AccountExpiredException(result.getDescription());
			case PAM_CRED_EXPIRED:
			case PAM_AUTHTOK_EXPIRED:
			case PAM_NEW_AUTHTOK_REQD:
				throw new CredentialExpiredException(result.getDescription());
			default:
				throw new FailedLoginException(result.getDescription());
			}
		} catch (final IOException | UnsupportedCallbackException e) {
			final LoginException le = new LoginException(e.getMessage());
			le.initCause(e);
			throw le;
		} finally {
			if (password != null) {
				Arrays.fill(password, '\0');
			}
		}
	}

	@Override
	public boolean commit() throws LoginException {
		// True tells JAAS that this module's login counts; no principals are added to the Subject.
		return succeeded;
	}

	@Override
	public boolean abort() throws LoginException {
		// Returning false for a module whose login did not succeed tells JAAS to ignore it.
		if (succeeded) {
			succeeded = false;
			return true;
		}
		return false;
	}

	@Override
	public boolean logout() throws LoginException {
		succeeded = false;
		return true;
	}
}
