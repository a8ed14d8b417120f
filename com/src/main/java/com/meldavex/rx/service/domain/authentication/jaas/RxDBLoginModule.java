/*
 * Authenticates a user against the password record stored in the RX repository. initialize keeps
 * the callback handler and a session factory passed through the login options under
 * RX_REPOSITORY_SESSION_FACTORY. login reads credentials through the inner UsernamePW helper,
 * which uses the outer handler. authenticate then looks the user up, follows the user's password
 * id to its record and checks the password. Every failure is thrown as an RXLoginException with a
 * specific RXError, and the password is cleared in a finally block whatever the outcome; the
 * module adds no principals.
 */
package com.meldavex.rx.service.domain.authentication.jaas;

import com.meldavex.rx.identifiable.definition.UserElement;
import com.meldavex.rx.identifiable.definition.UserPasswordSettings;
import com.meldavex.rx.identifiable.definition.UserSettings;
import com.meldavex.rx.identifiable.repository.RepositorySessionTearOff;
import com.meldavex.rx.identifiable.repository.query.UserNameQuery;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.commandline.PasswordPrompt;
import com.meldavex.rx.messages.commandline.UserNamePrompt;
import com.meldavex.rx.messages.domain.InternalUserNotFoundError;
import com.meldavex.rx.messages.domain.PasswordIncorrectError;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.domain.LocalRepositorySessionFactoryForSubject;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Checks the password stored in the RX database.
 */
public class RxDBLoginModule implements LoginModule {
    private static final Logger logger = LogManager.getLogger();

    /**
     * The login configuration must use this option key to pass the session factory, and initialize
     * casts whatever value it finds under the key to LocalRepositorySessionFactoryForSubject.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static final String RX_REPOSITORY_SESSION_FACTORY = "rx.repository.session.factory";

    // initial state
    @Nullable
    private CallbackHandler callbackHandler = null;

    private boolean succeeded = false;

    /**
     * Null when the option is absent, which login reports as an RXInternalError before any
     * prompting.
     */
    private LocalRepositorySessionFactoryForSubject repositorySessionFactory;

    /**
     * Initialize this LoginModule.
     *
     * @param subject         the Subject to be authenticated.
     * @param callbackHandler a CallbackHandler for communicating with the end user (prompting for user names and passwords, for example).
     * @param sharedState     shared RXLoginModule state.
     * @param options         options specified in the login Configuration for this RXLoginModule.
     */
    @Override
    public void initialize(Subject subject,
                           CallbackHandler callbackHandler,
                           Map<String, ?> sharedState,
                           Map<String, ?> options) {
        this.callbackHandler = callbackHandler;
        repositorySessionFactory = (LocalRepositorySessionFactoryForSubject) options.get(RX_REPOSITORY_SESSION_FACTORY);
    }

    /**
     * Authenticate the user (first phase).
     *
     * @return true if the authentication succeeded.
     * @throws RXLoginException if the authentication failed.
     */
    @Override
    public boolean login() throws RXLoginException {
        // Declared outside the try so the finally block can clear it even when authenticate
        // throws.
        SensitiveCharSequence password = null;
        try {
            if (repositorySessionFactory == null) {
                throw new RXLoginException(new RXInternalError());
            }
            if (callbackHandler == null) {
                throw new RXLoginException(new RXInternalError());
            }

            // invoke fills this helper with the handler's answers and returns the same instance,
            // so the getters must be read only after it.
            UsernamePW usernamePW = new UsernamePW().invoke();
            String username = usernamePW.getUsername();
            password = usernamePW.getPassword();

            // Returns normally only when the password matches; any mismatch or lookup failure
            // throws, so the assignment below is skipped.
            authenticate(username, password);
            // Authentication succeeded
            succeeded = true;
        } finally {
            if (password != null) {
                password.clear();
            }
        }
        return succeeded;
    }

