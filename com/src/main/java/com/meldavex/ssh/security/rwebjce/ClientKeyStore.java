package com.meldavex.ssh.security.rwebjce;

import com.meldavex.security.SecurityFactory;
import com.meldavex.ssh.security.SSHSecurityException;
import com.meldavex.ssh.util.Dump;
import com.meldavex.ssh.util.LocalizedMsg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * The collection of client key pair this client possesses.
 * <p>
 * Each entry in the key store is identified by a unique alias.
 */
public class ClientKeyStore
{

	//Default password used for Private keys
	static final char[] EMPTY_PASSWORD = new char[0];

	private final KeyStore mKeyStore;

	private ClientKeyStore( KeyStore ks )
	{
		mKeyStore = ks;
	}

	/**
	 * Adds the given client key pair to the keystore identified by the alias "rwebsshclient".<br>
	 * Use this method in case you need to replace the existing entry with a new {@link ClientKeyPair} .
	 * 
	 * @param kp
	 *            the key pair to add.
	 * @throws KeyStoreException
	 */
	public void add( ClientKeyPair kp ) throws KeyStoreException
	{
		// Keys added this way are protected by a zero-length password, so reading them back needs
		// the same empty passphrase.
		add( kp, EMPTY_PASSWORD );
	}

	/**
	 * Adds the given client key pair to the keystore identified by the alias "rwebsshclient".<br>
	 * Use this method in case you need to replace the existing entry with a new {@link ClientKeyPair} .
	 * 
	 * @param kp
	 *            the key pair to add.
	 * @param password
	 *            the password to use to protect the {@link ClientKeyPair} private key in the {@link ClientKeyStore}.
	 * @throws KeyStoreException
	 */
	public void add( ClientKeyPair kp, char[] password ) throws KeyStoreException
	{
		Certificate[] chain = new Certificate[] { kp.getCertificate() };
		if( mKeyStore.containsAlias( "rwebsshclient" ) )
			mKeyStore.deleteEntry( "rwebsshclient" );
		// The key entry is written last under the same alias and replaces the certificate entry.
		// The alias then holds the private key with a one-element chain.
		mKeyStore.setCertificateEntry( "rwebsshclient", chain[0] );
		mKeyStore.setKeyEntry( "rwebsshclient", kp.getPrivateKey(), password, chain );
	}

	/**
	 * Returns a {@link X509Certificate} stored in the {@link ClientKeyStore} that can be used to authenticate
	 * to the given host.
	 * @param host the host to which this client is trying to authenticate to.
	 * @return a {@link X509Certificate} stored in the {@link ClientKeyStore} that can be used to authenticate
	 * to the given host.
	 * @throws SSHSecurityException if no {@link X509Certificate} stored in the {@link ClientKeyStore} can
	 * be used to authenticate to the given host.
	 */
	public X509Certificate findCertificateX509( String host ) throws SSHSecurityException
	{
		try
		{
			// Returns the first match in the keystore's own alias order. An empty store goes
			// straight to the exception below.
			for( Enumeration aliases = mKeyStore.aliases(); aliases.hasMoreElements(); )
			{
				String alias = (String)aliases.nextElement();
				Certificate cert = mKeyStore.getCertificate( alias );
				if( cert instanceof X509Certificate )
				{
					X509Certificate certx509 = (X509Certificate)cert;
					if( KeyUtils.isCommonNameMatchesHost( certx509, host ) )
						return certx509;
				}
			}
		}
		catch( KeyStoreException kse )
		{
			// An enumeration failure is logged and then reported as the same "no match" exception,
			// so callers cannot tell the two apart.
			Dump.printStackTrace( kse );
		}
		throw new SSHSecurityException( new LocalizedMsg( "com.meldavex.ssh.util.Resources", "by", new Object[] { host } ) );
	}

	/**
	 * Returns the first {@link ClientKeyPair} stored in the {@link ClientKeyStore} whose private key can be
	 * recovered with the given passphrase.
	 * @param passphrase the password for recovering the key.
	 * @return the first matching {@link ClientKeyPair}, or <code>null</code> if none is found or a problem occurs.
	 */
	public ClientKeyPair findClientKeyPair( char[] passphrase )
	{
		try
		{
			for( Enumeration aliases = mKeyStore.aliases(); aliases.hasMoreElements(); )
			{
				String alias = (String)aliases.nextElement();
				// Aliases whose key is missing, not private, or not recoverable with this
				// passphrase return null and are skipped.
				ClientKeyPair kp = getKeyPairFromAlias( alias, passphrase );
				if( kp != null )
					return kp;
			}
			return null;
		}
		catch( KeyStoreException e )
		{
			Dump.printStackTrace( e );
			return null;
		}
	}

