package com.meldavex.ssh.identity;

import com.meldavex.security.SecurityFactory;
import com.meldavex.security.keyfile.EncryptedPrivateKeyFile;
import com.meldavex.security.keyfile.PrivateKeyFile;
import com.meldavex.ssh.security.SshCertificate;
import com.meldavex.ssh.security.SshPublicKey;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * A class used to create Identity objects for authentication.
 */
public class IdentityFactory {

	/** The PrivateKeyOpsFactory used to create PrivateKeyOps from PrivateKeyFile, EncryptedPrivateKeyFile, or PrivateKey. */
	private final PrivateKeyOpsFactory privateKeyOpsFactory;

	/** 
	 * Create a new IdentityFactory using the default SecurityFactory.
	 */
	public IdentityFactory()
	{
		// Signature algorithms come from PrivateKeyOpsFactory's default SecurityFactory.
		this.privateKeyOpsFactory = new PrivateKeyOpsFactory();
	}
	
	/** 
	 * Create a new IdentityFactory using the specified SecurityFactory
	 * instance.
	 */
	public IdentityFactory(SecurityFactory securityFactory)
	{
		// Every private-key form handled by this factory is signed through the given
		// SecurityFactory.
		this.privateKeyOpsFactory = new PrivateKeyOpsFactory(securityFactory);
	}
	
	/**
	 * Creates an Identity from the specified identity parameters.
	 * 
	 * @param name A name (any string) identifying the Identity.
	 * @param publicKey The public key corresponding to the private key.
	 * @param privateKeyFile The PrivateKeyFile containing the private key.
	 * 
	 * @return The Identity with the specified parameters.
	 */
	public Identity create(String name, PublicKey publicKey, PrivateKeyFile privateKeyFile)
	{
		// Every private-key form is first reduced to a PrivateKeyOps, so all overloads end in the
		// PrivateKeyOps variant.
		PrivateKeyOps privateKeyOps = privateKeyOpsFactory.create(privateKeyFile);
		return create(name, publicKey, privateKeyOps);
	}

	/**
	 * Creates an Identity from the specified identity parameters.  
	 * 
	 * @param name A name (any string) identifying the Identity.
	 * @param publicKey The public key corresponding to the private key.
	 * @param privateKeyFile The EncryptedPrivateKeyFile containing the encrypted private key.
	 * 
	 * @return The Identity with the specified parameters.
	 */
	public Identity create(String name, PublicKey publicKey, EncryptedPrivateKeyFile privateKeyFile)
	{
		// No password is requested here. The PassphraseCallback is supplied later, at each sign
		// call.
		PrivateKeyOps privateKeyOps = privateKeyOpsFactory.create(privateKeyFile);
		return create(name, publicKey, privateKeyOps);
	}

	/**
	 * Creates an Identity from the specified identity parameters.
	 * 
	 * @param name A name (any string) identifying the Identity.
	 * @param publicKey The public key corresponding to the private key.
	 * @param privateKey The private key.
	 * 
	 * @return The Identity with the specified parameters.
	 */
	public Identity create(String name, PublicKey publicKey, PrivateKey privateKey)
	{
		// Nothing here checks that publicKey matches privateKey, so a mismatched pair still yields
		// an Identity.
		PrivateKeyOps privateKeyOps = privateKeyOpsFactory.create(privateKey);
		return create(name, publicKey, privateKeyOps);
	}
	
	/**
	 * Creates an Identity from the specified identity parameters.
	 * 
	 * @param name A name (any string) identifying the Identity.
	 * @param publicKey The public key corresponding to the private key.
	 * @param privateKeyOps An object that can be used to obtain a signature using the private key.
	 * 
	 * @return The Identity with the specified parameters.
	 */
	public Identity create(String name, PublicKey publicKey, PrivateKeyOps privateKeyOps)
	{
		// A raw public key becomes an SshPublicKey. For RSA this leads IdentityImpl to offer
		// rsa-sha2-512, rsa-sha2-256, the meldavex SHA-256 name and ssh-rsa, and for DSS it
		// offers only ssh-dss.
		SshPublicKey sshPublicKey = SshPublicKey.create(publicKey);
		return new IdentityImpl(name, sshPublicKey, privateKeyOps);
	}

