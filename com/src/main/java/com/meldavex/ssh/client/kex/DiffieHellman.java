/*
 * Wraps the platform's DiffieHellman key pair generator, key factory and key agreement to compute
 * one side of a Diffie-Hellman exchange. The required order is init(), then setP() and setG(),
 * then getE() to create the key pair and read its public value, then setF() with the peer's value
 * and getK() for the shared secret. Byte arrays are read and written as signed big-endian
 * two's-complement integers, and clear() discards the key pair, the secret and two of the engines.
 */
package com.meldavex.ssh.client.kex;

import com.meldavex.security.SecurityCleaner;
import com.meldavex.security.SecurityFactory;
import com.meldavex.ssh.util.BufferUtils;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

/**
 * This class implements the core of the Diffie Hellman Key Exchange.
 */
public class DiffieHellman {

  /**
   * Built from two's-complement bytes, so an input whose first byte has its top bit set becomes
   * negative.
   */
  private BigInteger         prime;
  private BigInteger         generator;   

  /**
   * Created lazily by the first getE() and reused after that.
   */
  private KeyPair            myKeyPair;

  private BigInteger         yourPublicValue;

  /**
   * Cached by the first getK(); later setF() calls do not change it.
   */
  private byte[]             sharedSecret;

  private KeyPairGenerator   myKeyPairGenerator;
  private KeyFactory         myKeyFactory;
  private KeyAgreement       myKeyAgree;

  DiffieHellman() {
  }


  public void init() throws NoSuchAlgorithmException {
    // The same algorithm name is used to obtain all three engines.
    String diffieHellman = "DiffieHellman"; //$NON-NLS-1$
    myKeyPairGenerator = SecurityFactory.getInstance().getKeyPairGenerator(diffieHellman);
    myKeyFactory = SecurityFactory.getInstance().getKeyFactory(diffieHellman);
    myKeyAgree = SecurityFactory.getInstance().getKeyAgreement(diffieHellman);
  }

  /**
   * Returns a DiffieHellman public key.
   *
   * @return a DiffieHellman public key.
   */
  public byte[] getE() throws InvalidAlgorithmParameterException {

    // Only the first call generates a key pair; setting p or g after that does not create a new
    // one.
    if (myKeyPair == null) {
      myKeyPairGenerator.initialize( new DHParameterSpec(prime, generator) );
      myKeyPair = myKeyPairGenerator.generateKeyPair();
    }
    // toByteArray gives the minimal two's-complement form and adds a leading zero byte when the
    // top bit is set; for example, Y = 255 yields {0x00, 0xFF}.
    return ((DHPublicKey) myKeyPair.getPublic()).getY().toByteArray();
  }

  byte[] getK() throws InvalidKeySpecException, InvalidKeyException {

    PublicKey yourPublicKey = null;
    try {
		// getE() must have run first, or myKeyPair is null here.
		if( sharedSecret==null ) {
      yourPublicKey = myKeyFactory.generatePublic(new DHPublicKeySpec(yourPublicValue, prime, generator));
      myKeyAgree.init(myKeyPair.getPrivate());
      myKeyAgree.doPhase(yourPublicKey, true);
      sharedSecret=myKeyAgree.generateSecret();
		}
       return sharedSecret;
	} finally {
      // The peer key object is cleaned on every exit, including when key agreement throws.
      if( yourPublicKey != null ) {
        SecurityCleaner.getInstance().clear(yourPublicKey);
	  }
	}
  }
  
  public void setP( byte p[] ) {
    prime = new BigInteger( p );
  }
  
  public void setG( byte g[] ) {
    generator = new BigInteger( g );
  }
  
  public void setF( byte f[] ) {
    yourPublicValue = new BigInteger( f );
  }
  
  /**
   * Leaves prime, generator, the peer value and the key factory untouched.
   */
  public void clear() {
    SecurityCleaner cl = SecurityCleaner.getInstance();
    cl.clear(myKeyPair);
    BufferUtils.zeroize(sharedSecret);
    cl.clear(myKeyPairGenerator);
    cl.clear(myKeyAgree);
  }
}
