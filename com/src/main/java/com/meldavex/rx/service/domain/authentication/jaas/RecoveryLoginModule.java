/*
 * Authenticates one fixed recovery account through JAAS and, when the login context commits, adds
 * the recovery user principal and the admin group principal to the subject. login collects a name
 * and password through the callback handler, compares them with fixed literals and records the
 * outcome in succeeded. commit, abort and logout then read and reset succeeded and
 * commitSucceeded, so they depend on login having run first on the same instance. logout strips
 * every RxPrincipal from the subject.
 */
package com.meldavex.rx.service.domain.authentication.jaas;

import com.meldavex.rx.identifiable.definition.RxGroupPrincipal;
import com.meldavex.rx.identifiable.definition.RxPrincipal;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.messages.commandline.PasswordPrompt;
import com.meldavex.rx.messages.commandline.UserNamePrompt;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * This is the RecoveryLoginModule.
 * It accepts only the fixed recovery credentials and grants the recovery user admin group membership.
 */
public class RecoveryLoginModule implements LoginModule {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Set by initialize and dereferenced by commit and logout, so both fail if initialize was
     * never called.
     */
    private Subject subject;

    private CallbackHandler callbackHandler = null;

    /**
     * succeeded holds this module's own login result, and commitSucceeded holds whether commit
     * added the principals; abort uses the pair to decide how much to undo.
     */
    private boolean succeeded = false;
    private boolean commitSucceeded = false;

    private String username = null;

    @Nullable
    private String password = null;

    /**
     * Initialize this LoginModule.
     *
     * @param subj        the Subject to be authenticated.
     * @param handler     a CallbackHandler for communicating with the end user (prompting for user names and passwords, for example).
     * @param sharedState shared RXLoginModule state.
     * @param options     options specified in the login Configuration for this RXLoginModule.
     */
    @Override
    public void initialize(Subject subj, CallbackHandler handler, Map sharedState, Map options) {
        subject = subj;
        callbackHandler = handler;
    }

    /**
     * Authenticate the user (first phase).
     *
     * @throws LoginException if the authentication information could not be obtained or is incorrect.
     * @return true if the authentication succeeded.
     */
    @Override
    public boolean login() throws LoginException {
        boolean usernameCorrect = false;
        boolean passwordCorrect = false;
        // Without a handler there is no way to obtain credentials, so login fails before building
        // any callbacks.
        if (callbackHandler == null)
            throw new LoginException("Error: no CallbackHandler available to garner authentication information from the user");

        Callback[] callbacks = new Callback[2];
        callbacks[0] = new NameCallback(new UserNamePrompt().toString());
        callbacks[1] = new PasswordCallback(new PasswordPrompt().toString(), false);

        try {
            callbackHandler.handle(callbacks);
            username = ((NameCallback) callbacks[0]).getName();
            char[] tmpPassword = ((PasswordCallback) callbacks[1]).getPassword();
            if (tmpPassword == null) {
                // treat a NULL password as an empty password
                tmpPassword = WinNativeLoginModule.EMPTY_CHAR_ARRAY;
            }
            // PasswordCallback.getPassword returns a copy, so this String keeps the value after
            // the callback's own array is cleared on the next line.
            password = new String(tmpPassword);
            ((PasswordCallback) callbacks[1]).clearPassword();

        } catch (IOException ioe) {
            throw new LoginException(ioe.toString());
        } catch (UnsupportedCallbackException uce) {
            // The message names the callback type the handler refused.
            throw new LoginException("Error: " + uce.getCallback().toString() +
                " not available to garner authentication information " +
                "from the user");
        }

        // If the handler supplied no name, both fields become empty strings, so the equals calls
        // below cannot throw and the check simply fails.
        if (username == null || password == null) {
            username = "";
            password = "";
        }
        if (username.equals("recovery")) {
            usernameCorrect = true;
        }
        if (password.equals("recovery")) {
            passwordCorrect = true;
        }

        // Both fixed values must match. A correct name with a wrong password fails the same way,
        // and the exception does not say which part was wrong.
        if (usernameCorrect && passwordCorrect) {
            // Authentication succeeded!!!
            logger.debug("RxDBLoginModule.login: authentication succeeded");
            succeeded = true;
            return succeeded;
        } else {
            // Authentication failed because of invalid user name or password.
            logger.debug("RxDBLoginModule.login: authentication failed");
            // On failure the stored credentials are dropped and FailedLoginException is thrown
            // rather than returning false.
            succeeded = false;
            username = null;
            password = null;
            throw new FailedLoginException("Failed login!");
        }
    }

