/*
 * Key pair that keeps its public key as a plain PublicKey and signs through the
 * RXAPrivateKeyOpsClient handed to the KeyPair superclass. Its type, identity and display text all
 * come from that public key.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.xmanager.model.keys.KeyPairType;
import com.meldavex.security.util.KeyLength;
import com.meldavex.ssh.identity.Identity;
import com.meldavex.ssh.identity.IdentityFactory;

import java.security.PublicKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawKeyPair extends KeyPair
{
	@NotNull
	private final PublicKey publicKey;

	public RawKeyPair(@NotNull final String name,
					  @NotNull final String source,
					  @NotNull final PublicKey publicKey,
					  @NotNull final RXAPrivateKeyOpsClient ops)
	{
		super(name, source, ops);
		this.publicKey = publicKey;
	}

	@Override
	public KeyPairType getType()
	{
		return KeyPairType.getKeyPairType(publicKey);
	}

	@Override
	public String getTypeDescription()
	{
		return getType().toString();
	}

	@Override
	@NotNull
	public PublicKey getPublicKey()
	{
		return publicKey;
	}

	@Override
	public Identity getIdentity()
	{
		final IdentityFactory factory = new IdentityFactory();
		// Builds a new Identity on each call from the inherited name and ops plus this public key.
		return factory.create(name, publicKey, ops);
	}

	@Override
	public boolean equals(@Nullable final Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass())
			return false;
		// Adds the public key to the superclass comparison; hashCode mixes it in the same way.
		if (!super.equals(o)) return false;

		final RawKeyPair that = (RawKeyPair)o;
		return publicKey.equals(that.publicKey);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + publicKey.hashCode();
		return result;
	}

	@Override
	public String toString()
	{
		// Format is name (type length-bit); for example, a 2048-bit key named work prints as work
		// followed by its type and 2048-bit in parentheses.
		return getName() + " ("
			   + KeyPairType.getKeyPairType(publicKey) + " " + KeyLength.getLength(publicKey) + "-bit)";
	}
}