    private void authenticate(String username, SensitiveCharSequence password) throws RXLoginException {
        RepositorySessionTearOff repositorySession = null;
        try {
            // A session is opened for each attempt and released in the finally block, whether or
            // not the check passes.
            repositorySession = repositorySessionFactory.getRepositorySession(false, false, null);
            UserSettings userSettings = repositorySession.query(new UserNameQuery(username));

            // Check to make sure the username passed is valid on RX
            if (userSettings == null) {
                logger.debug("User not found: {}", username); //NON-NLS
                // An unknown user gets its own error, while every other failure below is reported
                // as PasswordIncorrectError.
                throw new RXLoginException(new InternalUserNotFoundError(username));
            }

            UserElement userElement = userSettings.getElement();

            // A user with no password id can never log in through this module.
            if (userElement.getUserPasswordId() == null) {
                // There is no UserPassword ; treat this as 'password incorrect'.
                logger.debug("No user password record for user: {}", username); //NON-NLS
                throw new RXLoginException(new PasswordIncorrectError());
            }

            UserPasswordSettings passwordSettings =
                repositorySession.getObject(UserPasswordSettings.class, userElement.getUserPasswordId());

            if (passwordSettings == null) {
                // This should never occur; the database is inconsistent.
                logger.warn("User password record " + userElement.getUserPasswordId() + " not found for user: " + username);
                throw new RXLoginException(new PasswordIncorrectError());
            }

            // Check the password....
            if (!passwordSettings.getElement().checkPassword(password)) {
                logger.debug("Password incorrect for user: {}", username); //NON-NLS
                throw new RXLoginException(new PasswordIncorrectError());
            }

        } catch (RXException e) {
            // Repository failures become login failures that keep the same RXError and hold the
            // original exception as their cause.
            throw new RXLoginException(e.getError(), e);
        } finally {
            InvocationCloser.release(repositorySession);
        }
    }

    /**
     * This method is called if the LoginContext's overall authentication succeeded
     */
    @Override
    public boolean commit() throws LoginException {
        // Nothing is added to the subject; commit only mirrors the login result.
        return succeeded;
    }

    /**
     * This method is called if the LoginContext's overall authentication failed.
     */
    @Override
    public boolean abort() throws LoginException {
        // Returns true only when this module had succeeded, and resets the flag in that case.
        if (succeeded) {
            succeeded = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Logout the user.
     */
    @Override
    public boolean logout() throws LoginException {
        succeeded = false;
        return true;
    }

    /**
     * A non-static inner class, so it reads the enclosing module's callbackHandler; its getters
     * return null until invoke has run.
     */
    private class UsernamePW {
        private SensitiveCharSequence password;
        private String username;

        public String getUsername() {
            return username;
        }

        public SensitiveCharSequence getPassword() {
            return password;
        }

        public UsernamePW invoke() throws RXLoginException {
            try {
                Callback[] callbacks = new Callback[2];
                callbacks[0] = new NameCallback(new UserNamePrompt().toString());
                callbacks[1] = new PasswordCallback(new PasswordPrompt().toString(), false);

                // Only restates the null check already made in login; when assertions are disabled
                // it does nothing.
                assert callbackHandler != null;
                callbackHandler.handle(callbacks);

                username = ((NameCallback) callbacks[0]).getName();
                // A null name becomes an empty string, so the repository query always receives a
                // non-null name.
                if (username == null) {
                    username = ""; // treat a NULL user name as an empty user name
                }
                char[] passwordChars = ((PasswordCallback) callbacks[1]).getPassword();
                if (passwordChars == null) {
                    // treat a NULL password as an empty password
                    passwordChars = WinNativeLoginModule.EMPTY_CHAR_ARRAY;
                }

                // Wrapped so that login can clear the password in its finally block. getPassword
                // returned a copy, so clearing the callback next leaves this value intact.
                password = new SensitiveCharSequence(passwordChars);

                ((PasswordCallback) callbacks[1]).clearPassword();

                return this;
            } catch (IOException | UnsupportedCallbackException e) {
                // Handler I/O failures and unsupported callbacks are both reported as an internal
                // error, with the original exception kept as the cause.
                throw new RXLoginException(new RXInternalError(), e);
            }
        }
    }
}
