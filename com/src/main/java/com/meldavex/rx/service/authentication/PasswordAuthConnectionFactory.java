/*
 * Connects to a remote service and logs in with a user name and password, leaving transport setup,
 * authenticator lookup and the login call itself to subclasses. Each connect opens a client
 * through getInvocationClient and obtains the authenticator through getAuthenticator. It then
 * loops: it asks a CallbackHandler for credentials, passes them to login, and retries on
 * RXException up to a limit. A fixed user and password are wrapped in a private handler and tried
 * once, while a caller-supplied handler gets the default number of tries. The client is closed
 * whenever an exception escapes.
 */
package com.meldavex.rx.service.authentication;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.commandline.AdministratorPrompt;
import com.meldavex.rx.messages.commandline.PasswordPrompt;
import com.meldavex.rx.messages.general.CanceledError;
import com.meldavex.rx.messages.service.NoCredentialsError;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.Service;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.command.PromptCanceledException;
import com.meldavex.rx.service.command.PromptInterruptedException;
import com.meldavex.rx.service.security.Authenticator;
import com.meldavex.security.SecurityCleaner;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * To login with a password, sometimes we feel the access to the 'login()' method should be granted
 *  by a more direct call.  Other times we want to prompt in an intelligent way, like a
 * 3-strike login.  This factory factors this behavior out of concrete classes so any class
 * can connect and login to a running RX service.
 */
public abstract class PasswordAuthConnectionFactory<AddressType extends Address, AuthenticatorType extends Authenticator, ServiceType extends Service> {
    private static final Logger logger = LogManager.getLogger();
    /**
     * Attempt limit used when the caller supplies its own CallbackHandler.
     */
    protected static final int DEFAULT_MAX_LOGIN_ATTEMPTS = 3;

    /**
     * Opens a client only for the version query and closes it in finally whether the call succeeds
     * or fails. Transport errors are converted with the client as context.
     */
    public String getRemoteVersion(AddressType address) throws RXException {
        InvocationClient client = null;
        try {
            client = getInvocationClient(address);
            final AuthenticatorType authenticator = getAuthenticator(address, client);
            return authenticator.getVersion();
        } catch (InvocationException e) {
            throw RXException.create(e, client);
        } finally {
            InvocationCloser.close(client);
        }
    }

    /**
     * Log in to the specified administrator, on the specified host, service, path and protocol.
     * @throws com.meldavex.rx.messages.RXException If anything went wrong.  This exception's child ServiceError will
     *  describe the problem.
     */
    protected ServiceType connect(AddressType address, String user, CharSequence password) throws RXException {
        // The handler holds the chars from SensitiveCharSequence.getChars, which are cleared in
        // finally whatever connect does.
        UserNameAndPasswordCallbackHandler callbackHandler = null;
        try {
            callbackHandler = new UserNameAndPasswordCallbackHandler(user, password);
            // Only one attempt, because the same fixed credentials would fail the same way on
            // every retry.
            return connect(address, callbackHandler, 1);
        } finally {
            if (callbackHandler != null) callbackHandler.clear();
        }
    }

    protected ServiceType connect(AddressType address, CallbackHandler callbackHandler)
        throws RXException
    {
        return connect(address, callbackHandler, DEFAULT_MAX_LOGIN_ATTEMPTS);
    }

    protected ServiceType connect(AddressType address, CallbackHandler callbackHandler, int maxLoginAttempts)
        throws RXException
    {
        // The client is closed only when an exception escapes; on success it is left open for use
        // through the returned service.
        InvocationClient client = null;
        try {
            client = getInvocationClient(address);
            AuthenticatorType authenticator = getAuthenticator(address, client);
            return authenticate(address, client, authenticator, callbackHandler, maxLoginAttempts);
        } catch (RXException e) {
            InvocationCloser.close(client);
            throw e;
        } catch (RuntimeException e) {
            InvocationCloser.close(client);
            throw e;
        } catch (Error e) {
            InvocationCloser.close(client);
            throw e;
        }
    }

