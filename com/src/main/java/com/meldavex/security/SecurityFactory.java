package com.meldavex.security;

import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;

/**
 * A factory class to create classes that provide security support.
 * Implementations of this abstract class provide instances of classes
 * that provide functions for encryption.  Implementations could use
 * instances of the java.security.Provider class, to enable use of
 * FIPS compliant or custom encryption libraries.  By default, the
 * BouncyCastle FIPS provider is used if it is registered, otherwise
 * the JVM's default Provider will be used.
 *
 */
public abstract class SecurityFactory {
	/**
	 * Set lazily by getDefault or at any time by setDefault, always under the class lock.
	 */
	private static SecurityFactory defaultFactory;
	/**
	 * Inheritable: a thread started after setThreadLocal copies the parent's value at creation.
	 * Later changes in either thread are not shared. Declared raw, so reads need a cast.
	 */
	private static final InheritableThreadLocal threadLocalFactory = new InheritableThreadLocal<SecurityFactory>();

	/**
	 * Return the current instance of the SecurityFactory. If a thread-local instance has been set
	 * with a call to {@link #setThreadLocal(SecurityFactory)}, that instance is returned. If not,
	 * the instance provided by a call to {@link #getDefault()} is returned.
	 *
	 * @return the current instance of SecurityFactory
	 */
	public synchronized static SecurityFactory getInstance() {
		// Reads only the calling thread's slot. The lock matters for the getDefault fallback.
		final SecurityFactory localFactory = (SecurityFactory) threadLocalFactory.get();

		if (localFactory != null) {
			return localFactory;
		}

		return getDefault();
	}

	/**
	 * Set the default instance of the SecurityFactory. This instance will be used by calls to
	 * {@link #getInstance()} if no thread-local instance has been created by a call to
	 * {@link #setThreadLocal(SecurityFactory)}.
	 *
	 * @param factory - the non-<code>null</code> default instance
	 */
	public synchronized static void setDefault(final SecurityFactory factory) {
		// Rejecting null keeps getDefault from replacing a caller's choice through its lazy
		// lookup.
		if (factory == null) {
			throw new IllegalArgumentException("Factory cannot be null.");
		}

		defaultFactory = factory;
	}

	/**
	 * If the default instance of the SecurityFactory is <code>null</code>
	 * determine the default Provider. If a FIPS compliant BouncyCastle
	 * provider is available, use it, otherwise use the JVM's default provider.
	 * In order to use, Jars must be added to the classpath.
	 *
	 * @return the default instance of this class
	 */
	public synchronized static SecurityFactory getDefault() {
		// The first call decides and caches the factory. A BCFIPS provider registered after that
		// is not picked up unless setDefault is called.
		if (null == defaultFactory) {
			final Provider provider = Security.getProvider("BCFIPS");

			if (null == provider) {
				// BouncyCastle FIPS Provider was not found, return default factory
				defaultFactory = new DefaultSecurityFactory();
			} else {
				try {
					// The factory uses BCFIPS both for objects and for its "DEFAULT" SecureRandom.
					// If that generator cannot be obtained, the JVM-default factory is cached
					// instead, and later calls do not retry.
					defaultFactory = new ProviderSecurityFactory(provider, SecureRandom.getInstance("DEFAULT",
							"BCFIPS"));
					// These are JVM-wide system properties, seen by all BouncyCastle code in the
					// process. They are set only on the BCFIPS path, after the factory has been
					// assigned.
					System.setProperty("org.bouncycastle.rsa.allow_multi_use", "true");
					System.setProperty("org.bouncycastle.ec.disable_mqv", "true");
				} catch (final NoSuchAlgorithmException e) {
					defaultFactory = new DefaultSecurityFactory();
				} catch (final NoSuchProviderException e) {
					defaultFactory = new DefaultSecurityFactory();
				}
			}
		}

		return defaultFactory;
	}

