/*
 * Hands out JCA/JCE engine objects by calling each class's one-argument getInstance, so the JVM's
 * registered providers are searched in their preference order. It also returns a single
 * SecureRandom that is fixed at construction. Lookup failures propagate unchanged, with no
 * fallback. SecurityFactory.getDefault builds this factory when the BCFIPS provider is absent or
 * cannot supply its random source.
 */
package com.meldavex.security;

import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;

/**
 * A default security factory implementation that obtains its objects
 * from the JVM's default providers.
 */
public class DefaultSecurityFactory extends SecurityFactory {
	/**
	 * Every caller of getSecureRandom gets this same generator, so all users of one factory share
	 * it.
	 */
	private final SecureRandom random;

	/**
	 * Create a new instance, using the default <code>SecureRandom</code> implementation.
	 */
	public DefaultSecurityFactory() {
		// Lets the JVM choose the SecureRandom algorithm and seed it.
		this(new SecureRandom());
	}

	/**
	 * Create a new instance, using the provided <code>SecureRandom</code> implementation.
	 *
	 * @param random - the <code>SecureRandom</code> instance to use
	 */
	public DefaultSecurityFactory(final SecureRandom random) {
		super();
		// Stored as given, so a null argument makes getSecureRandom return null.
		this.random = random;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SecureRandom getSecureRandom() {
		return random;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Cipher getCipher(final String transformation) throws NoSuchPaddingException,
			NoSuchAlgorithmException {
		// A transformation such as "AES/CBC/PKCS5Padding" names algorithm, mode and padding. An
		// unsupported padding raises NoSuchPaddingException, not NoSuchAlgorithmException.
		return Cipher.getInstance(transformation);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public MessageDigest getMessageDigest(final String algorithm) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance(algorithm);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Mac getMac(final String algorithm) throws NoSuchAlgorithmException {
		return Mac.getInstance(algorithm);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Signature getSignature(final String algorithm) throws NoSuchAlgorithmException {
		return Signature.getInstance(algorithm);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public KeyAgreement getKeyAgreement(final String algorithm) throws NoSuchAlgorithmException {
		return KeyAgreement.getInstance(algorithm);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SecretKeyFactory getSecretKeyFactory(final String algorithm)
			throws NoSuchAlgorithmException {
		return SecretKeyFactory.getInstance(algorithm);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public KeyPairGenerator getKeyPairGenerator(final String algorithm)
			throws NoSuchAlgorithmException {
		return KeyPairGenerator.getInstance(algorithm);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public KeyFactory getKeyFactory(final String algorithm) throws NoSuchAlgorithmException {
		return KeyFactory.getInstance(algorithm);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CertificateFactory getCertificateFactory(final String type) throws CertificateException {
		// An unknown type surfaces as CertificateException, which is why ProviderSecurityFactory
		// catches that type before falling back to another factory.
		return CertificateFactory.getInstance(type);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public KeyStore getKeyStore(final String type) throws KeyStoreException {
		// An unknown type surfaces as KeyStoreException rather than NoSuchAlgorithmException.
		return KeyStore.getInstance(type);
	}
}
