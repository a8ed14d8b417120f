package com.meldavex.ssh.identity;

import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.InvalidPasswordException;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.security.InvalidSignatureEncodingException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

/**
 * Implemented by classes providing information about the client identity.
 * 
 * <p/>This interface provides method for accessing the identity public key and
 * algorithms, as well as signing authentication data using the corresponding
 * private key.
 * 
 * <p/>Identity objects are typically obtained from IdentityRepository and
 * IdentityIterator objects.  The DefaultIdentityRepository and
 * DefaultIdentityIterator classes provide an easy way to create instances
 * of these classes.
 */
public interface Identity {

	/**
	 * The identity name.
	 */
	public String getName();

	/**
	 * List of supported algorithms.
	 * 
	 * <p/>The list contains all algorithms supported by the Identity
	 * implementation, which may include multiple algorithms for some
	 * underlying key types.
	 */
	public List getSupportedAlgorithms();
	
	/**
	 * The selected algorithm.
	 * 
	 * <p/>This is the algorithm that has been selected for the identity.
	 * It can be changed using the setAlgorithmName method.
	 */
	public String getSelectedAlgorithm();
	
	/**
	 * Selects an algorithm from among the supported algorithms.
	 * 
	 * @param alg The selected algorithm.
	 * 
	 * @return true if the algorithm was found in the list of supported algoritms.
	 */
	public boolean setAlgorithmName(String alg);

	/**
	 * Returns the public key used for this identity.
	 */
	public PublicKey getPublicKey();

	/**
	 * Returns encoded public key used for this identity.
	 */
	public byte[] getEncoded();

	/**
	 * Returns an encoded signature calculated using the private key.
	 *
	 * @param data The data to be signed.
	 * @param callback The callback used to obtain the password for an encrypted private key.
	 */
	public byte[] sign(byte[] data, PassphraseCallback callback) throws InvalidPasswordException, NoSuchAlgorithmException, InvalidKeyEncodingException, InvalidKeySpecException, InvalidKeyException, SignatureException, InvalidSignatureEncodingException, LocalDisconnectException;

}
