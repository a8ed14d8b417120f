/*
 * Base class for the client's key exchange methods, plus the factory that picks one. create
 * negotiates algorithms from both KEXINIT payloads and returns the subclass for the agreed kex
 * name. Subclasses move state through start and onMessage, and isDone reports when state has
 * reached STATE_END. verifySignature, shared by the subclasses, checks the server host key's
 * signature over the exchange hash and records that key. The negotiated names are exposed through
 * delegating getters, and a static list of supported kex names backs
 * validateKeyExchangeAlgorithms.
 */
package com.meldavex.ssh.client.kex;

import com.meldavex.security.SecurityCleaner;
import com.meldavex.security.SecurityFactory;
import com.meldavex.ssh.client.SessionIO;
import com.meldavex.ssh.exception.InvalidAlgorithmException;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.log.Logger;
import com.meldavex.ssh.message.Message;
import com.meldavex.ssh.message.MessageParser;
import com.meldavex.ssh.security.AlgorithmFactory;
import com.meldavex.ssh.security.SshPublicKey;
import com.meldavex.ssh.security.SshSignature;
import com.meldavex.ssh.util.LocalizedMsg;

import java.security.MessageDigest;
import java.security.Signature;
import java.util.Arrays;
import java.util.List;

public abstract class KeyExchange implements MessageParser
{
    /**
     * The names that create can build; validateKeyExchangeAlgorithms accepts only these.
     */
    static final String keyExchangeMethods[] = {
      "diffie-hellman-group-exchange-sha256",
      "diffie-hellman-group-exchange-sha1",  
      "diffie-hellman-group14-sha1", 
      "diffie-hellman-group1-sha1",
      ECSha2.EC_SHA2_NISTP256,
      ECSha2.EC_SHA2_NISTP384,
      ECSha2.EC_SHA2_NISTP521,     
    };

    protected final SessionIO io;
    SshNegotiatedAlgorithms algorithms;
    /**
     * Subclasses store the next expected message type here.
     */
    protected int state = STATE_INITIAL;
    /**
     * Set by verifySignature; null until a server reply has been checked.
     */
    private SshPublicKey hostPublicKey;

    KeyExchange(SessionIO io, SshNegotiatedAlgorithms algs)
    {
        algorithms = algs;
        this.io = io;
    }

    public String getKexAlgorithm()
    {
        return algorithms.getKexAlgorithm();
    }

    public String getServerHostKeyAlgorithm()
    {
        return algorithms.getServerHostKeyAlgorithm();
    }

    public String getEncryptionAlgorithmC2S()
    {
        return algorithms.getEncryptionAlgorithmC2S();
    }

    public String getEncryptionAlgorithmS2C()
    {
        return algorithms.getEncryptionAlgorithmS2C();
    }

    public String getMacAlgorithmC2S()
    {
        return algorithms.getMacAlgorithmC2S();
    }

    public String getMacAlgorithmS2C()
    {
        return algorithms.getMacAlgorithmS2C();
    }

    public String getCompressionAlgorithmC2S()
    {
        return algorithms.getCompressionAlgorithmC2S();
    }

    public String getCompressionAlgorithmS2C()
    {
        return algorithms.getCompressionAlgorithmS2C();
    }

    public abstract void start() throws LocalDisconnectException;

    public abstract void onMessage(Message message) throws LocalDisconnectException;

    public abstract byte[] getK();
    public abstract byte[] getH();
    public abstract MessageDigest getMessageDigest();

    public SshPublicKey getHostPublicKey()
    {
        return hostPublicKey;
    }

    /**
     * Both values are negative, so neither can equal the positive message numbers that subclasses
     * wait on.
     */
    static final int STATE_INITIAL = -1;
    static final int STATE_END = -2;

    public boolean isDone() { return state == STATE_END; }

    /**
     * Does nothing by default; subclasses that hold key material can override it.
     */
    public void clear()
    {
    }
    
    public static String[] getKeyExchangeAlgorithms(){
        return keyExchangeMethods;
    }
    
    public static void validateKeyExchangeAlgorithms(String algs) throws InvalidAlgorithmException { 
        // A comma-separated list such as "ecdh-sha2-nistp256,foo" is split into names and checked
        // against the supported list.
        List names = Arrays.asList(algs.split(","));
        List acceptable = Arrays.asList(getKeyExchangeAlgorithms());
        
        List lst = AlgorithmFactory.getInvalidAlgorithmNames(names, acceptable);
        // Only the first entry of the list returned by AlgorithmFactory is reported, even when
        // several names are unsupported.
        if (!lst.isEmpty()) {
            String invalid = lst.get(0).toString();
            throw new InvalidAlgorithmException(invalid,
              new LocalizedMsg("com.meldavex.ssh.util.Resources", "ap", new Object[]{invalid}));
        }
    }
    
