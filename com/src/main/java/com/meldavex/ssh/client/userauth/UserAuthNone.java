package com.meldavex.ssh.client.userauth;

import com.meldavex.ssh.client.Session;
import com.meldavex.ssh.client.SessionIO;
import com.meldavex.ssh.client.UserInfo;
import com.meldavex.ssh.exception.DisconnectException;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.message.Message;
import com.meldavex.ssh.message.userauth.UserAuthBannerMessage;
import com.meldavex.ssh.message.userauth.UserAuthFailureMessage;
import com.meldavex.ssh.message.userauth.none.UserAuthRequestNoneMessage;
import com.meldavex.ssh.util.LocalizedMsg;

/**
 * Includes methods for performing authentication with the "none" authentication method.
 * This user auth is needed to allow the negotiation of authentication
 * methods supported by the server.
 */
public final class UserAuthNone extends UserAuth {

    private final UserInfo userinfo;
    
    public UserAuthNone(final Session session, final SessionIO io, final UserInfo userInfo, final UserAuthListener[] listeners) {
        super(session, io, listeners);
        this.userinfo = userInfo;
    }

    @Override
    public String getMethod() {
        return "none";
    }

    /**
     * Returns true only if the server accepts with no credentials. On failure it stores the
     * server's method list, which the other methods then check. It fires no listener events.
     */
    public boolean run() throws DisconnectException {
        final String username = session.getUsername();
        final String destination = session.getDestination();

        // Send the message to the server.
        io.writeMessage(new UserAuthRequestNoneMessage(username));

        Message response;

        // Banners may come before the answer, so reading continues until success or failure.
        for (;;) {
            response = io.readMessage();

            // Various reactions
            switch (response.getMessageType()) {
                case Message.USERAUTH_SUCCESS:
                    return true;

                case Message.USERAUTH_FAILURE:
                    UserAuthFailureMessage failMsg = (UserAuthFailureMessage)response;
                    setMethods(failMsg.getAuthentications());
                    return false;

                case Message.USERAUTH_BANNER:
                    String message = ((UserAuthBannerMessage)response).getMessage();
                    // userinfo is only used for banners in this class.
                    userinfo.showBanner(destination, message);
                    // The auth request has returned without telling us what to do
                    // next, so we have no choice but to keep reading/processing below until
                    // we get some kind of response.
                    break;
                default:
                    throw new LocalDisconnectException(Message.DISCONNECT_PROTOCOL_ERROR, new LocalizedMsg("com.meldavex.ssh.util.Resources", "ae", new Object[] { response.getMessageName() }));
            }
        }
    }
}
