package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.messages.client.CertificateKeyPairTypeMsg;
import com.meldavex.rx.util.CertificateUtils;
import com.meldavex.rx.xmanager.model.keys.KeyPairType;
import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.InvalidPasswordException;
import com.meldavex.security.util.KeyLength;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.identity.Identity;
import com.meldavex.ssh.identity.IdentityFactory;
import com.meldavex.ssh.identity.PassphraseCallback;
import com.meldavex.ssh.security.InvalidSignatureEncodingException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents an SSH key pair whose public half comes from an X.509 certificate and whose private
 * operations go through the inherited ops object. getIdentity builds the SSH identity from the
 * certificate's bare public key when useCertPublicKey is set, and from the certificate plus its
 * optional chain otherwise. In both cases it wraps the result in IdentityStoreTypeDecorator to
 * attach the source type. The same flag affects equality and the type description, while chain and
 * sourceType are left out of equals and hashCode.
 */
public class CertificateKeyPair extends KeyPair
{
	@NotNull
	private final String alias;
	@NotNull
	private final X509Certificate certificate;
	/**
	 * May be null; the shorter constructor passes null.
	 */
	private final Certificate[] chain;
	/**
	 * Chooses between building the identity from the bare public key and building it from the
	 * certificate.
	 */
	private boolean useCertPublicKey;

	private final String sourceType;
	
	public CertificateKeyPair(@NotNull final String alias,
				              @NotNull final String name,
	                          @NotNull final String source,
	                          @NotNull final X509Certificate certificate,
	                          @NotNull final RXAPrivateKeyOpsClient ops,
	                          @NotNull final String sourceType)
	{
		// Defaults to no chain and a certificate-based identity, so getIdentity takes the
		// certificate branch.
		this(alias, name, source, certificate, null, ops, false, sourceType);
	}

	public CertificateKeyPair(@NotNull final String alias,
				              @NotNull final String name,
	                          @NotNull String source,
	                          @NotNull final X509Certificate certificate,
							  final Certificate[] chain,
	                          @NotNull final RXAPrivateKeyOpsClient ops,
							  boolean useCertPublicKey,
							  String sourceType)
	{
		super(name, source, ops);
		this.alias = alias;
		this.certificate = certificate;
		this.chain = chain;
		this.useCertPublicKey = useCertPublicKey;
		this.sourceType = sourceType;
	}

	@NotNull
	public String getAlias()
	{
		return alias;
	}

	@NotNull
	public X509Certificate getCertificate()
	{
		return certificate;
	}



	@Override
	public boolean equals(@Nullable final Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}
		if (!super.equals(o))
		{
			return false;
		}

		// Chain and sourceType are not compared, so two pairs that differ only in those are equal.
		CertificateKeyPair that = (CertificateKeyPair) o;

		// Certificates are compared through CertificateUtils
		return alias.equals(that.alias) &&
				CertificateUtils.equals(certificate, that.certificate) &&
		       useCertPublicKey == that.useCertPublicKey;

	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + alias.hashCode();
		result = 31 * result + certificate.hashCode();
		result = 31 * result + (useCertPublicKey ? 1 : 0);
		return result;
	}

	@Override
	public String toString()
	{
		// Example: alias srv with a 2048-bit key gives "srv (<type> 2048-bit)", where <type> is
		// the KeyPairType text for the certificate.
		return alias + " (" + KeyPairType.getKeyPairType(certificate) + " " + 
				KeyLength.getLength(certificate.getPublicKey()) + "-bit)";
	}

	@Override
	public Identity getIdentity()
	{
		final IdentityFactory factory = new IdentityFactory();
		Identity identity;
		if(useCertPublicKey)
		{
			// The inherited name and ops supply the identity's name and private-key operations;
			// the certificate and chain are not passed to the factory on this branch.
			identity = factory.create(name, certificate.getPublicKey(), ops);
		}
		else
		{
			// chain may be null here when the short constructor was used.
			identity = factory.create(name, certificate, chain, ops);
		}
		// Both branches end here, so every identity returned carries the source type.
		identity = new IdentityStoreTypeDecorator(identity, sourceType);
		return identity;
	}

	/** Class that delegates all Identity method calls, except adds the getStoreType()
	 *  implementation */
	public class IdentityStoreTypeDecorator implements Identity
	{
		/**
		 * Every call except getStoreType is forwarded to this wrapped identity.
		 */
		private Identity identity;
		private String storeType;
		
		/**
		 * Package-private, so instances come from getIdentity; as an inner class each instance
		 * also keeps a reference to its CertificateKeyPair.
		 */
		IdentityStoreTypeDecorator(Identity identity, String storeType)
		{
			this.identity = identity;
			this.storeType = storeType;
		}
		
		public String getName() { return identity.getName(); }
		public List getSupportedAlgorithms() { return identity.getSupportedAlgorithms(); }
		public String getSelectedAlgorithm() { return identity.getSelectedAlgorithm(); }
		public boolean setAlgorithmName(String algorithmName)
		{
			return identity.setAlgorithmName(algorithmName);
		}
		public PublicKey getPublicKey() { return identity.getPublicKey(); }
		public byte[] getEncoded() { return identity.getEncoded(); }
		public byte[] sign(byte[] bytes, PassphraseCallback passphraseCallback)
				throws InvalidPasswordException, NoSuchAlgorithmException,
				InvalidKeyEncodingException, InvalidKeySpecException,
				InvalidKeyException, SignatureException,
				InvalidSignatureEncodingException, LocalDisconnectException
		{
			// Signing, including any passphrase prompt and the exceptions it throws, is left
			// entirely to the wrapped identity.
			return identity.sign(bytes, passphraseCallback);
		}
		
		public String getStoreType()
		{
			return storeType;
		}
	}
	
	@Override
	public PublicKey getPublicKey()
	{
		return certificate.getPublicKey();
	}

	@Override
	public KeyPairType getType()
	{
		// The type is derived from the certificate on each call rather than stored.
		return KeyPairType.getKeyPairType(certificate);
	}

	@Override
	public String getTypeDescription()
	{
		String typeDesc = getType().toString();
		if(this.useCertPublicKey)
			typeDesc = new CertificateKeyPairTypeMsg(typeDesc).toString(); 
		return typeDesc;
	}
}