    void verifySignature(byte K_S[], byte H[], byte sig_of_H[]) throws LocalDisconnectException
    {
      Signature verifier = null;
      try {
          // The host key is decoded with the negotiated host key algorithm and stored before the
          // check, so getHostPublicKey returns it even when verification fails.
          hostPublicKey = SshPublicKey.decode(algorithms.getServerHostKeyAlgorithm(), K_S);
          // The SSH signature blob wraps the raw signature bytes, and only those bytes go to the
          // verifier.
          byte[] signature = SshSignature.decode(sig_of_H).getSignature();

          // Builds a JCA name by concatenation. For example, hash SHA256 with key algorithm RSA
          // gives SHA256withRSA, while an EC key reports EC, which convertForECDSA turns into
          // ECDSA for SHA256withECDSA.
          String signatureAlg = hostPublicKey.getHashAlgorithm() + "with" + convertForECDSA(hostPublicKey.getPublicKey().getAlgorithm());
          verifier = SecurityFactory.getInstance().getSignature(signatureAlg);

          verifier.initVerify(hostPublicKey.getPublicKey());
          verifier.update(H);
          boolean verified = verifier.verify(signature);

          if (!verified) {
            throw new LocalDisconnectException(3,
              new LocalizedMsg("com.meldavex.ssh.util.Resources", "aq"));
          }
      } catch (LocalDisconnectException e) {
          // Rethrown unchanged so the signature-mismatch message is not rewrapped as the generic
          // failure below.
          throw e;
      } catch (Exception e) {
          throw new LocalDisconnectException(3,
            new LocalizedMsg("com.meldavex.ssh.util.Resources", "ad", new Object[]{e.getMessage()}), e);
      } finally {
        // Runs whether verification passed, failed or threw.
        SecurityCleaner.getInstance().clear(verifier);
      }
    }

    private String convertForECDSA(String algorithm)
    {
        // Signature algorithm names use "ECDSA" where the key reports "EC"
        if ("EC".equalsIgnoreCase(algorithm)) {
            algorithm = "ECDSA";
        }

        return algorithm;
    }

    public static KeyExchange create(SessionIO writer, byte[] serverVersion, byte[] clientVersion, byte[] serverPayload, byte[] clientPayload,
      Logger logger) throws LocalDisconnectException
    {
        // Negotiation happens here and can fail with NoMatchingAlgorithmException when a category
        // has no common algorithm.
        SshNegotiatedAlgorithms sshNegotiatedAlgorithms = new SshNegotiatedAlgorithms(serverVersion, clientVersion, serverPayload, clientPayload, logger);

        return create(writer, sshNegotiatedAlgorithms);
    }

    private static KeyExchange create(SessionIO io, SshNegotiatedAlgorithms algs) throws LocalDisconnectException
    {
        KeyExchange kex = null;

        // Uses an exact, case-sensitive match on the negotiated name; any name outside these seven
        // ends the session.
        String kexAlgorithm = algs.getKexAlgorithm();
        if (kexAlgorithm.equals("diffie-hellman-group1-sha1")) {
            kex = DHGroupSha1.createGroup1Sha1(io, algs);
        } else if (kexAlgorithm.equals("diffie-hellman-group14-sha1")) {
           kex = DHGroupSha1.createGroup14Sha1(io, algs);
        } else if (kexAlgorithm.equals("diffie-hellman-group-exchange-sha1")) {
           kex = DHGroupExchange.createGroupExchangeSha1(io, algs);
        } else if (kexAlgorithm.equals("diffie-hellman-group-exchange-sha256")) {
           kex = DHGroupExchange.createGroupExchangeSha256(io, algs);
        } else if (kexAlgorithm.equals(ECSha2.EC_SHA2_NISTP256)) {
           kex = ECSha2.createECSha2Nistp256(io, algs);
        } else if (kexAlgorithm.equals(ECSha2.EC_SHA2_NISTP384)) {
           kex = ECSha2.createECSha2Nistp384(io, algs);
        } else if (kexAlgorithm.equals(ECSha2.EC_SHA2_NISTP521)) {
           kex = ECSha2.createECSha2Nistp521(io, algs);
        } else {
           throw new LocalDisconnectException(3,
             new LocalizedMsg("com.meldavex.ssh.util.Resources", "an"));
        }

        return kex;
    }

}
