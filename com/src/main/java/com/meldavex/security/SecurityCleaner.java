package com.meldavex.security;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.security.AlgorithmParameterGenerator;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;

/**
 * <p>An abstract class for clearing sensitive data from the Java heap. Implementations
 * of this class may take added precautions to ensure clearance of sensitive data is
 * attempted, such as overwriting data multiple times, etc.</p>
 *
 */
public abstract class SecurityCleaner {
	/**
	 * Shared by all threads. Reads and writes go through the class lock.
	 */
	private static SecurityCleaner instance = new DefaultSecurityCleaner();

	/**
	 * Return the SecurityCleaner instance. By default, a single, shared,
	 * static instance is returned.
	 *
	 * @return the SecurityCleaner instance
	 */
	public synchronized static SecurityCleaner getInstance() {
		return instance;
	}

	/**
	 * Set the single, shared, static SecurityCleaner instance.
	 */
	public synchronized static void setInstance(final SecurityCleaner cleaner) {
		// Not checked for null. A null stored here is what getInstance returns afterwards.
		instance = cleaner;
	}

	/**
	 * Implementations should clear sensitive data from the supplied
	 * <code>byte[]</code> instance. A default implementation is supplied,
	 * and subclasses should then take further action to meet the particular
	 * needs of the implementation.
	 *
	 * @param data - bytes to clear, may be <code>null</code>
	 */
	public void clear(final byte[] data) {
		// Every element is overwritten whatever its position. A zero-length array is left
		// unchanged.
		if (data != null)
			Arrays.fill(data, (byte) 0);
	}

	/**
	 * Implementations should clear sensitive data from the supplied
	 * <code>char[]</code> instance. A default implementation is supplied,
	 * and subclasses should then take further action to meet the particular
	 * needs of the implementation.
	 *
	 * @param data - chars to clear, may be <code>null</code>
	 */
	public void clear(final char[] data) {
		if (data != null)
			Arrays.fill(data, '\0');
	}

	/**
	 * Implementations should clear sensitive data from the supplied
	 * <code>ByteBuffer</code> instance. A default implementation that erases the
	 * buffer contents is supplied, and subclasses should take further action
	 * to meet the particular needs of the implementation.
	 *
	 * @param data - bytes to clear, may be<code>null</code>
	 */
	public void clear(final ByteBuffer data) {
		if (data != null) {
			// A zeroed scratch array the size of the whole buffer, e.g. 4096 bytes for a 4096-byte
			// buffer, is allocated on every call.
			final byte[] buf = new byte[data.capacity()];
			// clear() only resets position to 0 and limit to capacity; it erases nothing. This
			// lets the next put cover the whole buffer, including bytes past the old limit.
			// Afterwards position equals capacity, and the caller's original position and limit
			// are lost. A read-only buffer throws ReadOnlyBufferException.
			data.clear();
			data.put(buf);
		}
	}

	/**
	 * Implementations should clear sensitive data from the supplied
	 * <code>CharBuffer</code> instance. A default implementation that erases the
	 * buffer contents is supplied, and subclasses should take further action
	 * to meet the particular needs of the implementation.
	 *
	 * @param data - chars to clear, may be<code>null</code>
	 */
	public void clear(final CharBuffer data) {
		if (data != null) {
			final char[] buf = new char[data.capacity()];
			// As for ByteBuffer: the reset makes put overwrite every char up to capacity. The
			// buffer ends with position equal to capacity.
			data.clear();
			data.put(buf);
		}
	}

	/**
	 * Implementations of this method should clear sensitive memory from the
	 * supplied object, based on their knowledge of its implementation.
	 *
	 * @param random - object to clear, should not be <code>null</code>
	 */
	public abstract void clear(SecureRandom random);

	/**
	 * Implementations of this method should clear sensitive memory from the
	 * supplied object, based on their knowledge of its implementation.
	 *
	 * @param algParamGen - object to clear, should not be <code>null</code>
	 */
	public abstract void clear(AlgorithmParameterGenerator algParamGen);

	/**
	 * Implementations of this method should clear sensitive memory from the
	 * supplied object, based on their knowledge of its implementation.
	 *
	 * @param keyGen - object to clear, should not be <code>null</code>
	 */
	public abstract void clear(KeyGenerator keyGen);

	/**
	 * Implementations of this method should clear sensitive memory from the
	 * supplied object, based on their knowledge of its implementation.
	 *
	 * @param keyPairGen - object to clear, should not be <code>null</code>
	 */
	public abstract void clear(KeyPairGenerator keyPairGen);

	/**
	 * Implementations of this method should clear sensitive memory from the
	 * supplied object, based on their knowledge of its implementation.
	 *
	 * @param key - object to clear, should not be <code>null</code>
	 */
	public abstract void clear(Key key);

	/**
	 * Implementations of this method should clear sensitive memory from the
	 * supplied object, based on their knowledge of its implementation.
	 *
	 * @param cipher - object to clear, should not be <code>null</code>
	 */
	public abstract void clear(Cipher cipher);

	/**
	 * Implementations of this method should clear sensitive memory from the
	 * supplied object, based on their knowledge of its implementation.
	 *
	 * @param signature - object to clear, should not be <code>null</code>
	 */
	public abstract void clear(Signature signature);

	/**
	 * Implementations of this method should clear sensitive memory from the
	 * supplied object, based on their knowledge of its implementation.
	 *
	 * @param keyAgreement - object to clear, should not be <code>null</code>
	 */
	public abstract void clear(KeyAgreement keyAgreement);

	/**
	 * Implementations of this method should clear sensitive memory from the
	 * supplied object, based on their knowledge of its implementation.
	 *
	 * @param messageDigest - object to clear, should not be <code>null</code>
	 */
	public abstract void clear(MessageDigest messageDigest);

	/**
	 * Implementations of this method should clear sensitive memory from the
	 * supplied object, based on their knowledge of its implementation.
	 *
	 * @param keyPair - object to clear, should not be <code>null</code>
	 */
	public abstract void clear(KeyPair keyPair);

	/**
	 * Implementations of this method should clear sensitive memory from the
	 * supplied object, based on their knowledge of its implementation.
	 *
	 * @param algorithmParameters - object to clear, should not be <code>null</code>
	 */
	public abstract void clear(AlgorithmParameters algorithmParameters);

	/**
	 * Implementations of this method should clear sensitive memory from the
	 * supplied object, based on their knowledge of its implementation.
	 *
	 * @param mac - object to clear, should not be <code>null</code>
	 */
	public abstract void clear(Mac mac);
}
