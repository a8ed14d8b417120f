/*
 * Builds a KeyStoreKeyPairSource backed by the Windows personal certificate store through the
 * SunMSCAPI provider. The singleton-free static create() is the only way to get an instance.
 * createKeyPairSource rejects non-Windows platforms, FIPS mode and a missing provider, each with
 * an RXException, in that order.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.identifiable.definition.UserKeySourceElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.keys.WinCertStoreNotSupportedError;
import com.meldavex.rx.messages.keys.WinCertStoreNotSupportedInFipsModeError;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.rx.util.Platform;

import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NotNull;

public class WindowsKeyPairSourceFactory implements KeyPairSourceFactory
{
	@NotNull
	public static WindowsKeyPairSourceFactory create()
	{
		return new WindowsKeyPairSourceFactory();
	}

	private WindowsKeyPairSourceFactory()
	{
	}

	@Override
	@NotNull
	public KeyStoreKeyPairSource createKeyPairSource( final UserKeySourceElement ukse ) throws RXException
	{
		if ( !Platform.isWindows() )
		{
			throw new RXException( new WinCertStoreNotSupportedError() );
		}

		// Checked after the platform test, so a non-Windows host in FIPS mode reports
		// WinCertStoreNotSupportedError rather than the FIPS-specific error.
		if ( RXSecurity.isFipsMode() )
		{
			throw new RXException( new WinCertStoreNotSupportedInFipsModeError() );
		}

		Provider mscapi = Security.getProvider( "SunMSCAPI" );
		if ( mscapi == null )
		{	// should not happen if we're on Windows and not in FIPS mode
			throw new RXException( new WinCertStoreNotSupportedError() );
		}

		// Loads the localized display name for the source from the XManager resource bundle; a
		// missing bundle or key throws MissingResourceException.
		ResourceBundle resources = ResourceBundle.getBundle( "com.meldavex.rx.xmanager.view.XManager" );
		String sourceName = resources.getString( "LABEL_WindowsCertificateStore" );

		// "Windows-MY" is the SunMSCAPI keystore type for the current user's personal store. The
		// builder only describes the keystore; loading happens when its getKeyStore is called.
		KeyStore.Builder kspb = KeyStore.Builder.newInstance( "Windows-MY", mscapi,
				new KeyStore.PasswordProtection( "".toCharArray() ) );

		return new KeyStoreKeyPairSource( sourceName, kspb );
	}
}
