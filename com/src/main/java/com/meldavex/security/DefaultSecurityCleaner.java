package com.meldavex.security;

import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;

/**
 * Default implementation of a security cleaner. All of the clear methods perform no operation.
 */
public class DefaultSecurityCleaner extends SecurityCleaner {
	/**
	 * Create a new instance of this class.
	 */
	public DefaultSecurityCleaner() {
		// Only the object overloads below are no-ops, so keys, ciphers and other JCA objects
		// passed here keep whatever state they hold. The byte[], char[], ByteBuffer and CharBuffer
		// overloads are inherited from SecurityCleaner and still zero their contents. This class
		// holds no state, so one instance can be shared, as SecurityCleaner does with its static
		// default.
		super();
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>This method takes no action</p>
	 */
	@Override
	public void clear(final Cipher cipher) {
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>This method takes no action</p>
	 */
	@Override
	public void clear(final KeyAgreement keyAgreement) {
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>This method takes no action</p>
	 */
	@Override
	public void clear(final Key key) {
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>This method takes no action</p>
	 */
	@Override
	public void clear(final AlgorithmParameterGenerator parameterGenerator) {
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>This method takes no action</p>
	 */
	@Override
	public void clear(final AlgorithmParameters parameters) {
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>This method takes no action</p>
	 */
	@Override
	public void clear(final KeyGenerator keyGenerator) {
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>This method takes no action</p>
	 */
	@Override
	public void clear(final KeyPair keyPair) {
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>This method takes no action</p>
	 */
	@Override
	public void clear(final KeyPairGenerator keyPairGenerator) {
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>This method takes no action</p>
	 */
	@Override
	public void clear(final Signature signature) {
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>This method takes no action</p>
	 */
	@Override
	public void clear(final MessageDigest messageDigest) {
	}

	/**
	 * {@inheritDoc}
	 *
	 * <p>This method takes no action</p>
	 */
	@Override
	public void clear(final SecureRandom random) {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * <p>This method takes no action</p>
	 */
	@Override
	public void clear(final Mac mac) {
	}
}