	/**
	 * Creates an Identity from the specified identity parameters.  
	 * 
	 * @param name A name (any string) identifying the Identity.
	 * @param cert The certificate used to confirm the authenticity of the public key.
	 * @param privateKeyFile The PrivateKeyFile containing the private key.
	 * 
	 * @return The Identity with the specified parameters.
	 */
	public Identity create(String name, X509Certificate cert, PrivateKeyFile privateKeyFile)
	{
		PrivateKeyOps privateKeyOps = privateKeyOpsFactory.create(privateKeyFile);
		return create(name, cert, privateKeyOps);
	}
	
	/**
	 * Creates an Identity from the specified identity parameters.  
	 * 
	 * @param name A name (any string) identifying the Identity.
	 * @param cert The certificate used to confirm the authenticity of the public key.
	 * @param privateKeyFile The EncryptedPrivateKeyFile containing the private key.
	 * 
	 * @return The Identity with the specified parameters.
	 */
	public Identity create(String name, X509Certificate cert, EncryptedPrivateKeyFile privateKeyFile)
	{
		PrivateKeyOps privateKeyOps = privateKeyOpsFactory.create(privateKeyFile);
		return create(name, cert, privateKeyOps);
	}

	/**
	 * Creates an Identity from the specified identity parameters.  This method uses
	 * the public key of the certificate (since it is assumed to vouch for its
	 * authenticity) as the public key corresponding to the private key, so it is
	 * important for the certificate to match the private key.
	 * 
	 * @param name A name (any string) identifying the Identity.
	 * @param cert The certificate used to confirm the authenticity of the public key.
	 * @param privateKey The private key.
	 * 
	 * @return The Identity with the specified parameters.
	 */
	public Identity create(String name, X509Certificate cert, PrivateKey privateKey)
	{
		// The certificate's public key is used as is. No check confirms that it matches
		// privateKey.
		PrivateKeyOps privateKeyOps = privateKeyOpsFactory.create(privateKey);
		return create(name, cert, privateKeyOps);
	}
	
	/**
	 * Creates an Identity from the specified identity parameters.  This method uses
	 * the public key of the certificate (since it is assumed to vouch for its
	 * authenticity) as the public key corresponding to the private key, so it is
	 * important for the certificate to verify the private key.
	 * 
	 * @param name A name (any string) identifying the Identity.
	 * @param cert The certificate used to confirm the authenticity of the public key.
	 * @param privateKeyOps An object that can be used to obtain a signature using the private key.
	 * 
	 * @return The Identity with the specified parameters.
	 */
	public Identity create(String name, X509Certificate cert, PrivateKeyOps privateKeyOps)
	{
		// No chain is supplied, so SshCertificate.create receives null for it.
		return create(name, cert, null, privateKeyOps);
	}
	
	/**
	 * Creates an Identity from the specified identity parameters.  This method uses
	 * the public key of the certificate (since it is assumed to vouch for its
	 * authenticity) as the public key corresponding to the private key, so it is
	 * important for the certificate to verify the private key.
	 * 
	 * @param name A name (any string) identifying the Identity.
	 * @param cert The certificate used to confirm the authenticity of the public key.
	 * @param chain A certificate chain used to verify the cert.
	 * @param privateKeyOps An object that can be used to obtain a signature using the private key.
	 * 
	 * @return The Identity with the specified parameters.
	 */
	public Identity create(String name, X509Certificate cert, Certificate[] chain, PrivateKeyOps privateKeyOps)
	{
		// As an SshCertificate, an RSA or DSS key gets only the x509v3 algorithm names in
		// IdentityImpl. An ECDSA key still gets the plain ecdsa-sha2 list.
		SshCertificate sshPublicKey = SshCertificate.create(cert, chain);
		return new IdentityImpl(name, sshPublicKey, privateKeyOps);
	}

}
