/*
 * Authenticates the SSH user with public keys. run walks the identities from the repository and,
 * for each identity, every algorithm it supports. For each one it first sends an unsigned request
 * to learn whether the server will accept the key, then signs session-bound data and sends the
 * signed request. Replies are read in loops that show any banners, return on an accept, success or
 * failure reply, and disconnect on anything else. Failure replies update the methods the server
 * still allows, and listeners get failed, canceled or succeeded events for each identity.
 */
package com.meldavex.ssh.client.userauth;

import com.meldavex.security.UnexpectedSecurityException;
import com.meldavex.security.keyfile.InvalidPasswordException;
import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.client.Session;
import com.meldavex.ssh.client.SessionIO;
import com.meldavex.ssh.client.UserInfo;
import com.meldavex.ssh.exception.DisconnectException;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.identity.Identity;
import com.meldavex.ssh.identity.IdentityIterator;
import com.meldavex.ssh.identity.IdentityRepository;
import com.meldavex.ssh.message.Message;
import com.meldavex.ssh.message.userauth.UserAuthBannerMessage;
import com.meldavex.ssh.message.userauth.UserAuthFailureMessage;
import com.meldavex.ssh.message.userauth.publickey.UserAuthPkOkMessage;
import com.meldavex.ssh.message.userauth.publickey.UserAuthRequestPublicKeyMessage;
import com.meldavex.ssh.util.LocalizedMsg;

import java.util.List;

/**
 * User authentication using public keys.
 */
public final class UserAuthPublicKey extends UserAuth
{
    // The user we use to communicate with the end user
    private final UserInfo userinfo;

    // identities to try
    private final IdentityRepository identityRepository;

    // for signature data
    private final byte[] sessionId;

    public UserAuthPublicKey(Session client, SessionIO io,
        UserInfo userinfo, IdentityRepository identityRepository,
        byte[] sessionId, UserAuthListener[] listeners)
    {
        super(client, io, listeners);
        this.userinfo = userinfo;
        this.identityRepository = identityRepository;
        this.sessionId = sessionId;
    }

    public String getMethod()
    {
        return "publickey";
    }

    public boolean run() throws DisconnectException
    {
        // With no repository there is nothing to offer, so the method gives up before sending any
        // request.
        if (identityRepository == null) {
            return false;
        }

        logger.debug("Start user public key auth");

        // The user name is converted once and reused in every request and every signed blob for
        // all identities.
        byte[] username = Message.convertToBytes( session.getUsername() );

        IdentityIterator identIter = identityRepository.iterator();

        // The loop only ends by returning: false when the server drops publickey or the identities
        // run out, true on success. DisconnectException from the session I/O propagates out of it.
        while (true) {
            // isMethodSupported reflects the setMethods calls made by authenticate on failure
            // replies. It is checked once per identity, so the remaining algorithms of the current
            // identity are still tried.
            if (isMethodSupported() == false) {
                if (logger.isDebugEnabled())
                    logger.debug("publickey authorization method no longer supported by server");
                return false;
            }

            if (identIter.hasNext() == false) {
                // no more identities to try
                if (logger.isDebugEnabled()) {
                    logger.debug("No more identities to try");
                }
                return false;
            }

            // get the next identity
            Identity identity = identIter.next();
            List supportedAlgs = identity.getSupportedAlgorithms();

            // try public key algorithm types:
            for (int algX = 0; algX < supportedAlgs.size(); algX++) {
                // The list is raw, so each element is cast to String here.
                String algorithmName = (String)supportedAlgs.get(algX);

                logger.debug("UserAuthPublicKey.start(): identity: " + identity.getName() + ", algorithm: " + algorithmName);

                // setAlgorithmName is called before getEncoded and sign for this algorithm. When
                // it returns false, the algorithm is skipped and the next one is tried.
                if (false == identity.setAlgorithmName(algorithmName)) {
                    logger.warn("Failed to set the algorithm name");
                    continue;
                }
                
                try {
                    byte[] pk_algorithm = Message.convertToBytes( algorithmName );
                    byte[] publicKey = identity.getEncoded();
                    byte[] signature;

                    // first determine if the server will accept this identity
                    if (isIdentityAcceptable(identity,
                        username, pk_algorithm, publicKey) == false) {
                        // the server doesn't accept this identity
                        fireFailed(identity);
                        continue;
                    }

                    // get the public key signature
                    signature = getSignature(identity, username,
                        pk_algorithm, publicKey);

                    // getSignature returns null after three wrong passphrases, or when sign itself
                    // returns null. Either way a canceled event is fired and the next algorithm is
                    // tried.
                    if (signature == null) {
                        // user canceled attempt to get signature for identity
                        // so try the next identity/algorithm
                        fireCanceled(identity);
                        continue;
                    }

                    // try to authenticate using the identity and signature
                    if (authenticate(identity, username, pk_algorithm, publicKey, signature)) {
                        // auth succeeded
                        return true;
                    }
                }
                catch (UnexpectedSecurityException ex) {
                    // The error is logged and the loop moves on to the next algorithm instead of
                    // ending the whole method.
                    logger.warn("An error occurred attempting to authenticate with identity: " +
                        identity.getName(), ex);
                }
            }
        } // end while(true)
    }