    /**
     * This method is called if the LoginContext's overall authentication succeeded
     * (the relevant REQUIRED, REQUISITE, SUFFICIENT and OPTIONAL LoginModules succeeded).
     *
     * <p> If this LoginModule's own authentication succeeded, this method associates the
     * recovery user and admin group Principals with the <code>Subject</code> and clears the saved state.
     *
     * @return true if this RXLoginModule method succeeded, or false if this RXLoginModule should be ignored.
     */
    @Override
    public boolean commit() throws LoginException {
        // If this module's own login failed, commit returns false so the context ignores this
        // module.
        if (succeeded == false) {
            commitSucceeded = false;
        } else {
            // Each principal is added only if absent, so repeated commits on the same subject
            // leave one copy of each.
            if (!subject.getPrincipals().contains(RxUserPrincipal.RECOVERY_USER_PRINCIPAL)) {
                subject.getPrincipals().add(RxUserPrincipal.RECOVERY_USER_PRINCIPAL);
            }
            if (!subject.getPrincipals().contains(RxGroupPrincipal.ADMIN_GROUP_PRINCIPAL)) {
                subject.getPrincipals().add(RxGroupPrincipal.ADMIN_GROUP_PRINCIPAL);
            }
            logger.debug("RxDBLoginModule.commit: added RxPrincipal to Subject");

            // clean out state
            username = null;
            password = null;
            // Setting commitSucceeded is what makes a later abort call logout, rather than only
            // resetting the fields.
            commitSucceeded = true;
        }
        return commitSucceeded;
    }

    /**
     * This method is called if the LoginContext's
     * overall authentication failed.
     * (the relevant REQUIRED, REQUISITE, SUFFICIENT and OPTIONAL LoginModules
     * did not succeed).
     *
     * <p> If this LoginModule's own authentication attempt
     * succeeded (checked by retrieving the private state saved by the
     * <code>login</code> method), then this method cleans up
     * any state that was originally saved.
     *
     * @return false if this RXLoginModule's own login attempt failed, and true otherwise.
     */
    @Override
    public boolean abort() throws LoginException {
        logger.debug("RxDBLoginModule.abort: aborting");
        // There are three cases. If login failed, abort returns false. If login succeeded but
        // commit did not run, only the saved credentials are reset. If both succeeded, logout
        // removes the principals again.
        if (succeeded == false) {
            return false;
        } else if (succeeded == true && commitSucceeded == false) {
            // login succeeded but overall authentication failed
            succeeded = false;
            username = null;
            password = null;
        } else {
            // overall authentication succeeded and commit succeeded,
            // but someone else's commit failed
            logout();
        }
        return true;
    }

    /**
     * Logout a user.
     *
     * <p> This method removes the RxPrincipals
     * from the <code>Subject</code>.
     *
     * @return true in all cases since this <code>LoginModule</code>
     *         should not be ignored.
     */
    @Override
    public boolean logout() throws LoginException {
        logger.debug("RxDBLoginModule.logout: removing the userPrincipal");

        // Subject.getPrincipals(Class) returns a separate set, so removing from the subject's own
        // set does not disturb this loop. Every RxPrincipal is removed, not just the two that
        // commit added.
        for (RxPrincipal p : subject.getPrincipals(RxPrincipal.class)) {
            subject.getPrincipals().remove(p);
        }
        succeeded = false;
        commitSucceeded = false;
        username = null;
        password = null;
        return true;
    }
}
