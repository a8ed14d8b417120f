/*
 * Runs the client side of a Diffie-Hellman exchange over a group built into the class, hashing
 * with sha-1. start() sets up the digest and the DiffieHellman helper, loads the chosen prime and
 * generator, and sends e at once, so only one server message is expected. onMessage() accepts that
 * reply, derives K, builds and hashes H, and checks the server's signature over it. The state
 * field carries the expected message number between the two calls, and parseMessage decodes the
 * numbers this exchange uses.
 */
package com.meldavex.ssh.client.kex;

import com.meldavex.security.SecurityFactory;
import com.meldavex.security.util.Hex;
import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.client.SessionIO;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.message.Message;
import com.meldavex.ssh.message.kex.dh.KexDHInitMessage;
import com.meldavex.ssh.message.kex.dh.KexDHReplyMessage;
import com.meldavex.ssh.util.BufferUtils;
import com.meldavex.ssh.util.LocalizedMsg;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

/**
 * Implementation of the following Key Exchange algorithms
 * diffie-hellman-group1-sha1
 * diffie-hellman-group14-sha1
 */
public final class DHGroupSha1 extends DHKeyExchange {
    /**
     * Negotiated names; createGroup1Sha1 and createGroup14Sha1 build the matching instances.
     */
    public static final String DH_GROUP1_SHA1 = "diffie-hellman-group1-sha1";
    public static final String DH_GROUP14_SHA1 = "diffie-hellman-group14-sha1";

    /**
     * Both groups use the single-byte generator 2.
     */
    private static final byte[] gGroup1 = { 0x02 };
    /**
     * The spaces are stripped before hex decoding. The leading 00 byte keeps the value positive
     * when DiffieHellman.setP reads it as signed two's complement.
     */
    private static final byte[] pGroup1 = Hex
            .fromHex(
                    "00FFFFFFFF FFFFFFFF C90FDAA2 2168C234 C4C6628B 80DC1CD129024E08 8A67CC74 020BBEA6 3B139B22 514A0879 8E3404DDEF9519B3 CD3A431B 302B0A6D F25F1437 4FE1356D 6D51C245E485B576 625E7EC6 F44C42E9 A637ED6B 0BFF5CB6 F406B7EDEE386BFB 5A899FA5 AE9F2411 7C4B1FE6 49286651 ECE65381FFFFFFFF FFFFFFFF" //$NON-NLS-1$
            .replaceAll(" ", "")); //$NON-NLS-1$ //$NON-NLS-2$
    private static final byte[] gGroup14 = { 0x02 };
    /**
     * Decoded the same way as pGroup1, with the same leading 00 byte.
     */
    private static final byte[] pGroup14 = Hex
            .fromHex(
                    "00FFFFFFFF FFFFFFFF C90FDAA2 2168C234 C4C6628B 80DC1CD129024E08 8A67CC74 020BBEA6 3B139B22 514A0879 8E3404DDEF9519B3 CD3A431B 302B0A6D F25F1437 4FE1356D 6D51C245E485B576 625E7EC6 F44C42E9 A637ED6B 0BFF5CB6 F406B7EDEE386BFB 5A899FA5 AE9F2411 7C4B1FE6 49286651 ECE45B3DC2007CB8 A163BF05 98DA4836 1C55D39A 69163FA8 FD24CF5F83655D23 DCA3AD96 1C62F356 208552BB 9ED52907 7096966D670C354E 4ABC9804 F1746C08 CA18217C 32905E46 2E36CE3BE39E772C 180E8603 9B2783A2 EC07A28F B5C55DF0 6F4C52C9DE2BCBF6 95581718 3995497C EA956AE5 15D22618 98FA051015728E5A 8AACAA68 FFFFFFFF FFFFFFFF" //$NON-NLS-1$
            .replaceAll(" ", "")); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * These point to the shared static arrays, and this class does not override clear(); zeroing
     * them would change the group for every other instance in the process.
     */
    private final byte p[];
    private final byte g[];

    /**
     * Create a DHGroupSha1 object for initiating the diffie-hellman-group1-sha1 Key Exchange.
     * @param io
     *            The SessionIO to read/write messages over.
     * @param algs
     *            The SshNegotiatedAlgorithms of the SSH session.
     */
    static DHGroupSha1 createGroup1Sha1(SessionIO io, SshNegotiatedAlgorithms algs) {
        return new DHGroupSha1(io, algs, pGroup1, gGroup1);
    }
    
    /**
     * Create a DHGroupSha1 object for initiating the diffie-hellman-group14-sha1 Key Exchange.
     * @param io
     *            The SessionIO to read/write messages over.
     * @param algs
     *            The SshNegotiatedAlgorithms of the SSH session.
     */
    static DHGroupSha1 createGroup14Sha1(SessionIO io, SshNegotiatedAlgorithms algs) {
        return new DHGroupSha1(io, algs, pGroup14, gGroup14);
    }
    
    private DHGroupSha1( SessionIO io, SshNegotiatedAlgorithms algs, byte[] p, byte[] g ) {
        super(io, algs);
        this.p = p;
        this.g = g;
    }
    
