package com.meldavex.rx.identifiable.repository.query;

import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.TearOff;
import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.InvalidPasswordException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

/**
 * Remote operations on a private key held on the server side, so the key data is never sent to the
 * caller. Transport failures arrive as InvocationException, alongside the key and signature
 * errors.
 */
public interface DomainPrivateKeyOps extends TearOff {
  /**
   * Sign a challenge with the private key.
   * @param challenge the challenge
   * @param hashAlgorithm the algorithm name for hashing the challenge (e.g. "SHA1withRSA")
   * @param encryptionKey decryption password, or null if the key is not encrypted
   * @return the signature
   */
  byte[] sign(byte[] challenge, String hashAlgorithm, char[] encryptionKey) throws
          InvocationException,
          InvalidPasswordException,
          InvalidKeyEncodingException,
          SignatureException,
          InvalidKeyException,
          NoSuchAlgorithmException,
          InvalidKeySpecException;
}
