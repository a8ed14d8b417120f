package com.meldavex.security.keyfile.openssh;

import com.meldavex.security.UnexpectedSecurityException;
import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.util.SshBuffer;

import java.math.BigInteger;
import java.nio.BufferUnderflowException;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.List;

/**
 * Utility class for dealing with SSH encoded keys.
 */
public abstract class SshEncodedPublicKeySpec
{
	public static final String SSH_RSA = "ssh-rsa";
	/**
	 * All four RSA names decode to the same e, n layout.
	 */
	public static final String SSH_RSA_SHA256_ATM = SSH_RSA + "-sha2-256@meldavex.com";
	public static final String SSH_DSS = "ssh-dss";
	public static final String SSH_ECDSA = "ecdsa-sha2-nistp";
	public static final String SSH_SHA2_512 = "rsa-sha2-512";
	public static final String SSH_SHA2_256 = "rsa-sha2-256";

	/**
	 * Creates an SSH encoded public key spec from an encoded key
	 *
	 * @param encoded - the SSH encoded data for the public part of an SSH keypair
	 * @return SshEncodedPublicKeySpec
	 */
	public static SshEncodedPublicKeySpec create(final byte[] encoded) throws InvalidKeyEncodingException {
		try
		{
			final SshBuffer buffer = new SshBuffer(encoded);
			final byte[] type = buffer.getString();
			// The byte form is compared exactly for RSA and DSA. The string form is needed for the
			// ECDSA prefix test.
			final String typestring = new String(type, StandardCharsets.UTF_8); //String needed for contains() check

			if (Arrays.equals(type, SSH_RSA.getBytes()) || //the others are further names that also indicate RSA
					Arrays.equals(type, SSH_RSA_SHA256_ATM.getBytes()) ||
					Arrays.equals(type, SSH_SHA2_256.getBytes()) ||
					Arrays.equals(type, SSH_SHA2_512.getBytes()))
			{
				// The body order is e then n, while RSAPublicKeySpec takes n first. BigInteger
				// reads two's complement, so a positive value relies on its leading zero byte.
				final BigInteger publicExponent = new BigInteger(buffer.getString());
				final BigInteger modulus = new BigInteger(buffer.getString());

				final RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, publicExponent);
				return new SshEncodedRSAPublicKeySpec(spec);
			}
			else if( Arrays.equals(type, SSH_DSS.getBytes()))
			{
				// The body order is p, q, g, y, while DSAPublicKeySpec takes y first.
				final BigInteger p = new BigInteger(buffer.getString());
				final BigInteger q = new BigInteger(buffer.getString());
				final BigInteger g = new BigInteger(buffer.getString());
				final BigInteger y = new BigInteger(buffer.getString());

				final DSAPublicKeySpec spec = new DSAPublicKeySpec(y, p, q, g);
				return new SshEncodedDSAPublicKeySpec(spec);
			}
			else if( typestring.contains(SSH_ECDSA) )
			{
				// The curve specifier is read past and not compared with the type. The curve comes
				// from the type name.
				buffer.getString(); //skip the curve identifier
				final byte[] encodedPublicKey = buffer.getMPInt();
				// The full type string, such as "ecdsa-sha2-nistp256", is passed so the curve can
				// be taken from its suffix.
				return new SshEncodedECDSAPublicKeySpec(typestring, encodedPublicKey);
			}
			else
			{
				throw new InvalidKeyEncodingException("Invalid SSH encoded public key type: " + new String(type, StandardCharsets.UTF_8));
			}
		}
		catch(BufferUnderflowException ex)
		{
			// Underflow while reading the body is reported as an invalid encoding, and the cause
			// is kept.
			throw new InvalidKeyEncodingException("Invalid SSH encoded public key", ex);
		}
	}

	/**
	 * Dispatch is on the JCA algorithm name. The cast assumes the key implements the matching
	 * interface.
	 */
	public static SshEncodedPublicKeySpec create(final PublicKey key) {
		final String algorithm = key.getAlgorithm();
		if ("RSA".equals(algorithm)) {
			final RSAPublicKey rsa = (RSAPublicKey)key;
			final RSAPublicKeySpec spec = new RSAPublicKeySpec(rsa.getModulus(), rsa.getPublicExponent());
			return new SshEncodedRSAPublicKeySpec(spec);
		}
		else if ("DSA".equals(algorithm)) {
			final DSAPublicKey dsa = (DSAPublicKey)key;

			final DSAPublicKeySpec spec = new DSAPublicKeySpec(dsa.getY(),
					dsa.getParams().getP(),
					dsa.getParams().getQ(),
					dsa.getParams().getG());
			return new SshEncodedDSAPublicKeySpec(spec);
		}
		else if ("EC".equals(algorithm)) {
			final ECPublicKey ecdsa = (ECPublicKey)key;
			final ECPublicKeySpec spec = new ECPublicKeySpec(ecdsa.getW(), ecdsa.getParams());
			return new SshEncodedECDSAPublicKeySpec(spec);
		}

		throw new UnexpectedSecurityException("Unknown key algorithm: " + key.getAlgorithm());
	}

	/**
	 * Dispatch is on the spec's class. Any other spec, including null, ends in
	 * UnexpectedSecurityException.
	 */
	public static SshEncodedPublicKeySpec create(final KeySpec spec) {

		if (spec instanceof RSAPublicKeySpec) {
			return new SshEncodedRSAPublicKeySpec((RSAPublicKeySpec) spec);
		}
		else if (spec instanceof DSAPublicKeySpec) {
			return new SshEncodedDSAPublicKeySpec((DSAPublicKeySpec) spec);
		}
		else if (spec instanceof ECPublicKeySpec) {
			return new SshEncodedECDSAPublicKeySpec((ECPublicKeySpec)spec);
		}

		throw new UnexpectedSecurityException("Unknown key spec: " + spec);
	}

	/**
	 * @return ssh-rsa, ssh-dss, etc. or other custom values
	 */
	public abstract String getType();

	/**
	 * @return List of algorithms the key is valid for
	 */
	public abstract List getSupportedAlgorithms();

	/**
	 * @return returns JDK spec object for the key
	 */
	public abstract KeySpec getPublicKeySpec();

	/**
	 * @return returns actual JDK public key object
	 */
	public abstract PublicKey getPublicKey()
		throws NoSuchAlgorithmException, InvalidKeySpecException;

	/**
	 * @param algorithm the algorithm to encode the key for
	 * @return encoded byte[] containing the key data
	 */
	public abstract byte[] encode(final String algorithm);

	/**
	 * @return encoded byte[] containing the key data
	 */
	public byte[] encode()
	{
		// Encodes for the key's own type. Call encode(String) to tag the body with another name.
		return encode(this.getType());
	}
}
