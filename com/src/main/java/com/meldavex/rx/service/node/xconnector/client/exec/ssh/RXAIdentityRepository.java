/*
 * Exposes the key pairs offered by an IClientStarterCallback to the SSH library as identities.
 * iterator asks the callback for a KeyPairIterator and wraps it in MyIdentityIterator, which turns
 * each KeyPair into an Identity as it is read. RX and invocation failures become
 * ApplicationDisconnectException.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.node.xconnector.client.IClientStarterCallback;
import com.meldavex.ssh.identity.DefaultIdentityIterator;
import com.meldavex.ssh.identity.Identity;
import com.meldavex.ssh.identity.IdentityIterator;
import com.meldavex.ssh.identity.IdentityRepository;

import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class is an implementation of IdentityRepository that provides the key pairs
 * supplied by an IClientStarterCallback.
 */
public class RXAIdentityRepository implements IdentityRepository
{
	private final IClientStarterCallback callback;

	public RXAIdentityRepository(final IClientStarterCallback callback)
	{
		this.callback = callback;
	}

	/**
	 * Type MyIdentityIterator is an implementation of IdentityIterator that wraps
	 * an RXA KeyPairIterator.
	 */
	private static class MyIdentityIterator implements IdentityIterator
	{
		private final KeyPairIterator iterator;
		/**
		 * Holds one identity read ahead: hasNext fetches and stores it here, and next hands it out
		 * and clears the field.
		 */
		private @Nullable Identity identity = null;
		private boolean finished = false;

		private MyIdentityIterator(final KeyPairIterator iterator)
		{
			this.iterator = iterator;
		}

		/** {@inheritDoc} */
		@Override
		public boolean hasNext() throws ApplicationDisconnectException
		{
			// Repeated hasNext calls fetch only once, because the stored identity stays until next
			// takes it; once getNext returns null, finished stops any further fetch.
			if (identity == null && !finished)
			{
				try
				{
					KeyPair keyPair = iterator.getNext();
					if (keyPair != null)
						identity = keyPair.getIdentity(); // cache it
					else
						finished = true;
				}
				catch (RXException e)
				{
					throw new ApplicationDisconnectException(e.getError(), e);
				}
				catch (InvocationException e)
				{
					throw new ApplicationDisconnectException(RXError.create(e, iterator), e);
				}
			}

			return identity != null;
		}

		/** {@inheritDoc} */
		@Override
		public @Nullable Identity next() throws ApplicationDisconnectException
		{
			// At the end, the first next call that finds no more key pairs returns null because
			// hasNext sets finished; only calls after that throw NoSuchElementException.
			if (finished)
				throw new NoSuchElementException();
			else if (hasNext())
			{
				Identity retval = identity;

				identity = null; // be sure to null the cache before returning the object so we dont leak.
				return retval;
			}

			return null;
		}
	}

	/**{@inheritDoc}*/
	@Override
	public @NotNull IdentityIterator iterator() throws ApplicationDisconnectException
	{
			try
			{
				final KeyPairIterator keyPairIterator = callback.getKeyPairIterator();
				// A null iterator from the callback falls back to a DefaultIdentityIterator.
				if (keyPairIterator != null)
					return new MyIdentityIterator(keyPairIterator);
			}
			catch (InvocationException e)
			{
				throw new ApplicationDisconnectException(RXError.create(e, callback), e);
			}
		return new DefaultIdentityIterator();
	}
}