	/**
	 * Returns the bytes representing this {@link ClientKeyStore}.
	 * The password is used to check the integrity of the key store data.
	 * 
	 * @param storePassword
	 *            the password to use during the signature process.
	 * @return the bytes representing this {@link ClientKeyStore} or <code>null</code> if an error occurred during the
	 *         serialization process.
	 */
	public byte[] store( char[] storePassword )
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The whole keystore is written, with storePassword used for its integrity check. Any
			// failure returns null instead of throwing.
			mKeyStore.store( baos, storePassword );
			return baos.toByteArray();
		}
		catch( Exception e )
		{
			Dump.printStackTrace( e );
			return null;
		}
	}

	/**
	 * Returns a {@link ClientKeyPair} stored in the {@link ClientKeyStore} using the given alias.
	 * 
	 * @param alias
	 *            the alias name
	 * @param passphrase
	 *            the password for recovering the key
	 * @return a {@link ClientKeyPair} stored in the {@link ClientKeyStore} using the given alias, or
	 *         <code>null</code> if a problem occurs.
	 */
	public ClientKeyPair getKeyPairFromAlias( String alias, char[] passphrase )
	{
		try
		{
			// A wrong passphrase throws here. It is logged below and null is returned.
			Key key = mKeyStore.getKey( alias, passphrase );
			if( key == null || !( key instanceof PrivateKey ) )
				return null;

			Certificate cert = mKeyStore.getCertificate( alias );
			if( !( cert instanceof X509Certificate ) )
				return null;

			// The algorithm comes from the certificate's public key, for example "RSA".
			return new ClientKeyPair( (X509Certificate)cert, (PrivateKey)key, cert.getPublicKey().getAlgorithm() );
		}
		catch( Exception e )
		{
			Dump.printStackTrace( e );
			return null;
		}
	}

	/**
	 * Reads the bytes from the given array and returns them as a {@link ClientKeyStore} using the given password.
	 * 
	 * @param store
	 *            the array to be read.
	 * @param password
	 *            the password associated with this keystore.
	 * @return a {@link ClientKeyStore} representation of the bytes in the given array.
	 * @throws SSHSecurityException
	 *             if the array is <code>null</code> or empty, or if a problem occurs during the parsing/reading process.
	 */
	public static ClientKeyStore loadKeyStoreInstance( byte[] store, char[] password ) throws SSHSecurityException
	{
		// Empty input is rejected before any keystore type is probed.
		if( store == null || store.length == 0 )
			throw new SSHSecurityException( new LocalizedMsg( "com.meldavex.ssh.util.Resources", "bt" ) );
		// First Try JKS
		KeyStore ks = loadKeyStore( store, password, "JKS", null ); // NOI18N
		if( ks == null )
		{
			// Second, try PKCS12
			ks = loadKeyStore( store, password, "PKCS12", null ); // NOI18N
			if( ks == null )
			{
				// Third, try BCFKS
				ks = loadKeyStore( store, password, "BCFKS", null ); // NOI18N
				if( ks == null )
				{
					// Forth try, JCRYPTO
					Provider p = Security.getProvider( "JCRYPTO" ); // NOI18N
					if( p == null )
					{
						throw new SSHSecurityException( new LocalizedMsg( "com.meldavex.ssh.util.Resources", "b0",
								new Object[] { "JCRYPTO" } ) );
					}
					// PKCS12 is tried again, this time from the JCRYPTO provider directly and not
					// through SecurityFactory.
					ks = loadKeyStore( store, password, "PKCS12", p ); // NOI18N
					if( ks == null )
						throw new SSHSecurityException( new LocalizedMsg( "com.meldavex.ssh.util.Resources", "bq" ) );
				}
			}
		}
		return new ClientKeyStore( ks );
	}

	/**
	 * Creates an empty {@link ClientKeyStore} using the "JKS" type.
	 * 
	 * @return an empty {@link ClientKeyStore}
	 * @throws SSHSecurityException
	 *             if a requested cryptography algorithm is not available in the environment.
	 */
	public static ClientKeyStore getKeyStoreInstance() throws SSHSecurityException
	{
		return getKeyStoreInstance( "JKS" );
	}

	/**
	 * Creates an empty {@link ClientKeyStore} using the given type.
	 * 
	 * @param type
	 *            the type of the {@link ClientKeyStore}.
	 * @return an empty {@link ClientKeyStore}
	 * @throws SSHSecurityException
	 *             if a requested cryptography algorithm is not available in the environment.
	 */
	public static ClientKeyStore getKeyStoreInstance( String type ) throws SSHSecurityException
	{
		try
		{
			KeyStore ks = SecurityFactory.getInstance().getKeyStore( type );
			// Loading from null initialises an empty keystore. Without this, later KeyStore calls
			// throw "not initialized".
			ks.load( null, null );
			return new ClientKeyStore( ks );
		}
		catch( Exception e )
		{
			// Any failure, including an unknown type, is wrapped with the type name in the
			// message.
			throw new SSHSecurityException( new LocalizedMsg( "com.meldavex.ssh.util.Resources", "bs",
					new Object[] { type } ), e );
		}
	}

	private static KeyStore loadKeyStore( byte[] store, char[] password, String keystoretype, Provider provider )
	{
		try
		{
			KeyStore ks;
			// With an explicit provider, SecurityFactory is bypassed.
			if( provider != null )
				ks = KeyStore.getInstance( keystoretype, provider );
			else
				ks = SecurityFactory.getInstance().getKeyStore( keystoretype );
			ks.load( new ByteArrayInputStream( store ), password );
			return ks;
		}
		catch( Exception e )
		{
			// The failure is swallowed without logging so that the caller can try the next type.
			return null;
		}
	}
}
