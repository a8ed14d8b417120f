/*
 * Connects the SSH client's password prompts to the RX client-starter callback. Each prompt goes
 * to the callback with the stored prompt message, and the characters it returns are turned into
 * UTF-8 bytes for the SSH layer. Callback failures are rethrown as ApplicationDisconnectException
 * carrying an RXError.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.node.xconnector.client.IClientStarterCallback;
import com.meldavex.ssh.client.UserPasswordInfo;
import com.meldavex.ssh.exception.LocalDisconnectException;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class SshSessionPasswordInfo implements UserPasswordInfo
{
	private final IClientStarterCallback callback;
	private final String passwordPromptMessage;

	/**
	 * Package-private; SshSessionUserInfo reaches it through super with its fixed prompt value.
	 */
	SshSessionPasswordInfo( final IClientStarterCallback callback, final String passwordPromptMessage )
	{
		this.callback = callback;
		this.passwordPromptMessage = passwordPromptMessage;
	}

	@Override
	public @Nullable byte[] promptForPassword( final String destination ) throws ApplicationDisconnectException
	{
		SensitiveCharSequence passwordChars = null;
		try
		{
			// The destination must contain an '@'. For "user@host" the array is ["user","host"],
			// and element 1 is passed before element 0; without an '@' index 1 does not exist.
			final String[] destArray = destination.split( "@" );
			passwordChars = callback.promptForHostPassword( destArray[1], destArray[0], passwordPromptMessage );
			return passwordChars != null ? SensitiveCharSequence.getBytesUTF8( passwordChars ) : null;
		}
		catch( InvocationException ie )
		{
			// Remote invocation failures get an RXError built from the exception and the callback,
			// so the SSH layer disconnects with an RX error in both catch paths.
			throw new ApplicationDisconnectException( RXError.create( ie, callback ), ie );
		}
		catch( RXException e )
		{
			throw new ApplicationDisconnectException( e.getError(), e );
		}
		finally
		{
			// The returned characters are cleared on every exit, after the bytes have been
			// produced.
			if( passwordChars != null )
			{
				passwordChars.clear();
			}
		}
	}

	@Override
	public byte[][] promptForUserPassword( final String hostName ) throws LocalDisconnectException
	{
		byte[][] result = null;

		try
		{
			final List<SensitiveCharSequence> resultChars = callback.promptForHostUsernamePassword( hostName, passwordPromptMessage );

			// A null list gives a null result. Otherwise entries 0 and 1 become the two byte
			// arrays, so the list needs at least two entries, and a null entry stays null.
			if( resultChars != null )
			{
				result = new byte[2][];
				result[0] = resultChars.get( 0 ) != null ? SensitiveCharSequence.getBytesUTF8( resultChars.get( 0 ) ) : null;
				result[1] = resultChars.get( 1) != null ? SensitiveCharSequence.getBytesUTF8( resultChars.get( 1) ) : null;
			}
		}
		catch( InvocationException e )
		{
			throw new ApplicationDisconnectException( RXError.create( e, callback ), e );
		}
		catch( RXException e )
		{
			throw new ApplicationDisconnectException( e.getError(), e );
		}

		return result;
	}
}