    private ServiceType authenticate(@NotNull AddressType address, InvocationClient client, AuthenticatorType authenticator,
                                     CallbackHandler callbackHandler, int maxLoginAttempts)
        throws RXException
    {
        // Keeps the most recent login failure so its error can be rethrown after the loop.
        RXException authenticationException = null;
        // Fresh callbacks are built on each pass, so a name or password from a failed attempt is
        // not reused.
        for (int i = 0; i < maxLoginAttempts; ++i) {
            String user = null;
            NameCallback userCallback = new NameCallback(new AdministratorPrompt().toString());
            SensitiveCharSequence password = null;
            PasswordCallback passwordCallback = new PasswordCallback(new PasswordPrompt().toString(), false);
            try {
                Callback[] callbacks = {userCallback, passwordCallback};
                callbackHandler.handle(callbacks);
                user = userCallback.getName();
                char[] passwordChars = passwordCallback.getPassword();
                // A null password from the handler becomes an empty sequence, so login always
                // receives a non-null password.
                password = passwordChars != null ? new SensitiveCharSequence(passwordChars) : new SensitiveCharSequence();
            } catch (PromptCanceledException e) {
                throw new RXException(new CanceledError(), e);
            } catch (PromptInterruptedException e) {
                throw new RXException(new CanceledError(), e);
            } catch (IOException e) {
                throw new RXException(new NoCredentialsError(address.getAbbreviatedAddress()), e);
            } catch (UnsupportedCallbackException e) {
                throw new RXException(new NoCredentialsError(address.getAbbreviatedAddress()), e);
            } finally {
                // clearPassword wipes the callback's internal array; the copy wrapped in password
                // is cleared after login.
                passwordCallback.clearPassword();
            }

            try {
                return login(client, authenticator, user, password);
            } catch (InvocationException e) {
                // A transport failure is not retried; only an RXException from login counts as a
                // failed attempt and lets the loop continue.
                throw RXException.create(e, client);
            } catch (RXException e) {
                authenticationException = e;
                logger.debug("Authentication attempt {} failed: {}", i + 1, e.getMessage());
            } finally {
                // Overwrite the password once it is no longer needed.
                password.clear();
            }
        }

        // Reached when every attempt failed with RXException; the last attempt's error is reused
        // for the thrown exception.
        throw new RXException(authenticationException.getError(), authenticationException);
    }

    /**
     * Subclass hooks, called by connect in this order: open the transport, look up the
     * authenticator on it, then log in with one set of credentials per attempt.
     */
    protected abstract InvocationClient getInvocationClient(AddressType address) throws RXException;

    protected abstract AuthenticatorType getAuthenticator(AddressType address, InvocationClient client) throws RXException;

    protected abstract ServiceType login(InvocationClient client, AuthenticatorType authenticator, String user,
        SensitiveCharSequence password)
        throws RXException, InvocationException;

    /**
     * This is a class for wrapping a password and user name into a callback handler.
     */
    private static class UserNameAndPasswordCallbackHandler implements CallbackHandler {
        private final String user;
        /**
         * The same array is handed to every PasswordCallback and is wiped by clear().
         */
        private final char[] password;

        private UserNameAndPasswordCallbackHandler(String user, CharSequence password) {
            this.user = user;
            this.password = SensitiveCharSequence.getChars(password);
        }

        @Override
        public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
            for (Callback callback : callbacks) {
                // Fills name and password callbacks and rejects any other type; authenticate turns
                // that rejection into a NoCredentialsError.
                if (callback instanceof NameCallback) {
                    ((NameCallback) callback).setName(user);
                }
                else if (callback instanceof PasswordCallback) {
                    ((PasswordCallback) callback).setPassword(password);
                }
                else throw new UnsupportedCallbackException(callback);
            }
        }

        public void clear() {
            SecurityCleaner.getInstance().clear(password);
        }
    }
}
