/*
 * Runs the client side of a Diffie-Hellman exchange in which the server chooses the group. start()
 * sets up the digest and the DiffieHellman helper and sends the min/want/max size request.
 * onMessage() first takes the server's group, answers with the client value e, and then takes the
 * reply, from which it derives K and the exchange hash H and checks the signature over H. The
 * state field holds the message number expected next, so calls must come in the order start, group
 * message, reply message. parseMessage turns raw message numbers into the typed messages that
 * onMessage checks.
 */
package com.meldavex.ssh.client.kex;

import com.meldavex.security.SecurityFactory;
import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.client.SessionIO;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.message.Message;
import com.meldavex.ssh.message.kex.dhgex.KexDHGEXGroupMessage;
import com.meldavex.ssh.message.kex.dhgex.KexDHGEXInitMessage;
import com.meldavex.ssh.message.kex.dhgex.KexDHGEXReplyMessage;
import com.meldavex.ssh.message.kex.dhgex.KexDHGEXRequestMessage;
import com.meldavex.ssh.util.BufferUtils;
import com.meldavex.ssh.util.LocalizedMsg;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

/**
 * Implementation of the following Key Exchange algorithms.
 * diffie-hellman-group-exchange-sha1
 * diffie-hellman-group-exchange-sha256
 */
public final class DHGroupExchange extends DHKeyExchange {
    /**
     * Negotiated names; createGroupExchangeSha1 and createGroupExchangeSha256 build instances that
     * hash with sha-1 and sha-256 respectively.
     */
    public static final String DH_GROUP_EXCHANGE_SHA1 = "diffie-hellman-group-exchange-sha1";
    public static final String DH_GROUP_EXCHANGE_SHA256 = "diffie-hellman-group-exchange-sha256";

    /**
     * Digest name looked up through SecurityFactory in start(); set only by the private
     * constructor.
     */
    private String messageDigestStr;
    /**
     * Group size bounds in bits: they are sent in the request and hashed into H, and min also
     * rejects a smaller received p. Changing them after start() would make the hashed values
     * differ from the ones requested.
     */
    private int min = 1024;
    private int want = 2048;
    private int max = 8192;
    /**
     * Prime and generator taken from the server's group message; null until it arrives, and read
     * again when H is built.
     */
    private byte p[], g[];

    /**
     * Create a DHGroupExchange object for initiating the diffie-hellman-group-exchange-sha1 Key Exchange.
     * @param io
     *            The SessionIO to read/write messages over.
     * @param algs
     *            The SshNegotiatedAlgorithms of the SSH session.
     */
    public static DHGroupExchange createGroupExchangeSha1(SessionIO io, SshNegotiatedAlgorithms algs) {
        return new DHGroupExchange( io, algs, "sha-1" );
    }
    
    /**
     * Create a DHGroupExchange object for initiating the diffie-hellman-group-exchange-sha256 Key Exchange.
     * @param io
     *            The SessionIO to read/write messages over.
     * @param algs
     *            The SshNegotiatedAlgorithms of the SSH session.
     */
    public static DHGroupExchange createGroupExchangeSha256(SessionIO io, SshNegotiatedAlgorithms algs) {
        return new DHGroupExchange( io, algs, "sha-256" );
    }
    
    private DHGroupExchange( SessionIO io, SshNegotiatedAlgorithms algs, String messageDigestStr ) {
        super(io, algs);
        
        this.messageDigestStr = messageDigestStr;
    }

    @Override
    public void clear() {
        super.clear();

        // Unlike the fixed groups, p and g here are per-instance arrays from the group message, so
        // they can be wiped.
        BufferUtils.zeroize(p);
        BufferUtils.zeroize(g);
    }

