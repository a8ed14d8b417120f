/*
 * Signs data with a private key kept in an encrypted key file, decrypting the key on each call
 * with a password from a callback. The password, the key and the Signature are kept only inside
 * sign and are passed to SecurityCleaner afterward.
 */
package com.meldavex.ssh.identity;

import com.meldavex.security.SecurityCleaner;
import com.meldavex.security.SecurityFactory;
import com.meldavex.security.keyfile.EncryptedPrivateKeyFile;
import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.InvalidPasswordException;
import com.meldavex.ssh.exception.LocalDisconnectException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

class EncryptedPrivateKeyFileOps implements PrivateKeyOps {

	/** The SecurityFactory used to create algorithms. */
	private final SecurityFactory factory;
	
	/** The underlying EncryptedPrivateKeyFile. */
	private final EncryptedPrivateKeyFile file;

	EncryptedPrivateKeyFileOps(SecurityFactory factory, EncryptedPrivateKeyFile file) {
		this.factory = factory;
		this.file = file;
	}
	
	/** Returns a signature using the private key contains in the wrapped EncryptedPrivateKeyFile. */
	public byte[] sign(byte[] data, String hashAlg, PassphraseCallback callback) throws InvalidPasswordException, NoSuchAlgorithmException, InvalidKeyEncodingException, InvalidKeySpecException, InvalidKeyException, SignatureException, LocalDisconnectException {
		char[] password = null;
		PrivateKey privateKey = null;
		Signature signer = null;
		try
		{
			password = callback.getPassword();
			privateKey = file.getPrivateKey(password);
			// The algorithm name joins the hash and key algorithm names: SHA256 with an RSA key
			// gives SHA256withRSA, and SHA384 with an EC key gives SHA384withECDSA.
			signer = factory.getSignature(hashAlg + "with" + convertForECDSA(privateKey.getAlgorithm()));
			signer.initSign(privateKey);
			signer.update(data);
			return signer.sign();
		}
		finally
		{
			// Runs after success or any exception, including one from the callback, so any of
			// these may still be null here.
			SecurityCleaner.getInstance().clear(password);
			SecurityCleaner.getInstance().clear(privateKey);
			SecurityCleaner.getInstance().clear(signer);
		}
	}

	// Maps the key algorithm name "EC" to "ECDSA" for building the signature algorithm name.
	private String convertForECDSA(String algorithm)
	{
		// The match ignores case, so "ec" also maps. Other names such as RSA pass through
		// unchanged.
		if ("EC".equalsIgnoreCase(algorithm))
		{
			return "ECDSA";
		}
		return algorithm;
	}
}
