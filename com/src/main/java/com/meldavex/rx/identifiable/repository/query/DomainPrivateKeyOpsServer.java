package com.meldavex.rx.identifiable.repository.query;

import com.meldavex.rx.rmi2.AbstractTearOff;
import com.meldavex.security.SecurityCleaner;
import com.meldavex.security.keyfile.EncryptedPrivateKeyFile;
import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.InvalidPasswordException;
import com.meldavex.security.keyfile.PrivateKeyFile;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.identity.PassphraseCallback;
import com.meldavex.ssh.identity.PrivateKeyOps;
import com.meldavex.ssh.identity.PrivateKeyOpsFactory;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

/**
 * Server implementation of {@link DomainPrivateKeyOps}.
 */
public class DomainPrivateKeyOpsServer extends AbstractTearOff implements DomainPrivateKeyOps {
  private final PrivateKeyOps ops;

  /**
   * Construct an instance.
   * @param privateKeyFile the private key file to use for the operations
   */
  public DomainPrivateKeyOpsServer(PrivateKeyFile privateKeyFile) {
    // Signing goes through this wrapper, so the key file is not exposed through this class.
    this.ops = new PrivateKeyOpsFactory().create(privateKeyFile);
    // Exported last, so the object is reachable remotely only after ops has been set.
    export();
  }

  /**
   * Construct an instance.
   * @param encryptedPrivateKeyFile the private key file to use for the operations
   */
  public DomainPrivateKeyOpsServer(EncryptedPrivateKeyFile encryptedPrivateKeyFile) {
    this.ops = new PrivateKeyOpsFactory().create(encryptedPrivateKeyFile);
    export();
  }

  /**
   * Sign a challenge with the private key.
   * @param challenge the challenge
   * @param hashAlgorithm the algorithm name for hashing the challenge (e.g. "SHA1withRSA")
   * @param encryptionKey decryption password, or null if the key is not encrypted
   * @return the signature
   */
  @Override
  public byte[] sign(final byte[] challenge, final String hashAlgorithm, final char[] encryptionKey) throws
          InvalidPasswordException,
          InvalidKeyEncodingException,
          SignatureException,
          InvalidKeyException,
          NoSuchAlgorithmException,
          InvalidKeySpecException {
    try {
      // The callback hands out the caller's array when it is asked for it. The array must
      // therefore stay intact until ops.sign returns.
      PassphraseCallback passphraseCallback = new PassphraseCallback() {
        @Override
        public char[] getPassword() {
          return encryptionKey;
        }
      };
      // A null password is passed through unchanged for keys that are not encrypted.
      return ops.sign(challenge, hashAlgorithm, passphraseCallback);
    } catch (LocalDisconnectException e) {
      // The disconnect exception is not declared by sign, so it is wrapped in an unchecked
      // exception.
      throw new IllegalStateException(e);
    } finally {
      // Wipes the password after every call, successful or failed, so callers cannot reuse the
      // array.
      SecurityCleaner.getInstance().clear(encryptionKey);
    }
  }

}