    /**
     * Only PK_OK is decoded here. Any other type passed in ends the connection with disconnect
     * reason 2.
     */
    public Message parseMessage(int messageType, SshBuffer buffer)
        throws LocalDisconnectException
    {
        switch (messageType) {
            case UserAuthPkOkMessage.SSH_MSG_USERAUTH_PK_OK:
                return UserAuthPkOkMessage.read(buffer);

            default:
                // 2 = protocol error disconnect reason
                throw new LocalDisconnectException(
                    2,
                    new LocalizedMsg("com.meldavex.ssh.util.Resources",
                        "af",
                        new Object[] {Integer.toString(messageType)}));
        }
    }

    /**
     * Determine if the SSH server will accept the identity for authentication.
     */
    private boolean isIdentityAcceptable(
        Identity identity, byte[] username,
        byte[] pk_algorithm, byte[] publicKey)
        throws DisconnectException
    {
        // send a userauth request for a public key
        io.writeMessage(
            new UserAuthRequestPublicKeyMessage(username, pk_algorithm, publicKey));

        // Any number of banners may arrive before the answer. Each one is shown and the loop reads
        // again until PK_OK or a failure reply arrives.
        while (true) {
            Message response = io.readMessage();

            if (response.getMessageType() ==
                UserAuthPkOkMessage.SSH_MSG_USERAUTH_PK_OK) {

                if (logger.isDebugEnabled())
                    logger.debug("The SSH server will accept identity: " +
                        identity.getName() + ", algorithm: " +
                        Message.convertToString(pk_algorithm));

                return true;
            }
            else if (response.getMessageType() ==
                Message.USERAUTH_FAILURE) {

                if (logger.isDebugEnabled())
                    logger.debug("The SSH server will NOT accept identity: " +
                        identity.getName() + ", algorithm: " +
                        Message.convertToString(pk_algorithm));

                return false;
            }
            else if (response.getMessageType() ==
                Message.USERAUTH_BANNER) {

                // The cast relies on the message reader producing a UserAuthBannerMessage for the
                // banner type.
                String message = ((UserAuthBannerMessage) response).getMessage();

                userinfo.showBanner(session.getDestination(), message);
            }
            else {
                // Any other reply is a protocol error (reason 2), and the localized text carries
                // the unexpected message's name.
                throw new LocalDisconnectException(
                    2,
                    new LocalizedMsg("com.meldavex.ssh.util.Resources",
                        "ae",
                        new Object[] {response.getMessageName()}));
            }
        }
    }

