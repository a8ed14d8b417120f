/*
 * Creates a configured SunPKCS11 security provider from an inline configuration string. Any
 * ProviderException is turned into an RXException that carries an InvalidPKCS11ConfigError
 * message.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.keys.InvalidPKCS11ConfigError;

import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;

import org.jetbrains.annotations.NotNull;

public class SunPKCS11Factory
{

	private static final String SUN_PKCS11_PROVIDERNAME = "SunPKCS11";
	private static final String SUN_PKCS11_MAGIC_INLINE_CONFIG = "--";

	@NotNull
	public static Provider create( final String config ) throws RXException
	{
		Provider p;
		try
		{
			Provider pkcs11Provider = Security.getProvider( SUN_PKCS11_PROVIDERNAME );
			// The "--" prefix makes SunPKCS11 read the argument as inline configuration text
			// instead of a file path.
			p = pkcs11Provider.configure( SUN_PKCS11_MAGIC_INLINE_CONFIG + config );
		}
		catch ( ProviderException e )
		{
			final Throwable cause = e.getCause();

			// use the cause's message only if it actually contains one,
			// otherwise fall back to the exception's own message.
			if ( cause != null && cause.getMessage() != null && !( cause.getMessage().equals( "" ) ) )
			{
				String message = cause.getMessage();
				// Flattens a multi-line cause message into one line, so "a\nb" becomes "a b".
				message = message.replaceAll( "\n", " " );
				RXException ex = new RXException( new InvalidPKCS11ConfigError( message ), e );
				throw ex;
			}
			throw new RXException( new InvalidPKCS11ConfigError( e.getMessage() ), e );
		}
		return p;
	}

	private SunPKCS11Factory()
	{
		// utility
	}
}
