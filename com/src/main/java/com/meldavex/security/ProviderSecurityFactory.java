package com.meldavex.security;

import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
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
 * A security factory implementation that takes a <code>java.security.Provider</code> instance
 * and <code>java.security.SecureRandom</code> instance to obtain instances of their associated
 * objects. Optionally, if creating a Cipher or other object fails instances can be
 * created with a fallback SecurityFactory.
 */
public class ProviderSecurityFactory extends SecurityFactory {
	private final Provider provider;
	private final SecureRandom random;
	private final SecurityFactory factory;

	/**
	 * Create a new instance, obtaining instances of encryption objects from
	 * the supplied Provider.
	 *
	 * @param provider - the JCE provider to request encryption implementations from
	 * @param random - SecureRandom instance
	 */
	public ProviderSecurityFactory(final Provider provider, final SecureRandom random) {
		// There is no fallback factory here, so every provider failure is rethrown. The null
		// checks run only after the fields are assigned, because this(...) must come first.
		this(random, provider, null);

		if (provider == null) {
			throw new IllegalArgumentException("provider cannot be null");
		}
		if (random == null) {
			throw new IllegalArgumentException("random cannot be null");
		}
	}

	/**
	 * Create a new instance, obtaining instances of encryption objects from
	 * the supplied Provider, with use of the supplied SecurityFactory as a fallback.
	 *
	 * @param provider - the JCE provider to request encryption implementations from
	 * @param factory - a SecurityFactory instance to obtain the SecureRandom and be used if errors occur
	 * 			getting objects from the provider
	 */
	public ProviderSecurityFactory(final Provider provider, final SecurityFactory factory) {
		// random is left null, so getSecureRandom asks the fallback factory on every call.
		this(null, provider, factory);

		if (provider == null) {
			throw new IllegalArgumentException("provider cannot be null");
		}
		if (factory == null) {
			throw new IllegalArgumentException("factory cannot be null");
		}
	}

	/**
	 * Create a new instance, obtaining instances of encryption objects from
	 * the supplied Provider instance.  If creating the objects from the supplied
	 * provider fails, try to create them from the supplied factory, if any.
	 *
	 * @param random - optional SecureRandom instance, may be<code>null</code>
	 * @param provider - the JCE provider to request encryption implementations from
	 * @param factory - a SecurityFactory instance to obtain the SecureRandom and be used if errors occur
	 * 			getting objects from the provider
	 */
	public ProviderSecurityFactory(final SecureRandom random, final Provider provider, final SecurityFactory factory) {
		// This constructor checks none of its arguments. When random is null, getSecureRandom
		// depends on factory being set.
		super();
		this.random = random;
		this.provider = provider;
		this.factory = factory;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SecureRandom getSecureRandom() {
		// A random passed to the constructor takes precedence over the factory's.
		return random != null ? random : factory.getSecureRandom();

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Cipher getCipher(final String transformation) throws NoSuchPaddingException,
			NoSuchAlgorithmException {
		try {
			// Only NoSuchAlgorithmException and NoSuchPaddingException switch to the fallback
			// factory. If the fallback also fails, its exception propagates and the provider's
			// exception is dropped. For example, a transformation the provider lacks is requested
			// again by name from the factory. The getters below repeat this pattern for their own
			// exception type.
			return Cipher.getInstance(transformation, provider);
		} catch (final NoSuchAlgorithmException e) {
			if (factory != null)
				return factory.getCipher(transformation);
			throw e;

		} catch (final NoSuchPaddingException e) {
			if (factory != null)
				return factory.getCipher(transformation);
			throw e;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public MessageDigest getMessageDigest(final String algorithm) throws NoSuchAlgorithmException {
		try {
			return MessageDigest.getInstance(algorithm, provider);
		} catch (final NoSuchAlgorithmException e) {
			if (factory != null)
				return factory.getMessageDigest(algorithm);
			throw e;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Mac getMac(final String algorithm) throws NoSuchAlgorithmException {
		try {
			return Mac.getInstance(algorithm, provider);
		} catch (final NoSuchAlgorithmException e) {
			if (factory != null)
				return factory.getMac(algorithm);
			throw e;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Signature getSignature(final String algorithm) throws NoSuchAlgorithmException {
		try {
			return Signature.getInstance(algorithm, provider);
		} catch (final NoSuchAlgorithmException e) {
			if (factory != null)
				return factory.getSignature(algorithm);
			throw e;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public KeyAgreement getKeyAgreement(final String algorithm) throws NoSuchAlgorithmException {
		try {
			return KeyAgreement.getInstance(algorithm, provider);
		} catch (final NoSuchAlgorithmException e) {
			if (factory != null)
				return factory.getKeyAgreement(algorithm);
			throw e;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SecretKeyFactory getSecretKeyFactory(final String algorithm)
			throws NoSuchAlgorithmException {
		try {
			return SecretKeyFactory.getInstance(algorithm, provider);
		} catch (final NoSuchAlgorithmException e) {
			if (factory != null)
				return factory.getSecretKeyFactory(algorithm);
			throw e;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public KeyPairGenerator getKeyPairGenerator(final String algorithm)
			throws NoSuchAlgorithmException {
		try {
			return KeyPairGenerator.getInstance(algorithm, provider);
		} catch (final NoSuchAlgorithmException e) {
			if (factory != null)
				return factory.getKeyPairGenerator(algorithm);
			throw e;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public KeyFactory getKeyFactory(final String algorithm) throws NoSuchAlgorithmException {
		try {
			return KeyFactory.getInstance(algorithm, provider);
		} catch (final NoSuchAlgorithmException e) {
			if (factory != null)
				return factory.getKeyFactory(algorithm);
			throw e;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CertificateFactory getCertificateFactory(final String type) throws CertificateException {
		try {
			// CertificateException is not limited to an unknown type, so any failure raised here
			// sends the request to the fallback.
			return CertificateFactory.getInstance(type, provider);
		} catch (final CertificateException e) {
			if (factory != null)
				return factory.getCertificateFactory(type);
			throw e;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public KeyStore getKeyStore(final String type) throws KeyStoreException {
		try {
			// The same applies to KeyStoreException: every such failure from the provider is
			// retried with the fallback.
			return KeyStore.getInstance(type, provider);
		} catch (final KeyStoreException e) {
			if (factory != null)
				return factory.getKeyStore(type);
			throw e;
		}
	}
}
