package com.meldavex.rx.service.domain.authentication.jaas;

import com.meldavex.rx.messages.commandline.PasswordPrompt;
import com.meldavex.rx.messages.commandline.UserNamePrompt;
import com.meldavex.rx.messages.domain.InvalidWindowsDomainError;
import com.meldavex.rx.messages.domain.UserOrPasswordIncorrectError;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.util.RxWin;
import com.meldavex.security.SecurityCleaner;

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

import org.jetbrains.annotations.NotNull;

/**
 * A Windows authentication module that calls OS functions to perform authentication.
 */
public class WinNativeLoginModule implements LoginModule {

    /**
     * Shared by all modules in this package; it has zero length, so clearing it changes nothing.
     */
    public static final char[] EMPTY_CHAR_ARRAY = new char[0];

    @NotNull
    public static final String OPTION_DOMAIN_NAME = "domain.name";

    private CallbackHandler callbackHandler;
    /**
     * Null when the option is not set, which disables the prefix check below and selects the
     * machine name instead.
     */
    private String domain;
    private boolean succeeded = false;

    @Override
    public void initialize(Subject subject,
                           CallbackHandler callbackHandler,
                           Map<String, ?> sharedState,
                           Map<String, ?> options) {
        this.callbackHandler = callbackHandler;
        domain = (String) options.get(OPTION_DOMAIN_NAME);
    }

    @Override
    public boolean login() throws LoginException {
        char[] password = null;
        try {
            if (callbackHandler == null) {
                throw new RXLoginException(new RXInternalError());
            }
            String username;
            try {
                Callback[] callbacks = new Callback[2];
                callbacks[0] = new NameCallback(new UserNamePrompt().toString());
                callbacks[1] = new PasswordCallback(new PasswordPrompt().toString(), false);

                callbackHandler.handle(callbacks);

                username = ((NameCallback) callbacks[0]).getName();
                if (username == null) {
                    username = ""; // treat a NULL user name as an empty user name
                }
                // getPassword returns a copy, so clearing the callback next leaves this array for
                // logon, and the finally block clears it afterwards.
                password = ((PasswordCallback) callbacks[1]).getPassword();
                if (password == null) {
                    // treat a NULL password as an empty password
                    password = EMPTY_CHAR_ARRAY;
                }

                ((PasswordCallback) callbacks[1]).clearPassword();

            } catch (IOException | UnsupportedCallbackException e) {
                throw new RXLoginException(new RXInternalError(), e);
            }

            // "DOMAIN\\user" names carry their own domain, which must match the configured one if set
            String userDomain;
            if (username.contains("\\")) {
                // A limit of 2 splits only at the first separator, so any later separator stays
                // inside the user part.
                String[] parts = username.split("\\Q\\\\E", 2);
                // The comparison ignores case, and a mismatch is rejected before any operating
                // system call is made.
                if (domain != null && domain.compareToIgnoreCase(parts[0]) != 0) {
                    throw new RXLoginException(new InvalidWindowsDomainError(parts[0]));
                }
                userDomain = parts[0];
                username = parts[1];
            } else {
                // With no configured domain, the COMPUTERNAME environment variable is used, which
                // targets an account on the local machine.
                userDomain = domain != null ? domain : System.getenv("COMPUTERNAME");
            }

            // The boolean from logon becomes the module state. A false result is reported as
            // UserOrPasswordIncorrectError, which does not say which part was wrong.
            succeeded = RxWin.logon(userDomain, username, password);
            if (!succeeded) {
                throw new RXLoginException(new UserOrPasswordIncorrectError());
            }
        } finally {
            SecurityCleaner.getInstance().clear(password);
        }
        return succeeded;
    }

    @Override
    public boolean commit() throws LoginException {
        return succeeded;
    }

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

    @Override
    public boolean logout() throws LoginException {
        succeeded = false;
        return true;
    }
}
