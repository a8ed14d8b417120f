/*
 * Runs the client side of an elliptic-curve Diffie-Hellman key exchange over one named curve,
 * paired with a SHA-2 digest. start obtains the digest, hands it to the inherited init, sends the
 * client's encoded public point and sets state to 31, so onMessage accepts only the reply.
 * parseMessage turns raw packets of type 30 or 31 into message objects. onReplyMessage takes the
 * server's point, derives the shared secret K, hashes the session transcript into H, and verifies
 * the server's signature over H before marking the exchange finished.
 */
package com.meldavex.ssh.client.kex;

import com.meldavex.security.SecurityFactory;
import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.client.SessionIO;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.message.Message;
import com.meldavex.ssh.message.kex.ecdh.KexECDHInitMessage;
import com.meldavex.ssh.message.kex.ecdh.KexECDHReplyMessage;
import com.meldavex.ssh.util.BufferUtils;
import com.meldavex.ssh.util.LocalizedMsg;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

public class ECSha2 extends ECKeyExchange
{   
    /**
     * Kex names as negotiated; KeyExchange.create maps each one to the matching factory below.
     */
    public static final String EC_SHA2_NISTP256 = "ecdh-sha2-nistp256";
    public static final String EC_SHA2_NISTP384 = "ecdh-sha2-nistp384";
    public static final String EC_SHA2_NISTP521 = "ecdh-sha2-nistp521";    

    /**
     * Digest name looked up through SecurityFactory in start.
     */
    private String messageDigestStr;
        
    private ECSha2(SessionIO io, SshNegotiatedAlgorithms algs, String curveName, String messageDigestAlg)
    {
        super(io, algs, curveName);
        this.messageDigestStr = messageDigestAlg;        
    }

    /**
     * Each factory pairs a curve with its digest. nistp521 uses sha-512 because SHA-2 has no
     * 521-bit variant.
     */
    static ECSha2 createECSha2Nistp256(SessionIO io, SshNegotiatedAlgorithms algorithms)
    {
        return new ECSha2(io, algorithms, "secp256r1", "sha-256");            
    }
    
    static ECSha2 createECSha2Nistp384(SessionIO io, SshNegotiatedAlgorithms algorithms)
    {
        return new ECSha2(io, algorithms, "secp384r1", "sha-384");
    }
    
    static ECSha2 createECSha2Nistp521(SessionIO io, SshNegotiatedAlgorithms algorithms)
    {
        return new ECSha2(io, algorithms, "secp521r1", "sha-512");            
    }

    public void onMessage(Message message) throws LocalDisconnectException
    {
        // state holds the one message type now expected, so a message that arrives before start or
        // after the exchange ends is rejected.
        if (state != message.getMessageType()) {
            throw new LocalDisconnectException(2,
              new LocalizedMsg("com.meldavex.ssh.util.Resources", "ae", new Object[]{message.getMessageName()}));
        }
        if (message instanceof KexECDHReplyMessage) {
            onReplyMessage((KexECDHReplyMessage)message);
            return;
        }
        // A message whose type matched but that is not a reply object is rejected the same way.
        throw new LocalDisconnectException(2,
          new LocalizedMsg("com.meldavex.ssh.util.Resources", "ae", new Object[]{message.getMessageName()}));
    }

    private void onReplyMessage(KexECDHReplyMessage message) throws LocalDisconnectException
    {
        byte[] bytesToHash = null;
        try {
            byte[] K_S = message.getPublicKeyBlob();
            byte[] Q_S = message.getEphemeralPublicKey();

            byte[] V_C = algorithms.getClientVersion();
            byte[] V_S = algorithms.getServerVersion();
            byte[] I_C = algorithms.getClientPayload();
            byte[] I_S = algorithms.getServerPayload();

            byte[] hashSignature = message.getSignature();

            // The server point must be set before getSharedSecret, which builds the peer key from
            // it.
            ec.setServerEphemeralPublicKey(Q_S);

            K = ec.getSharedSecret();

            // The buffer is sized exactly from each field's encoded length, so it fills with no
            // slack; these sizes must cover the same fields, with the same encodings, as the puts
            // below.
            bytesToHash = new byte[SshBuffer.getStringSize(V_C) + SshBuffer.getStringSize(V_S) + 
                                   SshBuffer.getStringSize(I_C) + SshBuffer.getStringSize(I_S) + SshBuffer.getStringSize(K_S) +
                                   SshBuffer.getMPIntSize(Q_C) + SshBuffer.getMPIntSize(Q_S)   + SshBuffer.getMPIntSize(K) ];
            SshBuffer buf = new SshBuffer(bytesToHash);

            // Fields go in the order the transcript hash requires: versions, both KEXINIT
            // payloads, host key blob, the two points, then K. Reordering any of them changes H,
            // and the signature check then fails.
            buf.putString(V_C);
            buf.putString(V_S);
            buf.putString(I_C);
            buf.putString(I_S);
            buf.putString(K_S);

            buf.putMPInt(Q_C);
            buf.putMPInt(Q_S);
            buf.putMPInt(K);

            messageDigest.update(bytesToHash,0,bytesToHash.length);
            H = messageDigest.digest();

            // state reaches STATE_END only after the host key signature over H checks out, so
            // isDone never reports a finished exchange for a server whose signature was not
            // verified.
            verifySignature(K_S,H,hashSignature);
            state = STATE_END;

        } catch (InvalidKeyException e) {        
            throw new LocalDisconnectException(3,
              new LocalizedMsg("com.meldavex.ssh.util.Resources", "ad", new Object[]{e.getMessage()}), e);
        } catch (InvalidKeySpecException e) {
            throw new LocalDisconnectException(3,
              new LocalizedMsg("com.meldavex.ssh.util.Resources", "ad", new Object[]{e.getMessage()}), e);
        } finally {
            // Zeroize the byte array
            BufferUtils.zeroize(bytesToHash);
        }
    }

    public void start() throws LocalDisconnectException
    {
        try {
            // An unknown digest name surfaces here as NoSuchAlgorithmException and ends the
            // session.
            MessageDigest messageDigest = SecurityFactory.getInstance().getMessageDigest(messageDigestStr);
            init(messageDigest);
            // Q_C is kept because the reply handler hashes it into H.
            Q_C = ec.getW();
            io.writeMessage(new KexECDHInitMessage(Q_C));
            // 31 is the reply type that parseMessage recognizes, so onMessage now waits for the
            // server's reply.
            state = 31;
        } catch (NoSuchAlgorithmException e) {        
            throw new LocalDisconnectException(3,
              new LocalizedMsg("com.meldavex.ssh.util.Resources", "ad", new Object[]{e.getMessage()}), e);
        } catch (InvalidAlgorithmParameterException e) {        
            throw new LocalDisconnectException(3,
              new LocalizedMsg("com.meldavex.ssh.util.Resources", "ad", new Object[]{e.getMessage()}), e);
        }
    }
    
    public Message parseMessage(int type, SshBuffer buffer) throws LocalDisconnectException
    {
        // Type 30 is parsed as well, but onMessage accepts only the type held in state, which this
        // class sets to 31.
        switch (type) {
          case 30:
            return KexECDHInitMessage.read(buffer);      
          case 31:      
            return KexECDHReplyMessage.read(buffer);
            
          default:
            throw new LocalDisconnectException(2,
              new LocalizedMsg("com.meldavex.ssh.util.Resources", "af", new Object[]{Integer.toString(type)}));
        }
    }
    
}
