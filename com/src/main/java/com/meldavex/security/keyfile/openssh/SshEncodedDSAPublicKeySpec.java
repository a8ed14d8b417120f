/*
 * Wraps a DSA public key spec so it can be written in the SSH wire form used inside OpenSSH key
 * bodies, or turned into a JDK key through the shared key factory. encode writes the algorithm
 * name and then p, q, g and y as length-prefixed strings into an array sized exactly for them.
 */
package com.meldavex.security.keyfile.openssh;

import com.meldavex.security.SecurityFactory;
import com.meldavex.security.util.SshBuffer;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.List;

public final class SshEncodedDSAPublicKeySpec extends SshEncodedPublicKeySpec
{
	private final DSAPublicKeySpec spec;

	public SshEncodedDSAPublicKeySpec(final DSAPublicKeySpec spec)
	{
		this.spec = spec;
	}

	@Override
	public String getType()
	{
		return SSH_DSS;
	}

	@Override
	public List getSupportedAlgorithms()
	{
		final List supportedAlgs = new ArrayList();
		supportedAlgs.add(SSH_DSS);
		return supportedAlgs;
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
		final KeyFactory factory = SecurityFactory.getInstance().getKeyFactory("DSA");
		return factory.generatePublic(getPublicKeySpec());
	}

	@Override
	public byte[] encode(final String algorithm)
	{
		final byte[] alg = algorithm.getBytes();
		final byte[] p = spec.getP().toByteArray();
		final byte[] q = spec.getQ().toByteArray();
		final byte[] g = spec.getG().toByteArray();
		final byte[] y = spec.getY().toByteArray();

		// Each field takes a 4-byte length plus its bytes, so the 7-byte "ssh-dss" name needs 11.
		// toByteArray is two's-complement, so a value with its top bit set gains a leading zero
		// byte and stays positive when read back.
		final byte[] bytes = new byte[(4+alg.length) +
				(4+p.length) +
				(4+q.length) +
				(4+g.length) +
				(4+y.length)];

		final SshBuffer buf = new SshBuffer(bytes);
		// The order p, q, g, y must match what SshEncodedPublicKeySpec.create reads back.
		buf.putString(alg);
		buf.putString(p);
		buf.putString(q);
		buf.putString(g);
		buf.putString(y);
		return bytes;
	}
}
