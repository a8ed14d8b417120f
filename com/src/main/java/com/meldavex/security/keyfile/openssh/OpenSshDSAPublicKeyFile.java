package com.meldavex.security.keyfile.openssh;

import com.meldavex.security.SecurityFactory;
import com.meldavex.security.keyfile.PublicKeyFile;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * Representation of an OpenSSH DSA public key file.
 *
 * In OpenSSH, the key file body is encoded as a series of SSH Strings
 * (unsigned 32-bit len + sequence of bytes), and then Base64-encoded.
 * All values are treated as unsigned integers, stored in big-endian order.
 *   - algorithm name ("ssh-dss"), encoded as a string.
 *   - prime p, encoded as a string.
 *   - quotient q, encoded as a string.
 *   - generator g, encoded as a string.
 *   - public key value y (= g^x mod p), encoded as a string.
 */
public final class OpenSshDSAPublicKeyFile
	extends OpenSshPublicKeyFile
	implements PublicKeyFile
{
	private final DSAPublicKeySpec spec;

	/**
	 * Creates an OpenSSH DSA public key file using the given key and comment.
	 *
	 * @param key   The public key to be stored in the OpenSSH format.
	 * @param comment   The comment for the file.
	 * @return the new OpenSshDSAPublicKeyFile
	 */
	public static OpenSshDSAPublicKeyFile create(final DSAPublicKey key, final String comment)
	{
		// Copies y and the p, q, g domain parameters out of the key into a spec, so the file keeps
		// only the values the OpenSSH body needs.
		final DSAPublicKeySpec spec = new DSAPublicKeySpec(key.getY(),
			key.getParams().getP(),
			key.getParams().getQ(),
			key.getParams().getG());

		return new OpenSshDSAPublicKeyFile(spec, comment);
	}

	/**
	 * Creates an OpenSSH DSA public key file using the given key spec and comment.
	 *
	 * @param spec   The public key spec to be stored in the OpenSSH format.
	 * @param comment   The comment for the file.
	 * @return the new OpenSshDSAPublicKeyFile
	 */
	public static OpenSshDSAPublicKeyFile create(final DSAPublicKeySpec spec, final String comment)
	{
		return new OpenSshDSAPublicKeyFile(spec, comment);
	}

	/**
	 * Creates an OpenSSH DSA public key file holding the given key spec and comment.
	 *
	 * @param spec The key spec stored in the file.
	 * @param comment The comment for the file.
	*/
	OpenSshDSAPublicKeyFile(final DSAPublicKeySpec spec, final String comment)
	{
		// The type written before the Base64 body is always "ssh-dss" for this class.
		super("ssh-dss", comment);

		this.spec = spec;
	}


	@Override
	public byte[] getContent()
	{
		// The body is rebuilt from the spec on every call. The no-argument encode tags it with the
		// spec's own type.
		return new SshEncodedDSAPublicKeySpec(spec).encode();
	}

	@Override
	public KeySpec getPublicKeySpec()
	{
		return spec;
	}

	@Override
	public PublicKey getPublicKey()
		throws NoSuchAlgorithmException, InvalidKeySpecException
	{
		// The factory comes from the shared SecurityFactory. Failures surface as the declared
		// checked exceptions.
		final KeyFactory factory = SecurityFactory.getInstance().getKeyFactory("DSA");
		return factory.generatePublic(getPublicKeySpec());
	}
}