    /**
     * Get the signature from the identity.
     * @return byte[] signature; or null if the user cancels
     */
    private byte[] getSignature(Identity identity,
        byte[] username, byte[] pk_algorithm, byte[] publicKey)
        throws UnexpectedSecurityException, LocalDisconnectException
    {
        // build the data to be signed
        byte[] sshConnection = Message.convertToBytes( "ssh-connection" );
        byte[] publickey = Message.convertToBytes( "publickey" );

        // The size is the sum of each string field's encoded size, plus the two single bytes for
        // the message number and the TRUE flag. It has to match the put calls below exactly,
        // because the buffer is sized to them.
        byte[] sigbuf = new byte[
            SshBuffer.getStringSize(sessionId) + 1 +
            SshBuffer.getStringSize(username) +
            SshBuffer.getStringSize(sshConnection) +
            SshBuffer.getStringSize(publickey) + 1 +
            SshBuffer.getStringSize(pk_algorithm) +
            SshBuffer.getStringSize(publicKey)
        ];
        // The fields follow the publickey signature layout of RFC 4252: session identifier,
        // request message number, user name, service, method name, TRUE, algorithm name and key
        // blob. The server rebuilds the same bytes to verify the signature, so any change in order
        // or value makes verification fail.
        SshBuffer bb = new SshBuffer(sigbuf);
        bb.putString(sessionId);
        bb.putByte( (byte)50 ); // SSH_MSG_USERAUTH_REQUEST
        bb.putString(username);
        bb.putString(sshConnection);
        bb.putString(publickey);
        bb.putByte( (byte)1 ); // TRUE
        bb.putString(pk_algorithm);
        bb.putString(publicKey);

        // The callback holds the passphrase the user enters. It is cleared after each wrong
        // passphrase so the next sign asks again, and it is cleared in the finally block on every
        // exit, including success and exceptions.
        IdentityPassphrase passphraseCallback = new IdentityPassphrase(userinfo, identity);

        try {
            // we will attempt to get the signature three times
            for (int count = 0; count < 3; count++) {
                // At most three sign calls are made. A wrong passphrase clears the callback and
                // retries, and after the third wrong one the loop ends and null is returned.
                // LocalDisconnectException passes through unchanged, while other exceptions become
                // UnexpectedSecurityException, which run catches per algorithm.
                try {
                    return identity.sign(sigbuf, passphraseCallback);
                }
                catch (InvalidPasswordException ex) {
                    // clear the password and try again
                    passphraseCallback.clear();
                }
                catch (LocalDisconnectException ex) {
                    // rethrow
                    throw ex;
                }
                catch (Exception ex) {
                    throw new UnexpectedSecurityException(ex);
                }
            }
        }
        finally {
            // clear the password data
            passphraseCallback.clear();
        }

        // we can't establish the identity, signature can't be created
        return null;
    }

    /**
     * Try to authenticate the identity.
     */
    private boolean authenticate(Identity identity,
        byte[] username, byte[] pk_algorithm, byte[] publicKey, byte[] signature)
        throws DisconnectException
    {
        // send a public key request message
        io.writeMessage(
            new UserAuthRequestPublicKeyMessage(
                username, pk_algorithm, publicKey, signature));

        // Banners are shown and skipped until a success or failure reply arrives. Any other
        // message type disconnects with reason 2.
        while (true) {
            Message response = io.readMessage();

            if (response.getMessageType() ==
                Message.USERAUTH_SUCCESS) {
                // succeeded
                if (logger.isDebugEnabled())
                    logger.debug("publickey authentication succeeded for identity: " +
                        identity.getName() + ", algorithm: " +
                        Message.convertToString(pk_algorithm));

                // This is the only place a succeeded event is fired for publickey, and only after
                // the server confirms the signed request.
                fireSucceeded(identity);

                return true;
            }

            if (response.getMessageType() ==
                Message.USERAUTH_FAILURE) {
                // A partial success is handled like a failure: the allowed methods are replaced
                // from the reply and run receives false. The partial flag changes only the log
                // text.
                UserAuthFailureMessage failure =
                    (UserAuthFailureMessage)response;

                // failed, update the authentication methods supported
                setMethods( failure.getAuthentications() );

                if (logger.isDebugEnabled()) {
                    if (failure.isPartialSuccess())
                        logger.debug("publickey authentication partially " +
                            "succeeded for identity: " + identity.getName() +
                            ", algorithm: " + Message.convertToString(pk_algorithm));
                    else
                        logger.debug("publickey authentication failed for " +
                            "identity: " + identity.getName() +
                            ", algorithm: " + Message.convertToString(pk_algorithm));
                }

                // A failed event is fired here as well as after a rejected probe, so listeners may
                // see one per algorithm tried.
                fireFailed(identity);

                return false;
            }
            else if (response.getMessageType() ==
                Message.USERAUTH_BANNER) {

                String message = ((UserAuthBannerMessage) response).getMessage();

                userinfo.showBanner(session.getDestination(), message);
            }
            else {
                // Unexpected replies end the connection with protocol error reason 2.
                throw new LocalDisconnectException(
                    2,
                    new LocalizedMsg("com.meldavex.ssh.util.Resources",
                        "ae",
                        new Object[] {response.getMessageName()}));
            }

        } // end while (true)
    }
}
