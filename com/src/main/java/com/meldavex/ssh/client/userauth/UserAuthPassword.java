/*
 * Runs password authentication. It prompts the user through UserInfo, sends the password, and
 * reads replies until success, failure or a password-change request, asking for the password again
 * after a plain failure. A change request prompts for a new password and resends the request with
 * both old and new values, then keeps reading. Each request message is zeroized right after it is
 * sent, and the finally block zeroizes the password buffers held at that point on every exit,
 * including exceptions.
 */
package com.meldavex.ssh.client.userauth;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.client.Session;
import com.meldavex.ssh.client.SessionIO;
import com.meldavex.ssh.client.UserInfo;
import com.meldavex.ssh.exception.DisconnectException;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.message.Message;
import com.meldavex.ssh.message.userauth.UserAuthBannerMessage;
import com.meldavex.ssh.message.userauth.UserAuthFailureMessage;
import com.meldavex.ssh.message.userauth.password.UserAuthPasswdChangeReqMessage;
import com.meldavex.ssh.message.userauth.password.UserAuthRequestPasswordMessage;
import com.meldavex.ssh.util.BufferUtils;
import com.meldavex.ssh.util.LocalizedMsg;

public final class UserAuthPassword extends UserAuth {

    private final UserInfo userinfo;

    public UserAuthPassword(final Session session, final SessionIO io, final UserInfo userinfo, final UserAuthListener[] listeners) {
        super(session, io, listeners);
        this.userinfo = userinfo;
    }

    public String getMethod() {
        return "password";
    }

    public boolean run() throws DisconnectException {
        // Converted once and reused for every request sent in the loop.
        final byte[] username = Message.convertToBytes(session.getUsername());
        final String destination = session.getDestination();

        // Declared outside the try so that the finally block can zeroize the buffers the user last
        // supplied.
        byte[] password = null;
        byte[] newpassword = null;

        try {
            for (;;) {
                // If the method no longer supported (i.e. some other auth method called and completed
                // successfully) then we can skip this method.
                if (!isMethodSupported()) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("password authentication method no longer supported by server");
                    }
                    return false;
                }
                
                // A null return means the user canceled, so listeners get canceled, not failed.
                password = userinfo.promptForPassword(destination);
                if (password == null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("password authentication canceled by user.");
                    }
                    fireCanceled();
                    return false;
                }

                // Send the password to the server. If there is a new password
                // then it will be formatted to tell the server to actually update
                // its password.
                Message request = new UserAuthRequestPasswordMessage(username, password, null);
                io.writeMessage(request);
                ((UserAuthRequestPasswordMessage)request).zeroize(); // Clear out password from memory

                Message response = null;
                // Banners and change requests are handled without asking again; only success or a
                // failure reply leaves this loop.
                while (true) {
                    response = io.readMessage();

                    if (response.getMessageType() == Message.USERAUTH_SUCCESS) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("password authentication successful");
                        }
                        fireSucceeded();
                        return true;
                        
                    } else if (response.getMessageType() == Message.USERAUTH_FAILURE) {
                        UserAuthFailureMessage failMsg = (UserAuthFailureMessage)response;
                        // Updating the list before retrying lets the next outer pass stop if the
                        // server no longer offers password.
                        setMethods(failMsg.getAuthentications());
                        if (logger.isDebugEnabled()) {
                            if (failMsg.isPartialSuccess()) {
                                logger.debug("password authentication partially successful");
                            } else {
                                logger.debug("password authentication failed");
                            }
                        }
                        fireFailed();
                        // A partial success means the password was accepted but more methods are
                        // needed, so this method ends with false instead of prompting again.
                        if (failMsg.isPartialSuccess()) {
                            return false;
                        }
                        // Prompt for the password again
                        break;

                    } else if (response.getMessageType() == Message.USERAUTH_PASSWD_CHANGEREQ) {

                        // The server's prompt text goes to the user; the old password from the
                        // first request is still held so it can be sent again with the new one.
                        UserAuthPasswdChangeReqMessage prompt = (UserAuthPasswdChangeReqMessage)response;
                        String message = prompt.getPrompt();
                        newpassword = userinfo.promptForPasswordChange(destination, message);

                        if (newpassword == null) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("password change canceled by user.");
                            }
                            fireCanceled();
                            return false;
                        }

                        // The change request reuses the password array the user entered for the
                        // first request.
                        request = new UserAuthRequestPasswordMessage(username, password, newpassword);
                        io.writeMessage(request);
                        ((UserAuthRequestPasswordMessage)request).zeroize(); // Clear out passwords from memory

                    } else if (response.getMessageType() == Message.USERAUTH_BANNER) {

                        String message = ((UserAuthBannerMessage)response).getMessage();
                        userinfo.showBanner(destination, message);

                    } else {
                        // Any other reply ends the session with a protocol-error disconnect naming
                        // the message.
                        throw new LocalDisconnectException(Message.DISCONNECT_PROTOCOL_ERROR, new LocalizedMsg("com.meldavex.ssh.util.Resources", "ae", new Object[] { response.getMessageName() }));
                    }
                }
            }
        } finally {
            if (password != null) {
                BufferUtils.zeroize(password);
            }

            if (newpassword != null) {
                BufferUtils.zeroize(newpassword);
            }
        }
    }

    /**
     * Only the password-change request type is parsed here; any other type disconnects.
     */
    public Message parseMessage(int messageType, SshBuffer buffer) throws LocalDisconnectException {
        switch (messageType) {
        case Message.USERAUTH_PASSWD_CHANGEREQ:
            return UserAuthPasswdChangeReqMessage.read(buffer);
        default:
            throw new LocalDisconnectException(Message.DISCONNECT_PROTOCOL_ERROR, new LocalizedMsg("com.meldavex.ssh.util.Resources", "af", new Object[] { Integer.toString(messageType) }));
        }
    }
}
