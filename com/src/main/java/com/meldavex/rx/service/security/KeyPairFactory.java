/*
 * Contract for creating a key pair from an algorithm name and a key size in bits.
 */
package com.meldavex.rx.service.security;

import com.meldavex.rx.messages.RXException;

import java.security.KeyPair;

public interface KeyPairFactory
{
  KeyPair create(String algorithm, int keySize) throws RXException;
}
