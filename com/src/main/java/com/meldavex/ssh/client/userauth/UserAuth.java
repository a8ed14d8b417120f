/*
 * Base class for the client's user-authentication methods. Each subclass names its method in
 * getMethod and runs its own request and reply exchange in run. This class keeps the
 * comma-separated method list from the server's most recent failure reply and passes outcomes to
 * the registered listeners. Subclasses call setMethods after a failure so that a later run can
 * check isMethodSupported and skip itself. parseMessage here rejects every message type, so
 * subclasses override it for the method-specific types they expect.
 */
package com.meldavex.ssh.client.userauth;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.client.Session;
import com.meldavex.ssh.client.SessionIO;
import com.meldavex.ssh.exception.DisconnectException;
import com.meldavex.ssh.exception.InvalidAlgorithmException;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.identity.Identity;
import com.meldavex.ssh.log.Logger;
import com.meldavex.ssh.message.Message;
import com.meldavex.ssh.message.MessageParser;
import com.meldavex.ssh.security.AlgorithmFactory;
import com.meldavex.ssh.util.LocalizedMsg;

import java.util.Arrays;
import java.util.List;

public abstract class UserAuth implements MessageParser {
    /**
     * These are the names that validateUserAuthMethods accepts; getUserAuthMethods returns this
     * same array, not a copy.
     */
    protected static final String[] userAuthMethods = {"password", "keyboard-interactive", "publickey", "secure-token@meldavex.com", "gssapi-with-mic"};

    protected final Session  session;
    protected final SessionIO   io;
    protected final Logger   logger;

    /**
     * Every fire method loops over this array as stored by the constructor, so a null array makes
     * those calls throw.
     */
    private final UserAuthListener[] listeners;

    /**
     * The authentication methods that the client can continue with as advertised by the server.
     */
    private String methods = null;

    protected UserAuth(final Session session, final SessionIO io, final UserAuthListener[] listeners) {
        this.session = session;
        this.io = io;
        this.logger = session.getLogger();
        this.listeners = listeners;
    }

    public abstract String getMethod();

    public abstract boolean run() throws DisconnectException;

    @Override
    public Message parseMessage(int messageType, SshBuffer buffer) throws LocalDisconnectException {
        // A method-specific message type reaching a subclass that doesn't override this is a
        // protocol error, and the disconnect reason carries the type number.
        throw new LocalDisconnectException(Message.DISCONNECT_PROTOCOL_ERROR, new LocalizedMsg("com.meldavex.ssh.util.Resources", "af", new Object[] { Integer.toString(messageType) }));
    }

    /**
     * Returns the authentication methods that the user auth method can continue with, or <code>null</code>
     * if the server hasn't advertised anything
     */
    public String getMethods() {
        return methods;
    }
    
    /**
     * Returns <code>true</code> if this user auth method is allowed to complete (i.e., server hasn't advertised anything,
     * or this authentication method is among those advertised).
     */
    public boolean isMethodSupported() {
        // Names must match whole comma-separated entries, e.g. "publickey,password" allows
        // "password" but not "pass"; null means no failure reply has been stored yet, so every
        // method is allowed.
        return (methods == null || Arrays.asList(methods.split(",")).contains(getMethod()));
    }
    
    /**
     * Store the authentication methods that the server advertised.
     */
    protected void setMethods(final String methods) {
        // The list is logged and stored only when it differs from the current one, so repeated
        // identical failure replies don't repeat the debug line.
        if (this.methods == null || !this.methods.equals(methods) ) {
            if ( logger.isDebugEnabled() ) {
                logger.debug("The server now supports the following user authentication methods: " + methods);
            }
            this.methods = methods;
        }
    }
    
    public static String[] getUserAuthMethods() {
        return userAuthMethods;
    }
    
    public static void validateUserAuthMethods (final String names) throws InvalidAlgorithmException {
        // The names are split on commas without trimming, so any whitespace stays part of each
        // name.
        final List nameList = Arrays.asList(names.split(","));
        final List invalids = AlgorithmFactory.getInvalidAlgorithmNames(nameList, Arrays.asList(UserAuth.getUserAuthMethods()));
        if (!invalids.isEmpty()) {
            // Only the first invalid name goes into the exception.
            final String invalid = invalids.get(0).toString();
            throw new InvalidAlgorithmException(invalid, new LocalizedMsg("com.meldavex.ssh.util.Resources", "bf", new Object[] {invalid}));
        }
    }
    
    
    /**
     * The no-argument variants pass a null identity, for methods that authenticate without one.
     */
    protected final void fireSucceeded() {
        fireSucceeded(null);
    }
    protected final void fireSucceeded(Identity identity) {
        for(UserAuthListener listener : listeners) {
            listener.succeeded(getMethod(),identity);
        }
    }
    protected final void fireFailed() {
        fireFailed(null);       
    }
    protected final void fireFailed(Identity identity) {
        for(UserAuthListener listener : listeners) {
            listener.failed(getMethod(),identity);
        }
    }
    protected final void fireCanceled() {
        fireCanceled(null);
    }
    protected final void fireCanceled(Identity identity) {
        for(UserAuthListener listener : listeners) {
            listener.canceled(getMethod(),identity);
        }
    }
}
