/*
 * Turns key files into KeyPairIdentity objects and also makes new identities from a
 * KeyPairGenerator. Loading is inherited from AbstractKeyPairIdentityFactory, which calls back
 * create with the keys it read. getInstance pairs one stream factory for the private key file with
 * another for the public key file. generate is static and needs no files, so code that only makes
 * fresh keys never builds a factory.
 */
package com.meldavex.rx.service.security;

import com.meldavex.rx.jni.rxnative.FileInputStreamFactory;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.security.SecurityFactory;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Loads key pair identities from key files, and generates new ones.
 */
public class KeyPairIdentityFactory extends AbstractKeyPairIdentityFactory<KeyPairIdentity>
{
  public static KeyPairIdentityFactory getInstance(FileInputStreamFactory privateInputStreamFactory,
                                                   FileInputStreamFactory publicInputStreamFactory)
  {
    return new KeyPairIdentityFactory(privateInputStreamFactory, publicInputStreamFactory);
  }

  /**
   * Generates a new key pair of the algorithm and key length.
   *
   * @throws RXException if the algorithm is not available
   */
  public static KeyPairIdentity generate(String algorithm, int keyLength) throws RXException
  {
    try
    {
      // The generator comes from SecurityFactory, not from KeyPairGenerator.getInstance. An
      // unknown algorithm surfaces as NoSuchAlgorithmException, which the catch below wraps as an
      // internal error.
      KeyPairGenerator generator = SecurityFactory.getInstance().getKeyPairGenerator(algorithm);
      // KeyPairGenerator.initialize throws the unchecked InvalidParameterException for a length
      // the algorithm does not support. It is not caught here, so it reaches the caller unwrapped.
      generator.initialize(keyLength);
      return new KeyPairIdentity(generator.generateKeyPair());
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new RXException(new RXInternalError(), e);
    }
  }

  private KeyPairIdentityFactory(FileInputStreamFactory privateInputStreamFactory,
                                 FileInputStreamFactory publicInputStreamFactory)
  {
    super(privateInputStreamFactory, publicInputStreamFactory);
  }

  @Override
  public KeyPairIdentity create(PrivateKey privateKey, PublicKey publicKey)
  {
    // KeyPair's constructor takes the public key first, so the arguments are swapped relative to
    // this method's parameter order.
    return new KeyPairIdentity(new KeyPair(publicKey, privateKey));
  }
}
