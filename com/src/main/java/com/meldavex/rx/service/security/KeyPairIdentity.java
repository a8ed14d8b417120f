/*
 * Holds one KeyPair given at construction and returns that same object from getKeyPair; no
 * certificate is involved.
 */
package com.meldavex.rx.service.security;

import java.security.KeyPair;

/**
 * An identity that is a bare key pair, without a certificate.
 */
public class KeyPairIdentity
{
  private final KeyPair keyPair;

  public KeyPairIdentity(KeyPair keyPair)
  {
    this.keyPair = keyPair;
  }

  public KeyPair getKeyPair()
  {
    return keyPair;
  }
}
