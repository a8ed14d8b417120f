/*
 * Performs gssapi-with-mic authentication in three ordered steps. It sends a request listing its
 * mechanism identifier and waits for the server's choice, then exchanges tokens with a
 * GssapiContext until the context is established, then sends a MIC over the session data and waits
 * for the verdict. Each step returns false on a failure reply or a GSS error, and run turns any
 * false into one fireFailed call; unexpected message types end the session with a protocol-error
 * disconnect. run's finally block disposes of the context it created for the user and host.
 */
package com.meldavex.ssh.client.userauth;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.client.Session;
import com.meldavex.ssh.client.SessionIO;
import com.meldavex.ssh.client.UserInfo;
import com.meldavex.ssh.exception.DisconnectException;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.identity.GssapiContext;
import com.meldavex.ssh.identity.GssapiException;
import com.meldavex.ssh.identity.GssapiFactory;
import com.meldavex.ssh.message.Message;
import com.meldavex.ssh.message.userauth.UserAuthBannerMessage;
import com.meldavex.ssh.message.userauth.UserAuthFailureMessage;
import com.meldavex.ssh.message.userauth.gssapi.UserAuthGssapiError;
import com.meldavex.ssh.message.userauth.gssapi.UserAuthGssapiErrorToken;
import com.meldavex.ssh.message.userauth.gssapi.UserAuthGssapiMic;
import com.meldavex.ssh.message.userauth.gssapi.UserAuthGssapiResponse;
import com.meldavex.ssh.message.userauth.gssapi.UserAuthGssapiToken;
import com.meldavex.ssh.message.userauth.gssapi.UserAuthRequestGssapiMessage;
import com.meldavex.ssh.util.LocalizedMsg;

import java.util.Arrays;

public final class UserAuthGssapi extends UserAuth {
    private final UserInfo userinfo;
    /**
     * Copied so that later changes to the caller's array can't alter the bytes doMic signs.
     */
    private final byte[] sessionId;
    private final byte[] username;
    /**
     * These identifiers are offered in the request and checked against the server's reply; a reply
     * naming any other identifier makes negotiation fail.
     */
    private static final byte[][] supported_oid = {
            {6,9,42,-122,72,-122,-9,18,1,2,2} // kerberos5
    };

    public UserAuthGssapi(final Session session, final SessionIO io, final byte[] sessionId, final UserInfo userinfo, UserAuthListener[] listeners) {
        super(session, io, listeners);
        this.userinfo = userinfo;
        this.sessionId = Arrays.copyOf(sessionId, sessionId.length);
        this.username = Message.convertToBytes(session.getUsername());
    }

    public String getMethod() {
        return "gssapi-with-mic";
    }

