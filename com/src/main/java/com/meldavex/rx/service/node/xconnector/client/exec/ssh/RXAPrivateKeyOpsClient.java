/*
 * Client side of remote signing: implements the SSH library's PrivateKeyOps by passing each sign
 * call on to an RXAPrivateKeyOps service. The PassphraseCallback given by the caller is ignored.
 * Instead, each call fetches the passphrase from the KeyPairPasswordCallback under keyPairName,
 * wraps it in a LocalPassphraseCallback, sends it along and wipes it once the call ends.
 * Invocation and RX failures are rethrown as ApplicationDisconnectException.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.security.SecurityCleaner;
import com.meldavex.security.keyfile.InvalidKeyEncodingException;
import com.meldavex.security.keyfile.InvalidPasswordException;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.identity.PassphraseCallback;
import com.meldavex.ssh.identity.PrivateKeyOps;

import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of PrivateKeyOps that forwards signing to an RXAPrivateKeyOps.
 *
 * If a KeyPairPasswordCallback is set, the passphrase is taken from it.
 */
public class RXAPrivateKeyOpsClient implements PrivateKeyOps, Serializable
{
	@NotNull
	private final RXAPrivateKeyOps ops;
	@Nullable
	private final KeyPairPasswordCallback callback;
	@NotNull
	private final String keyPairName;

	public RXAPrivateKeyOpsClient(@NotNull final RXAPrivateKeyOps ops)
	{
		// Sets no password callback and an empty name, so sign sends a wrapper whose getPassword
		// returns null.
		this(ops, null, "");
	}

	public RXAPrivateKeyOpsClient(@NotNull final RXAPrivateKeyOps ops,
								  @Nullable final KeyPairPasswordCallback callback,
								  @NotNull final String keyPairName)
	{
		this.ops = ops;
		this.callback = callback;
		this.keyPairName = keyPairName;
	}

	/**
	 * Type LocalPassphraseCallback is a PassphraseCallback that wraps a passphrase.
	 * It exists to provide the passphrase to the server.  Basically, a new passphrase callback
	 * is created at each sign request and given the passphrase (if any).
	 */
	private static class LocalPassphraseCallback implements PassphraseCallback
	{
		/**
		 * Holds the caller's array itself, so wiping that array in sign also empties this wrapper.
		 */
		private final char[] passphrase;

		LocalPassphraseCallback(final char[] passphrase)
		{
			this.passphrase = passphrase;
		}

		@Override
		public char[] getPassword()
		{
			return passphrase;
		}
	}

	@Override
	@Nullable
	public byte[] sign(final byte[] challenge,
					   final String hashAlgorithm,
					   final PassphraseCallback ignored)
		throws InvalidPasswordException, NoSuchAlgorithmException,
		InvalidKeyEncodingException, InvalidKeySpecException, InvalidKeyException, SignatureException, LocalDisconnectException
	{
		char[] pass = null;
		try
		{
			if (callback != null)
				pass = callback.getPassword(keyPairName);

			// This local variable hides the callback field; from here on the name refers to the
			// wrapper sent to the service.
			PassphraseCallback callback = new LocalPassphraseCallback(pass);

			return ops.sign(challenge, hashAlgorithm, callback);
		}
		catch (InvocationException e)
		{
			throw new ApplicationDisconnectException(RXError.create(e, ops), e);
		}
		catch (RXException e)
		{
			throw new ApplicationDisconnectException(e.getError(), e);
		}
		finally // clean sensitive data!
		{
			// Runs only after ops.sign has returned or thrown, so the passphrase has to be used
			// during the call itself.
			SecurityCleaner.getInstance().clear(pass);
		}
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass())
			return false;

		final RXAPrivateKeyOpsClient that = (RXAPrivateKeyOpsClient)o;
		// equals and hashCode both cover ops, callback and keyPairName, so two clients compare
		// equal only when all three match.
		return keyPairName.equals(that.keyPairName) &&
			   ops.equals(that.ops) &&
			   (callback != null ? callback.equals(that.callback) : that.callback == null);
	}

	@Override
	public int hashCode()
	{
		int result = ops.hashCode();
		result = 31 * result + (callback != null ? callback.hashCode() : 0);
		result = 31 * result + keyPairName.hashCode();
		return result;
	}
}
