package com.meldavex.ssh.identity;

import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.InvalidPasswordException;
import com.meldavex.security.util.KeyLength;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.security.InvalidSignatureEncodingException;
import com.meldavex.ssh.security.SshCertificate;
import com.meldavex.ssh.security.SshPublicKey;
import com.meldavex.ssh.security.SshSignature;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the Identity interface.
 */
class IdentityImpl implements Identity {
	
	private final String name;
	private final List supportedAlgorithms;
	private String selectedAlgorithm;
	private final SshPublicKey sshPublicKey;
	private final PrivateKeyOps privateKeyOps;
	
	IdentityImpl(String name, SshPublicKey sshPublicKey, PrivateKeyOps privateKeyOps)
	{
		this.name = name;
		this.sshPublicKey = sshPublicKey;
		this.privateKeyOps = privateKeyOps;
		
		// Supported algorithms depend on the key type; the first one is selected initially.
		supportedAlgorithms = new ArrayList();

		// The key type is matched by substring. If a type matches no branch, the list stays empty
		// and selectedAlgorithm stays null, and then sign throws NullPointerException.
		String standardAlg = sshPublicKey.getType();
		if (standardAlg.indexOf("rsa") != -1) {
		  if (sshPublicKey instanceof SshCertificate) {
		    int keyLength = KeyLength.getLength(sshPublicKey.getPublicKey());
		    // The SHA-256 certificate name is offered only for keys of 2048 bits or more. For
		    // example, a 1024-bit key starts at x509v3-sign-rsa.
		    if (keyLength >= 2048) {
		      supportedAlgorithms.add("x509v3-rsa2048-sha256");
		    }
			supportedAlgorithms.add("x509v3-sign-rsa");
			supportedAlgorithms.add("x509v3-ssh-rsa");
		  } else {
            supportedAlgorithms.add("rsa-sha2-512");
            supportedAlgorithms.add("rsa-sha2-256");
            supportedAlgorithms.add("ssh-rsa-sha2-256@meldavex.com");
            supportedAlgorithms.add("ssh-rsa");
		  }
		  // The first entry is the default. For example, a plain RSA key starts with rsa-sha2-512.
		  selectedAlgorithm = (String)supportedAlgorithms.get(0);

		} else if (standardAlg.indexOf("dss") != -1) {
		  if (sshPublicKey instanceof SshCertificate) {
		    supportedAlgorithms.add("x509v3-sign-dss");
			supportedAlgorithms.add("x509v3-ssh-dss");
		  } else {
            supportedAlgorithms.add("ssh-dss");
		  }
		  selectedAlgorithm = (String)supportedAlgorithms.get(0);

		} else if (standardAlg.indexOf("ecdsa") != -1) {
		  // No X.509 variants are offered for ECDSA keys.
		  supportedAlgorithms.add("ecdsa-sha2-nistp256");
		  supportedAlgorithms.add("ecdsa-sha2-nistp384");
		  supportedAlgorithms.add("ecdsa-sha2-nistp521");
		  // The default follows the curve of the key, for example nistp384 for a P-384 key.
		  selectedAlgorithm = supportedAlgorithms.contains(standardAlg) ? standardAlg : (String)supportedAlgorithms.get(0);
		}
	}

	/**
	 * The identity name.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * List of supported algorithms.
	 */
	public List getSupportedAlgorithms()
	{
		// This returns the live list, so caller changes alter what setAlgorithmName accepts.
		return supportedAlgorithms;
	}

	/**
	 * The selected algorithm.
	 */
	public String getSelectedAlgorithm()
	{
		return selectedAlgorithm;
	}

	/**
	 * Selects an algorithm from among the supported algorithms.
	 * 
	 * @return true if the selected algorithm is supported.
	 */
	public boolean setAlgorithmName(String alg)
	{
		if (supportedAlgorithms.contains(alg))
		{
			selectedAlgorithm = alg;
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns the public key associated with this identity.
	 */
	public PublicKey getPublicKey()
	{
		return sshPublicKey.getPublicKey();
	}

	/**
	 * Returns the SSH encoding of the identity public key.
	 *
	 * @return The SSH encoding of this identity public key or null.
	 */
	public byte[] getEncoded()
	{
		// The encoding follows the selected algorithm, so select the algorithm before calling
		// getEncoded and sign to keep them consistent.
		return sshPublicKey.getEncoded(getSelectedAlgorithm());
	}
	
	public byte[] sign(byte[] data, PassphraseCallback callback) throws InvalidPasswordException, NoSuchAlgorithmException, InvalidKeyEncodingException, InvalidKeySpecException, InvalidKeyException, SignatureException, InvalidSignatureEncodingException, LocalDisconnectException {
		// SHA1 is used for every name not matched below, such as ssh-rsa, ssh-dss and the
		// x509v3-sign and x509v3-ssh variants.
		String hashAlg ="SHA1";
		if (getSelectedAlgorithm().equals("ssh-rsa-sha2-256@meldavex.com") ||
				getSelectedAlgorithm().equals("x509v3-rsa2048-sha256") ||
				getSelectedAlgorithm().equals("rsa-sha2-256") ||
				getSelectedAlgorithm().equals("ecdsa-sha2-nistp256")) {
			hashAlg = "SHA256";
		} else if (getSelectedAlgorithm().equals("ecdsa-sha2-nistp384")) {
			hashAlg = "SHA384";
		} else if (getSelectedAlgorithm().equals("rsa-sha2-512") || getSelectedAlgorithm().equals("ecdsa-sha2-nistp521")) {
			hashAlg = "SHA512";
		}
		byte[] signature = privateKeyOps.sign(data, hashAlg, callback);
		// A null signature from privateKeyOps is returned as null instead of being encoded.
		return (signature != null) ? SshSignature.create(getSelectedAlgorithm(), signature).getEncoded() : null;
	}

}
