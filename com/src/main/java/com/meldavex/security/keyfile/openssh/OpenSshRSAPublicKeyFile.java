package com.meldavex.security.keyfile.openssh;

import com.meldavex.security.SecurityFactory;
import com.meldavex.security.keyfile.PublicKeyFile;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Representation of an OpenSSH RSA public key file.
 *
 * In OpenSSH, the key file body is encoded as a series of SSH Strings
 * (unsigned 32-bit len + sequence of bytes), and then Base64-encoded.  All values
 * are treated as unsigned integers, stored in big-endian order.
 *	* algorithm name ("ssh-rsa"), encoded as a string.
 *	* public exponent e, encoded as a string.
 *	* modulus n, encoded as a string.
 *
 */
public final class OpenSshRSAPublicKeyFile
	extends OpenSshPublicKeyFile
	implements PublicKeyFile
{

	private final RSAPublicKeySpec spec;

	/**
	 * Creates an OpenSSH RSA public key file using the given key and comment.
	 *
	 * @param publicKey   The public key to be stored in the OpenSSH format.
	 * @param comment   The comment for the file.
	 * @return the new OpenSshRSAPublicKeyFile
	 */
	public static OpenSshRSAPublicKeyFile create(final RSAPublicKey publicKey, final String comment)
	{
		// RSAPublicKeySpec takes the modulus first and the exponent second, while the file body
		// stores e before n.
		final RSAPublicKeySpec spec = new RSAPublicKeySpec(publicKey.getModulus(), publicKey.getPublicExponent());
		return new OpenSshRSAPublicKeyFile(spec, comment);
	}


	/**
	 * Creates an OpenSSH RSA public key file using the given key spec and comment.
	 *
	 * @param spec The public key spec to be stored in the OpenSSH format.
	 * @param comment   The comment for the file.
	 * @return the new OpenSshRSAPublicKeyFile
	 */
	public static OpenSshRSAPublicKeyFile create(final RSAPublicKeySpec spec, final String comment)
	{
		return new OpenSshRSAPublicKeyFile(spec, comment);
	}

	/**
	 * @param spec the inner RSA public key object
	 * @param comment the comment for the file
	 */
	OpenSshRSAPublicKeyFile(final RSAPublicKeySpec spec, final String comment)
	{
		// The type written in the file is always "ssh-rsa", even when the body was read with an
		// rsa-sha2-256 or rsa-sha2-512 tag.
		super("ssh-rsa", comment);

		this.spec = spec;
	}

	@Override
	public byte[] getContent()
	{
		// The body is rebuilt from the spec on every call, encoded for the spec's own type.
		return new SshEncodedRSAPublicKeySpec(spec).encode();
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
		// The factory comes from the shared SecurityFactory with the JCA name "RSA".
		final KeyFactory factory = SecurityFactory.getInstance().getKeyFactory("RSA");
		return factory.generatePublic(getPublicKeySpec());
	}
}
