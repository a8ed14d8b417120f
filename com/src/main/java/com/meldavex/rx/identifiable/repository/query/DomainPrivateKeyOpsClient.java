package com.meldavex.rx.identifiable.repository.query;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.InvalidPasswordException;

import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

/**
 * Client access to domain private key operations without the need to export the private key data.
 * Release it when the operations are finished.
 */
public class DomainPrivateKeyOpsClient implements Serializable {
  /**
   * Excluded from equals and hashCode, which compare only the encrypted flag.
   */
  @OmitFromEqualsAndHashCode
  private final DomainPrivateKeyOps ops;
  private final boolean encrypted;

  /**
   * Construct an instance.
   * @param ops the remote object for private key operations
   * @param encrypted true if this private key is encrypted
   */
  public DomainPrivateKeyOpsClient(DomainPrivateKeyOps ops, boolean encrypted) {
    this.ops = ops;
    this.encrypted = encrypted;
  }

  /**
   * @return true if this private key is encrypted
   */
  public boolean isEncrypted() {
    return encrypted;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    DomainPrivateKeyOpsClient that = (DomainPrivateKeyOpsClient) o;

    // Two clients with the same encrypted flag are equal even if they wrap different remote
    // objects.
    return encrypted == that.encrypted;
  }

  @Override
  public int hashCode() {
    // Matches equals: only the encrypted flag feeds the hash.
    return encrypted ? 1 : 0;
  }

  /**
   * Sign a challenge with the private key.
   * @param challenge the challenge
   * @param hashAlgorithm the algorithm name for hashing the challenge (e.g. "SHA1withRSA")
   * @param encryptionKey decryption password, or null if the key is not encrypted
   * @return the signature
   */
  public byte[] sign(final byte[] challenge, final String hashAlgorithm, final char[] encryptionKey) throws
          InvalidPasswordException,
          NoSuchAlgorithmException,
          InvalidKeyEncodingException,
          InvalidKeySpecException,
          InvalidKeyException,
          SignatureException,
          RXException {
    try {
      // The password is handed to the remote object, which wipes its array after each call whether
      // or not signing succeeds.
      return ops.sign(challenge, hashAlgorithm, encryptionKey);
    } catch (InvocationException e) {
      // Transport failures are rethrown as RXException, so callers never see InvocationException.
      throw RXException.create(e, ops);
    }
  }

  /**
   * Release the remote object.
   * You should call this method when the client is done
   * in order to release the remote objects.
   */
  public void release() {
    // Frees the remote object exported for this key. Callers must invoke this once they are done
    // signing.
    InvocationCloser.release(ops);
  }
}
