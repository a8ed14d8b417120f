package com.meldavex.ssh.security.rwebjce;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Immutable holder. The algorithm string is stored as given and is not checked against the
 * certificate's key.
 */
public class ClientKeyPair
{
	/*
	 * Certificate that will be used by the client for authentication with the host.
	 */
	private final X509Certificate mCertificate;

	/*
	 * Private key for this client.
	 */
	private final PrivateKey mPrivateKey;

	/*
	 * Algorithm of the public key stored in the certificate.
	 */
	private final String mAlgorithm;

	/**
	 * No argument is checked for null.
	 */
	public ClientKeyPair( X509Certificate cert, PrivateKey pk, String algorithm )
	{
		mCertificate = cert;
		mPrivateKey = pk;
		mAlgorithm = algorithm;
	}
	/**
	 * Returns the X509Certificate used by the client for authentication with the host.
	 * 
	 * @return the X509Certificate to be used by the client for authentication with the host.
	 */
	public X509Certificate getCertificate()
	{
		return mCertificate;
	}

	/**
	 * Returns the private key used by the client for authentication with the host.
	 * 
	 * @return the private key to be used by the client for authentication with the host.
	 */
	public PrivateKey getPrivateKey()
	{
		return mPrivateKey;
	}

	/**
	 * Returns the algorithm of the public key stored in the certificate.
	 * 
	 * @return the algorithm of the public key stored in the certificate.
	 */
	public String getAlgorithm()
	{
		return mAlgorithm;
	}
}
