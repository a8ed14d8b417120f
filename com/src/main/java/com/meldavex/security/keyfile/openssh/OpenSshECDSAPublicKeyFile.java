package com.meldavex.security.keyfile.openssh;

import com.meldavex.security.SecurityFactory;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

/**
 * Representation of an OpenSSH ECDSA public key file.
 *
 * In OpenSSH, the key file body is encoded as a series of SSH Strings
 * (unsigned 32-bit len + sequence of bytes), and then Base64-encoded.  All values
 * are treated as unsigned integers, stored in big-endian order.
 */
public final class OpenSshECDSAPublicKeyFile
	extends OpenSshPublicKeyFile
{
	private final ECPublicKeySpec spec;

	/**
	 * Creates an OpenSSH ECDSA public key file using the given key and comment.
	 *
	 * @param key   The public key to be stored in the OpenSSH format.
	 * @param comment   The comment for the file.
	 * @return the new OpenSshECDSAPublicKeyFile
	 */
	public static OpenSshECDSAPublicKeyFile create(final ECPublicKey key, final String comment)
	{
		// Keeps the point W and the full curve parameters. The curve's field size later names the
		// type.
		final ECPublicKeySpec spec = new ECPublicKeySpec(key.getW(), key.getParams());
		return new OpenSshECDSAPublicKeyFile(spec, comment);
	}

	/**
	 * Creates an OpenSSH ECDSA public key file using the given key spec and comment.
	 *
	 * @param spec The public key spec to be stored in the OpenSSH format.
	 * @param comment   The comment for the file.
	 * @return the new OpenSshECDSAPublicKeyFile
	 */
	public static OpenSshECDSAPublicKeyFile create(final ECPublicKeySpec spec, final String comment)
	{
		return new OpenSshECDSAPublicKeyFile(spec, comment);
	}

	/**
	 * Creates an OpenSSH ECDSA public key file holding the given key spec and comment.
	 * The type is derived from the field size of the key's curve.
	 *
	 * @param spec The key spec stored in the file.
	 * @param comment The comment for the file.
	*/
	private OpenSshECDSAPublicKeyFile(final ECPublicKeySpec spec, final String comment)
	{
		// The type comes from the field size in bits. Example: a P-256 key gives
		// "ecdsa-sha2-nistp256", and P-521 gives "ecdsa-sha2-nistp521". The spec must carry
		// parameters, or this line throws.
		super("ecdsa-sha2-nistp" + spec.getParams().getCurve().getField().getFieldSize(), comment);

		this.spec = spec;
	}


	@Override
	public byte[] getContent()
	{
		// The body layout is the type, then "nistp" plus the size, then the uncompressed point.
		return new SshEncodedECDSAPublicKeySpec(spec).encode();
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
		// This is the same factory lookup as the other key files, with the JCA name "EC".
		final KeyFactory factory = SecurityFactory.getInstance().getKeyFactory("EC");
		return factory.generatePublic(getPublicKeySpec());
	}
}
