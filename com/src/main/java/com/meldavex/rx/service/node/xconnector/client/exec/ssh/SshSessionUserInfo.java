/*
 * Adds the remaining SSH user-interaction callbacks to the password adapter. Password changes,
 * keyboard-interactive answers and login banners are forwarded to the RX client-starter callback,
 * with the destination split at '@' as in the superclass. Passphrase and security-token requests
 * are answered locally with null. Remote and RX failures become ApplicationDisconnectException,
 * and returned characters are cleared once they have been converted to bytes.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.node.xconnector.client.IClientStarterCallback;
import com.meldavex.ssh.client.UserInfo;
import com.meldavex.ssh.exception.LocalDisconnectException;
import com.meldavex.ssh.identity.Identity;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class SshSessionUserInfo extends SshSessionPasswordInfo implements UserInfo
{
	/**
	 * Kept here as well because the superclass field is private.
	 */
	private final IClientStarterCallback callback;
	private final Logger logger = LogManager.getLogger();
	/**
	 * Passed to the superclass as the prompt message for its password and username/password
	 * prompts.
	 */
	public static final String SSH_PASSWORD_PROMPT = "PasswordDLG_Client_CAPTION";

	public SshSessionUserInfo( final IClientStarterCallback callback )
	{
		super( callback, SSH_PASSWORD_PROMPT );
		this.callback = callback;
	}

	@Override
	public @Nullable byte[] promptForPasswordChange( final String destination, final String prompt ) throws ApplicationDisconnectException
	{
		// TODO send prompt with the request?
		SensitiveCharSequence passwordChars = null;
		try
		{
			final String[] destArray = destination.split( "@" );
			// Unlike promptForPassword, no prompt message is passed; only the two destination
			// parts are sent.
			passwordChars = callback.promptForHostPasswordChange( destArray[1], destArray[0] );
			return passwordChars != null ? SensitiveCharSequence.getBytesUTF8( passwordChars ) : null;
		}
		catch( InvocationException ie )
		{
			throw new ApplicationDisconnectException( RXError.create( ie, callback ), ie );
		}
		catch( RXException e )
		{
			throw new ApplicationDisconnectException( e.getError(), e );
		}
		finally
		{
			if( passwordChars != null )
			{
				passwordChars.clear();
			}
		}
	}

	@Override
	public @Nullable byte[] promptForPassphrase( final Identity identity )
	{
		// The request is logged at warn level and answered with null, so the SSH layer receives no
		// passphrase.
		logger.warn( "Unexpected call to promptForPassphrase()" );

		// RX doesn't support passphrase-protected identities.
		return null;
	}

	@Override
	public @Nullable byte[][] promptForKeyboardInteractive( final String destination, final String name, final String instruction, final String[] prompts, final boolean[] echos ) throws ApplicationDisconnectException
	{
		List<SensitiveCharSequence> passwordChars = null;

		try
		{
			final String[] destArray = destination.split( "@" );
			passwordChars = callback.promptForKeyboardInteractive( destArray[1], destArray[0], name, instruction, prompts, echos );

			byte[][] result = null;
			if( passwordChars != null )
			{
				// One byte array per returned answer, in the same order. For example, three
				// answers give a result of length 3. A null list leaves the result null.
				result = new byte[passwordChars.size()][];
				for( int index = 0; index < result.length; index++ )
				{
					result[index] = SensitiveCharSequence.getBytesUTF8( passwordChars.get( index ) );
				}
			}

			return result;
		}
		catch( InvocationException ie )
		{
			throw new ApplicationDisconnectException( RXError.create( ie, callback ), ie );
		}
		catch( RXException e )
		{
			throw new ApplicationDisconnectException( e.getError(), e );
		}
		finally
		{
			// Every returned entry is cleared on each exit, including when converting one of them
			// throws.
			if( passwordChars != null )
			{
				for( final SensitiveCharSequence passwordChar : passwordChars )
				{
					passwordChar.clear();
				}
			}
		}
	}

	@Override
	public String getSecurityToken() throws LocalDisconnectException
	{
		// no support for security cards right now
		return null;
	}

	@Override
	public void showBanner( final String destination, final String message ) throws ApplicationDisconnectException
	{
		try
		{
			// Uses the same '@' split as the password prompts; the banner text is passed through
			// unchanged.
			final String[] destArray = destination.split( "@" );
			callback.showHostBannerMessage( destArray[1], destArray[0], message );
		}
		catch( InvocationException ie )
		{
			throw new ApplicationDisconnectException( RXError.create( ie, callback ), ie );
		}
		catch( RXException e )
		{
			throw new ApplicationDisconnectException( e.getError(), e );
		}
	}
}