    @Override
    public void start() throws LocalDisconnectException {
        try {
            // The digest is sha-1 for both groups, so the hash choice does not depend on which
            // factory was used.
            MessageDigest messageDigest = SecurityFactory.getInstance().getMessageDigest("sha-1"); //$NON-NLS-1$
            init( messageDigest );
            
            // Generate e
            dh.setP(p);
            dh.setG(g);
            // The group is known in advance, so e is generated and sent in start() without waiting
            // for anything from the server.
            e = dh.getE();

            // SSH_MSG_KEXDH_INIT
            io.writeMessage(new KexDHInitMessage(e));

            // Only the reply can follow; there is no group message step as in the group exchange.
            state = 31;  // accept SSH_MSG_KEXDH_REPLY
        } catch ( NoSuchAlgorithmException e ) {
            // An unavailable digest or unusable group parameters both become a disconnect that
            // carries the original exception.
            throw new LocalDisconnectException( 3,
                                                new LocalizedMsg( "com.meldavex.ssh.util.Resources", "ad", //$NON-NLS-1$
                                                new Object[]{e.getMessage()} ),
                                                e );
        } catch ( InvalidAlgorithmParameterException e ) {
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
            // An out-of-order message is rejected before its class is examined.
            throw new LocalDisconnectException(
                2,
                new LocalizedMsg("com.meldavex.ssh.util.Resources", "ae", //$NON-NLS-1$
                new Object[]{msg.getMessageName()})
            );
        }

        // Handle SSH_MSG_KEX_DH_REPLY
        if (msg instanceof KexDHReplyMessage) {
            onReplyMessage((KexDHReplyMessage)msg);
        }
        else {
            // Guards against a message whose number matches state but whose class is not the
            // reply.
            throw new LocalDisconnectException(
                2,
                new LocalizedMsg("com.meldavex.ssh.util.Resources", "ae", //$NON-NLS-1$
                new Object[]{msg.getMessageName()})
            );
        }
    }

    private void onReplyMessage(KexDHReplyMessage msg) throws LocalDisconnectException {
        byte K_S[] = null;
        byte f[] = null;
        byte sig_of_H[] = null;
        byte V_C[], V_S[], I_C[], I_S[];
        byte[] hashInput = null;

        try {
            // Load message
            f = msg.getF();
            K_S = msg.getPublicKeyBlob();
            sig_of_H = msg.getSignature();

            // Load algorithm negotiation
            V_C = algorithms.getClientVersion();
            V_S = algorithms.getServerVersion();
            I_C = algorithms.getClientPayload();
            I_S = algorithms.getServerPayload();

            // Generate K
            dh.setF(f);
            // setF must precede getK, and the private key used here was created by getE() in
            // start(), so a reply handled before start() cannot succeed.
            K = dh.getK();

            // Calculate H
            hashInput = new byte[SshBuffer.getStringSize(V_C)+
                                 SshBuffer.getStringSize(V_S)+
                                 SshBuffer.getStringSize(I_C)+
                                 SshBuffer.getStringSize(I_S)+
                                 SshBuffer.getStringSize(K_S)+
                                 SshBuffer.getMPIntSize(e)+
                                 SshBuffer.getMPIntSize(f)+
                                 SshBuffer.getMPIntSize(K)];

            // The buffer is sized exactly for its eight fields. Here H covers no size bounds, p or
            // g, only the five strings and e, f and K.
            SshBuffer buf = new SshBuffer(hashInput);

            // The order must match what the server hashes: both versions, both kex init payloads,
            // the host key blob, then e, f and K.
            buf.putString(V_C);
            buf.putString(V_S);
            buf.putString(I_C);
            buf.putString(I_S);
            buf.putString(K_S);

            buf.putMPInt(e);
            buf.putMPInt(f);
            buf.putMPInt(K);

            // Digests the whole buffer with the digest stored by init().
            messageDigest.update(hashInput, 0, hashInput.length);
            H = messageDigest.digest();
            
            // Verify H against signature
            verifySignature(K_S, H, sig_of_H);

            // Reached only when verifySignature returns normally.
            state = -2;  // initialisation complete
        }
        catch(InvalidKeyException ex) {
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
            // Wiped whether or not the exchange succeeded, because the buffer contains K.
            BufferUtils.zeroize(hashInput);
        }
    }
    
    @Override
    public Message parseMessage(int msgNum, SshBuffer msg) throws LocalDisconnectException {
        // Only 30 and 31 are decoded here, as init and reply; numbers used by the group exchange,
        // such as 33 or 34, end the session.
        switch(msgNum) {
            case 30:
                return KexDHInitMessage.read(msg);
            case 31:
                return KexDHReplyMessage.read(msg);
            default:
                throw new LocalDisconnectException(
                        2,
                        new LocalizedMsg("com.meldavex.ssh.util.Resources", "af", //$NON-NLS-1$
                        new Object[]{Integer.toString(msgNum)})
                );
        }
    }
}