	/**
	 * Applications can predict the need for and call this method to create a SecurityFactory instance
	 * that will be local to the thread. This may provide performance improvements in a multi-threaded
	 * environment. As threads are shutdown, the application should set the reference to the
	 * SecurityFactory instance associated with the thread to <code>null</code> so the garbage
	 * collector can clean up the object.
	 *
	 * @param securityFactory the SecurityFactory instance to use for the thread, or <code>null</code> to clear it.
	 */
	public static void setThreadLocal(final SecurityFactory securityFactory) {
		// null clears the value for this thread only. Child threads already started keep the value
		// they copied. No lock is needed because the slot is per thread.
		threadLocalFactory.set(securityFactory);
	}

	/**
	 * Return the Thread-local instance of the security factory.
	 *
	 * @return the Thread-local instance, or <code>null</code> if none has been set
	 */
	public static SecurityFactory getThreadLocal() {
		return (SecurityFactory) threadLocalFactory.get();
	}

	/**
	 * Implementations should return a SecureRandom instance used to
	 * generate random data.
	 *
	 * @return the SecureRandom instance
	 */
	public abstract SecureRandom getSecureRandom();

	/**
	 * Implementations should return an instance of the Cipher class.
	 *
	 * @param transformation - supported string name for a Cipher
	 * @return the Cipher instance
	 */
	public abstract Cipher getCipher(String transformation) throws NoSuchPaddingException,
			NoSuchAlgorithmException;

	/**
	 * Implementations should return an instance of a MessageDigest class.
	 *
	 * @param algorithm - string names of a MessageDigest implementation
	 * @return the MessageDigest instance
	 */
	public abstract MessageDigest getMessageDigest(String algorithm) throws NoSuchAlgorithmException;

	/**
	 * Implementations should return an instance of a Mac class.
	 *
	 * @param algorithm - string names of a Mac implementation
	 * @return the Mac instance
	 */
	public abstract Mac getMac(String algorithm) throws NoSuchAlgorithmException;

	/**
	 * Implementations should return an instance of a Signature class.
	 *
	 * @param algorithm - string name of a Signature implementation
	 * @return the Signature instance
	 */
	public abstract Signature getSignature(String algorithm) throws NoSuchAlgorithmException;

	/**
	 * Implementations should return an instance of a KeyAgreement class.
	 *
	 * @param algorithm - string name of a KeyAgreement implementation
	 * @return the KeyAgreement instance
	 */
	public abstract KeyAgreement getKeyAgreement(String algorithm) throws NoSuchAlgorithmException;

	/**
	 * Implementations should return an instance of the SecretKeyFactory
	 * class.
	 *
	 * @param algorithm - string name of the SecretKeyFactory implementation
	 * @return the SecretKeyFactory instance
	 */
	public abstract SecretKeyFactory getSecretKeyFactory(String algorithm)
	throws NoSuchAlgorithmException;

	/**
	 * Implementations should return an instance of the KeyPairGenerator class.
	 *
	 * @param algorithm - string name of the KeyPairGenerator implementation
	 * @return the KeyPairGenerator instance
	 */
	public abstract KeyPairGenerator getKeyPairGenerator(String algorithm)
	throws NoSuchAlgorithmException;

	/**
	 * Implementations should return an instance of the KeyFactory class.
	 *
	 * @param algorithm - string name of the KeyFactory implementation
	 * @return the KeyFactory instance
	 */
	public abstract KeyFactory getKeyFactory(String algorithm) throws NoSuchAlgorithmException;

	/**
	 * Implementations should return an instance of the CertificateFactory class.
	 *
	 * @param type - string name of the CertificateFactory implementation
	 * @return the CertificateFactory instance
	 */
	public abstract CertificateFactory getCertificateFactory(String type)
	throws CertificateException;

	/**
	 * Implementations should return an instance of the KeyStore class.
	 *
	 * @param type - string name of the KeyStore implementation
	 * @return the KeyStore instance
	 */
	public abstract KeyStore getKeyStore(String type) throws KeyStoreException;
}