    @Override
    public void start() throws LocalDisconnectException {
        try {
            // The digest is looked up before anything is written, so an unavailable algorithm ends
            // the exchange with a disconnect and no request is sent.
            MessageDigest messageDigest = SecurityFactory.getInstance().getMessageDigest(messageDigestStr);
            init( messageDigest );

            // SSH_MSG_KEX_DH_GEX_REQUEST
            io.writeMessage(new KexDHGEXRequestMessage(min, want, max));

            // From here onMessage accepts only the group message.
            state = 31;  // accept SSH_MSG_KEX_DH_GEX_GROUP
        } catch ( NoSuchAlgorithmException e ) {
            throw new LocalDisconnectException( 3,
                                                new LocalizedMsg( "com.meldavex.ssh.util.Resources", "ad", //$NON-NLS-1$
                                                new Object[]{e.getMessage()} ),
                                                e );
        }
    }
    
    @Override
    public void onMessage(Message msg) throws LocalDisconnectException {
        // Ensure we received the correct message type
        if (state != msg.getMessageType()) {
            // A message that arrives out of order is rejected even when this class knows its type,
            // because state names exactly one expected number.
            throw new LocalDisconnectException(
                2,
                new LocalizedMsg("com.meldavex.ssh.util.Resources", "ae", //$NON-NLS-1$
                new Object[]{msg.getMessageName()})
            );
        }

        // Handle SSH_MSG_KEX_DH_GEX_GROUP and SSH_MSG_KEX_DH_GEX_REPLY
        if (msg instanceof KexDHGEXGroupMessage) {
            onGroupMessage((KexDHGEXGroupMessage)msg);
        }
        else if (msg instanceof KexDHGEXReplyMessage) {
            onReplyMessage((KexDHGEXReplyMessage)msg);
        }
        else {
            // Reached when the message number matches state but the object is neither of the two
            // handled message classes.
            throw new LocalDisconnectException(
                2,
                new LocalizedMsg("com.meldavex.ssh.util.Resources", "ae", //$NON-NLS-1$
                new Object[]{msg.getMessageName()})
            );
        }
    }
    
    private void onGroupMessage(KexDHGEXGroupMessage msg) throws LocalDisconnectException {
        try {
            // Save p and g and generate e
            p = msg.getP();
            g = msg.getG();
            // BigInteger(1, p) reads p as unsigned, so a leading sign byte adds nothing. For
            // example, a 128-byte p with its top bit set has bitLength 1024 and passes with min
            // 1024, while a 96-byte p gives 768 and is rejected.
            if (new BigInteger(1, p).bitLength() < min) {
                throw new LocalDisconnectException(
                    3,
                    new LocalizedMsg("com.meldavex.ssh.util.Resources", "ad", //$NON-NLS-1$
                    new Object[]{"DH group smaller than " + min + " bits"})
                );
            }
            // p and g must be set before getE(), which builds the key pair from them on its first
            // call.
            dh.setP(p);
            dh.setG(g);
            e = dh.getE();

            // SSH_MSG_KEX_DH_GEX_INIT
            io.writeMessage(new KexDHGEXInitMessage(e));

            // After e is sent, only the reply is accepted.
            state = 33;  // accept SSH_MSG_KEX_DH_GEX_REPLY
        }
        catch (InvalidAlgorithmParameterException ex) {
            throw new LocalDisconnectException(
                3,
                new LocalizedMsg("com.meldavex.ssh.util.Resources", "ad", //$NON-NLS-1$
                new Object[]{ex.getMessage()}),
                ex
            );
        }
    }