    public boolean run() throws DisconnectException {
        GssapiContext context = null;

        try {
            // If the method no longer supported (i.e. some other auth method called and completed
            // successfully) then we can skip this method.
            if (!isMethodSupported()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("gssapi authentication method no longer supported by server");
                }
                return false;
            }
            
            if (!negotiateGssapiMechanism())
            {
                fireFailed();
                return false;
            }
            
            // The context is created only after negotiation succeeds. A GssapiException here
            // counts as a failure, not a disconnect, and leaves context null so the finally block
            // has nothing to dispose.
            try {
                context = GssapiFactory.getInstance().create(session.getUsername(), session.getHost());
            } catch (GssapiException e) {
                fireFailed();
                return false;
            }

            if (!gssapiTokenAuth(context))
            {
                fireFailed();
                return false;
            }
            
            if (!doMic (context))
            {
                fireFailed();
                return false;                
            }

            // authentication successful
            fireSucceeded();
            return true;
            
        } finally {
            if (context != null) {
                context.dispose();
            }
        }
    }

    @Override
    public Message parseMessage(int messageType, SshBuffer buffer) throws LocalDisconnectException {
        switch (messageType) {
        case Message.USERAUTH_GSSAPI_RESPONSE:
            return UserAuthGssapiResponse.read(buffer);
        case Message.USERAUTH_GSSAPI_TOKEN:
            return UserAuthGssapiToken.read(buffer);
        case Message.USERAUTH_GSSAPI_ERROR:
            return UserAuthGssapiError.read(buffer);
        case Message.USERAUTH_GSSAPI_ERRTOK:
            return UserAuthGssapiErrorToken.read(buffer);
        default:
            throw new LocalDisconnectException(Message.DISCONNECT_PROTOCOL_ERROR, 
                                               new LocalizedMsg("com.meldavex.ssh.util.Resources", "af", new Object[] { Integer.toString(messageType) }));
        }

    }
    
    private boolean negotiateGssapiMechanism() throws DisconnectException
    {
        // The request carries the username bytes and every entry of supported_oid.
        UserAuthRequestGssapiMessage methods = new UserAuthRequestGssapiMessage(username, supported_oid);
        io.writeMessage(methods);

        Message resp = null;
        // Banners may come before the answer; each is shown to the user and reading continues
        // until a non-banner message arrives.
        while (true) {
            resp = io.readMessage();

            if (resp.getMessageType() != Message.USERAUTH_BANNER) {
                // we no longer expect a banner. break out of while(true) loop
                break;
            } else {
                // banner
                String message = ((UserAuthBannerMessage)resp).getMessage();
                userinfo.showBanner(session.getDestination(), message);
            }
        }

        // Anything received back should be a success, a GssapiResponse or a UserAuthFailureMessage
        if (resp.getMessageType() == Message.USERAUTH_SUCCESS) {
            if (logger.isDebugEnabled()) {
                logger.debug("Negotiated gssapi mechanism");
            }
            return true;
        } else if (resp.getMessageType() == Message.USERAUTH_GSSAPI_RESPONSE) {
            // The chosen identifier must equal one entry byte for byte; with no match, control
            // falls through to the final return false without touching the method list.
            byte[] oid = ((UserAuthGssapiResponse)resp).getOid();
            for (int i = 0; i < supported_oid.length; i++) {
                if (Arrays.equals(oid, supported_oid[i])){
                    return true;
                }
            }
        } else if (resp.getMessageType() == Message.USERAUTH_FAILURE) {
            // The server does not support gssapi
            UserAuthFailureMessage failMsg = (UserAuthFailureMessage)resp;
            // Storing the advertised list lets later runs of any method check isMethodSupported.
            setMethods(failMsg.getAuthentications());
            if (logger.isDebugEnabled()) {
                logger.debug("gssapi mechanism not supported");
            }
            return false;
        } else {
            throw new LocalDisconnectException(Message.DISCONNECT_PROTOCOL_ERROR, new LocalizedMsg("com.meldavex.ssh.util.Resources", "ae", new Object[] { resp.getMessageName() }));
        }
        return false;
    }
    
    private boolean gssapiTokenAuth(GssapiContext context) throws DisconnectException
    {
        byte[] token = null;
        UserAuthGssapiToken message;
        Message gss_result = null;
        
        // Each pass gives init the server's last token (null on the first pass) and gets back the
        // next token to send, until the context reports established.
        while (!context.isEstablished()) {
            try {
                token = context.init(token);
            } catch (GssapiException g) {
                return false;
            }
            // A null or empty token means there is nothing to send this round.
            if ((token != null) && (token.length>0)) {
                message = new UserAuthGssapiToken(token);
                io.writeMessage(message);
                message.zeroize();
            }
            // The init call just made may have established the context; then no reply is awaited
            // and the loop ends.
            if (!context.isEstablished()) {
                gss_result = io.readMessage();
                // After an error or error-token message one more message is read, and that message
                // decides the outcome.
                if (gss_result.getMessageType() == Message.USERAUTH_GSSAPI_ERROR ||
                          gss_result.getMessageType() == Message.USERAUTH_GSSAPI_ERRTOK) {
                    gss_result = io.readMessage();
                }
                if (gss_result.getMessageType() == Message.USERAUTH_FAILURE) {
                    UserAuthFailureMessage failMsg = (UserAuthFailureMessage)gss_result;
                    setMethods(failMsg.getAuthentications());
                    return false;
                }
                else {
                    // Any message other than a failure is taken as the server's next token for the
                    // following init call.
                    token = ((UserAuthGssapiToken)gss_result).getToken();
                }
            }
        }
        
        return true;
    }

    private boolean doMic(GssapiContext context) throws DisconnectException
    {
        byte mic[];
        byte[] servicebuf = Message.convertToBytes("ssh-connection");
        byte[] methodbuf = Message.convertToBytes("gssapi-with-mic");
        // The size is the sum of four SSH strings plus one byte for the message-type code. The
        // write order below (session id, USERAUTH_REQUEST, user, service, method) defines the
        // exact bytes the MIC covers, so changing the order or the contents changes what is
        // signed.
        byte[] micbuf = new byte[SshBuffer.getStringSize(sessionId) + 
                                 1 + SshBuffer.getStringSize(username) + 
                                 SshBuffer.getStringSize(servicebuf) +
                                 SshBuffer.getStringSize(methodbuf)];
        SshBuffer buffer = new SshBuffer(micbuf);
        buffer.putString(this.sessionId);
        buffer.putByte((byte) Message.USERAUTH_REQUEST);
        buffer.putString(username);
        buffer.putString(servicebuf);
        buffer.putString(methodbuf);
        
        try {
            // A GSS error while computing the MIC is reported as failure, not as a disconnect.
            mic = context.getMIC(micbuf);
        } catch (GssapiException g) {
            return false;
        }
        
        UserAuthGssapiMic req = new UserAuthGssapiMic(mic);
        io.writeMessage(req);
        
        req.zeroize();

        Message response = null;
        // Banners are handled as in negotiation, and the first non-banner message is the verdict.
        while (true) {
            response = io.readMessage();

            if (response.getMessageType() != Message.USERAUTH_BANNER) {
                break;
            } else {
                String message = ((UserAuthBannerMessage)response).getMessage();
                userinfo.showBanner(session.getDestination(), message);
            }
        }

        if (response.getMessageType() == Message.USERAUTH_SUCCESS) {
            // the MIC is ok
            if (logger.isDebugEnabled()) {
                logger.debug("gssapi authentication successful");
            }
            
            return true;
        } else if (response.getMessageType() == Message.USERAUTH_FAILURE) {
            // the MIC may be ok, but there could be other reasons (server not configured, 
            // no access to mapped user name)
            return false;
        } else {
            // Any reply other than success or failure ends the session with a protocol-error
            // disconnect naming the message.
            throw new LocalDisconnectException(Message.DISCONNECT_PROTOCOL_ERROR, new LocalizedMsg("com.meldavex.ssh.util.Resources", "ae", new Object[] { response.getMessageName() }));
        }
    }
}
