/*
 * Performs one secure-token authentication attempt. It checks that the server still allows the
 * method, asks UserInfo for a token, sends it as UTF-8 bytes together with the user name, then
 * reads replies until success or failure, showing banners in between. Listeners receive a
 * canceled, succeeded or failed event, and failure replies update the methods the server allows.
 */
package com.meldavex.ssh.client.userauth;

import com.meldavex.ssh.client.Session;
import com.meldavex.ssh.client.SessionIO;
import com.meldavex.ssh.client.UserInfo;
import com.meldavex.ssh.exception.DisconnectException;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.message.Message;
import com.meldavex.ssh.message.userauth.UserAuthBannerMessage;
import com.meldavex.ssh.message.userauth.UserAuthFailureMessage;
import com.meldavex.ssh.message.userauth.token.UserAuthRequestTokenMessage;
import com.meldavex.ssh.util.LocalizedMsg;

import java.io.UnsupportedEncodingException;

/**
 * User authentication using a security token.
 */
public final class UserAuthToken extends UserAuth
{
    // The user we use to communicate with the end user
    private final UserInfo userinfo;

    public UserAuthToken(Session client, SessionIO io,
        UserInfo userinfo, UserAuthListener[] listeners)
    {
        super(client, io, listeners);
        this.userinfo = userinfo;
    }

    public String getMethod()
    {
        return "secure-token@meldavex.com";
    }

    public boolean run() throws DisconnectException
    {
        byte[] username = Message.convertToBytes(session.getUsername());
        String destination = session.getDestination();

        // The check runs before the prompt, so the user is never asked for a token the server no
        // longer accepts.
        if (!isMethodSupported()) {
            if (logger.isDebugEnabled()) {
                logger.debug("secure-token authentication method no longer supported by server");
            }

            return false;
        }

        String token = userinfo.getSecurityToken();

        // A null token means the user canceled: no request is sent and only a canceled event is
        // fired.
        if (token == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("secure-token authentication canceled by user.");
            }
            
            fireCanceled();

            return false;
        }

        byte[] bytes;
        try {
            // UTF-8 is a charset every Java platform must support, so the default-charset fallback
            // only satisfies the checked exception.
            bytes = token.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            bytes = token.getBytes();
        }
        UserAuthRequestTokenMessage requestMessage =
                new UserAuthRequestTokenMessage(username, bytes);

        io.writeMessage(requestMessage);

        // Only one request is sent. The loop just skips banners until the server answers with
        // success or failure.
        while (true) {
            Message response = io.readMessage();

            if (response.getMessageType() == Message.USERAUTH_SUCCESS) {
                if (logger.isDebugEnabled()) {
                    logger.debug("secure-token authentication successful");
                }

                fireSucceeded();

                // success
                return true;
            }
            else if (response.getMessageType() == Message.USERAUTH_FAILURE) {
                // A partial success returns false like a plain failure, after the allowed methods
                // are replaced from the reply.
                UserAuthFailureMessage failure = (UserAuthFailureMessage)response;

                // update the authentication methods supported
                setMethods(failure.getAuthentications());

                if (logger.isDebugEnabled()) {
                    if (failure.isPartialSuccess()) {
                        logger.debug("secure-token authentication partially successful");
                    }
                    else {
                        logger.debug("secure-token authentication failed");
                    }
                }

                fireFailed();

                return false;
            }
            else if (response.getMessageType() == Message.USERAUTH_BANNER) {
                String text = ((UserAuthBannerMessage)response).getMessage();

                userinfo.showBanner(destination, text);
            }
            else {
                // 2 = protocol error disconnect reason
                throw new LocalDisconnectException(
                    2,
                    new LocalizedMsg("com.meldavex.ssh.util.Resources",
                        "ae",
                        new Object[] {response.getMessageName()}));
            }

        } // end while (true)
    }
}