    private void onReplyMessage(KexDHGEXReplyMessage msg) throws LocalDisconnectException {
        byte K_S[] = null;
        byte f[] = null;
        byte sig_of_H[] = null;
        byte V_C[], V_S[], I_C[], I_S[];
        byte[] hashInput = null;
        
        try {
            // Load message
            K_S = msg.getPublicKeyBlob();
            f = msg.getF();
            sig_of_H = msg.getSignature();

            // Load algorithm negotiation
            V_C = algorithms.getClientVersion();
            V_S = algorithms.getServerVersion();
            I_C = algorithms.getClientPayload();
            I_S = algorithms.getServerPayload();

            // Generate K
            dh.setF(f);
            // setF must come first, because getK combines the server value f with the private key
            // that getE() created in onGroupMessage.
            K = dh.getK();

            // Calculate H
            hashInput = new byte[SshBuffer.getStringSize(V_C)+
                                 SshBuffer.getStringSize(V_S)+
                                 SshBuffer.getStringSize(I_C)+
                                 SshBuffer.getStringSize(I_S)+
                                 SshBuffer.getStringSize(K_S)+
                                 4+ // min
                                 4+ // want
                                 4+ // max
                                 SshBuffer.getMPIntSize(p)+
                                 SshBuffer.getMPIntSize(g)+
                                 SshBuffer.getMPIntSize(e)+
                                 SshBuffer.getMPIntSize(f)+
                                 SshBuffer.getMPIntSize(K)];
            // hashInput is sized as the exact sum of each field's encoded size, plus 4 bytes for
            // each of the three int bounds. Any field added to the puts below must also be added
            // to that sum, or the buffer will be too small or leave unfilled bytes in the hash.
            SshBuffer buf = new SshBuffer(hashInput);

            // Both sides must hash the fields in this order: the versions, the kex init payloads,
            // the host key blob, the three bounds, p, g, e, f and then K. Any reordering gives an
            // H that the server's signature will not match.
            buf.putString(V_C);
            buf.putString(V_S);
            buf.putString(I_C);
            buf.putString(I_S);
            buf.putString(K_S);

            buf.putInt(min);
            buf.putInt(want);
            buf.putInt(max);

            buf.putMPInt(p);
            buf.putMPInt(g);
            buf.putMPInt(e);
            buf.putMPInt(f);
            buf.putMPInt(K);

            // The whole exactly-filled buffer is digested once; the result is what getH() later
            // returns.
            messageDigest.update(hashInput, 0, hashInput.length);
            H = messageDigest.digest();

            // Verify H against signature
            verifySignature(K_S, H, sig_of_H);
            
            // If verifySignature throws, state is left unchanged and the exchange does not
            // complete.
            state = -2;  // initialisation complete
        }
        catch(InvalidKeyException ex) {
            // Key errors raised while deriving K or checking the signature become a disconnect
            // with the cause attached.
            throw new LocalDisconnectException(
                3,
                new LocalizedMsg("com.meldavex.ssh.util.Resources", "ad", //$NON-NLS-1$
                new Object[]{ex.getMessage()}),
                ex
            );
        }
        catch(InvalidKeySpecException ex) {
            throw new LocalDisconnectException(
                3,
                new LocalizedMsg("com.meldavex.ssh.util.Resources", "ad", //$NON-NLS-1$
                new Object[]{ex.getMessage()}),
                ex
            );
        } finally {
            // The buffer contains K, so it is wiped on every exit, success or failure; H itself is
            // kept for getH().
            BufferUtils.zeroize(hashInput);
        }
    }
    
    @Override
    public Message parseMessage(int msgNum, SshBuffer msg) throws LocalDisconnectException {
        // Message numbers here are specific to this exchange method: 31 is the group message in
        // this class, but DHGroupSha1 reads 31 as its reply, so each exchange class decodes its
        // own messages. Any other number ends the session.
        switch(msgNum) {
            case 34:
                return KexDHGEXRequestMessage.read(msg);
            case 31:
                return KexDHGEXGroupMessage.read(msg);
            case 32:
                return KexDHGEXInitMessage.read(msg);
            case 33:
                return KexDHGEXReplyMessage.read(msg);
            default:
                throw new LocalDisconnectException(
                        2,
                        new LocalizedMsg("com.meldavex.ssh.util.Resources", "af", //$NON-NLS-1$
                        new Object[]{Integer.toString(msgNum)})
                );
        }
    }
}
