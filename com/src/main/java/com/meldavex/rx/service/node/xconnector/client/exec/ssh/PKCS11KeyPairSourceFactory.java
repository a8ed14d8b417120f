/*
 * Builds a key pair source for a PKCS #11 token through the SunPKCS11 provider.
 * createKeyPairSource reads the source's description and library properties and rejects a library
 * that is missing or is not a file. On Windows it adds the library's directory to the process
 * PATH. It then turns the remaining properties into a provider configuration and wraps the
 * provider in a KeyStore builder that gets its PIN from the supplied CallbackHandler. Before any
 * of this, System.out is pointed at a stream that discards output; the stream in place when the
 * class loaded stays reachable through getRealSystemOut.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.identifiable.definition.PropertyElement;
import com.meldavex.rx.identifiable.definition.UserKeySourceElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.keys.NoPKCS11LibraryForSourceError;
import com.meldavex.rx.messages.keys.PKCS11LibraryDoesNotExistError;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.RxWin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.security.Provider;
import java.util.ResourceBundle;

import javax.security.auth.callback.CallbackHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class PKCS11KeyPairSourceFactory implements KeyPairSourceFactory
{
	// sink that discards System.out output during PKCS #11 operations
	protected static final PrintStream OUTPUT_SINK = new PrintStream(new OutputStream()
	{
		@Override
		public void write(final int b) throws IOException
		{
			// discard
		}
	});
	
	/**
	 * Captured when the class is initialised, before hideSystemOut replaces System.out, so it
	 * holds the stream that was in place at that time.
	 */
	protected static final PrintStream REAL_SYSTEM_OUT = System.out; 
	
	@NotNull
	public static PKCS11KeyPairSourceFactory create(final CallbackHandler callback, final boolean useCertPubKey)
	{
		return new PKCS11KeyPairSourceFactory(callback, useCertPubKey);
	}
	
	public static PrintStream getRealSystemOut()
	{
		return REAL_SYSTEM_OUT;
	}
	
	private static final Logger logger = LogManager.getLogger();
	
	private final CallbackHandler callback;

	private final boolean useCertPubKey;

	private PKCS11KeyPairSourceFactory(final CallbackHandler callback, final boolean useCertPubKey)
	{
		this.callback = callback;
		this.useCertPubKey = useCertPubKey;
	}
	
	@Override
	public @NotNull KeyStoreKeyPairSource createKeyPairSource(final UserKeySourceElement uks) throws RXException
	{
		// Replaces System.out for the whole process with OUTPUT_SINK; this method does not restore
		// it, so code that still needs console output must write through REAL_SYSTEM_OUT.
		hideSystemOut();
		
		final String sourceName;
		PropertyElement pe = uks.getProperty("description");
		// A missing property, a null value and an empty string all fall back to the localized
		// default label.
		if (pe == null || pe.getValue() == null || pe.getValue().equals(""))
		{
			ResourceBundle bundle = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
			sourceName = bundle.getString("LABEL_DefaultPKCS11SourceName");
		}
		else
		{
			sourceName = pe.getValue();
		}
		
		pe = uks.getProperty("library");
		
		// The library must be named and must be an existing regular file; a directory path fails
		// the isFile check with PKCS11LibraryDoesNotExistError.
		if (pe == null || pe.getValue() == null || pe.getValue().equals(""))
		{
			throw new RXException(new NoPKCS11LibraryForSourceError(sourceName));
		}
		else
		{
			final File library = new File(pe.getValue());

			if (!library.exists() || !library.isFile())
			{
				throw new RXException(new PKCS11LibraryDoesNotExistError(pe.getValue()));
			}
		}
		
		ensureLibraryInPath( new File(pe.getValue()) );
		
		final String providerConfig = createSunPKCS11ProviderConfig(uks);
		
		final Provider provider = SunPKCS11Factory.create(providerConfig);
		
		// The builder does not load the PKCS11 key store until getKeyStore is called; at that
		// point the PIN is requested through the callback handler wrapped in
		// KeyStore.CallbackHandlerProtection.
		final KeyStore.Builder builder = KeyStore.Builder.newInstance("PKCS11", provider,
				new KeyStore.CallbackHandlerProtection(callback));
		
		final CertificateFilter filter = new SshUserAuthCertificateFilter();
		
		return new KeyStoreKeyPairSource(sourceName, builder, filter, provider, useCertPubKey);
	}

	private void hideSystemOut()
	{
		System.setOut(OUTPUT_SINK);
	}
	
	/**
	 * Emits one name=value line per entry, each followed by Platform.LINE_SEPARATOR. Example:
	 * properties description=Card and library=/opt/p11.so with no name give name=RXA,
	 * showInfo=true, library=/opt/p11.so. The description property is left out because it is used
	 * only as the source's display name.
	 */
	private String createSunPKCS11ProviderConfig(final UserKeySourceElement uks)
	{
		final StringBuilder configString = new StringBuilder();
		
		// set a default name if none is provided
		final PropertyElement pe = uks.getProperty("name");
		// Only an absent name property adds the default; a name that is present is written by the
		// loop below in its own position.
		if (pe == null)
		{
			configString.append("name");
			configString.append("=");
			configString.append("RXA");
			configString.append(Platform.LINE_SEPARATOR);
		}
		
		// enable "showInfo" by default
		configString.append("showInfo");
		configString.append("=");
		configString.append("true");
		configString.append(Platform.LINE_SEPARATOR);
		
		for (final PropertyElement property : uks.getProperties())
		{
			if (!property.getName().equals("description"))
			{
				configString.append(property.getName());
				configString.append("=");
				configString.append(property.getValue());
				configString.append(Platform.LINE_SEPARATOR);
			}
		}
		
		return configString.toString();
	}
	
	/*
	 * On Windows, appends the directory of the PKCS #11 library to this process' PATH environment variable
	 * if the library path is absolute and names an existing file.
	 */
	private void ensureLibraryInPath(final File library)
	{
		// On other platforms the method does nothing. The isAbsolute test also keeps a bare file
		// name, whose getParent is null, from reaching appendDirectoryToPath.
		if (Platform.isWindows())
		{
			if (!library.isAbsolute())
			{
				logger.debug("Skipping modification of the PATH environment variable because the path '{}' isn't absolute", library);
			}
			else if (!library.exists())
			{
				logger.debug("Skipping modification of the PATH environment variable because the path '{}' doesn't exist", library);
			}
			else if (!library.isFile())
			{
				logger.debug("Skipping modification of the PATH environment variable because the path '{}' isn't a file", library);
			}
			else
			{
				final String directory = library.getParent();
				
				final boolean added = RxWin.appendDirectoryToPath(directory);
				
				if (added)
				{
					logger.debug("'{}' appended to the PATH", directory);
				}
				else
				{
					logger.debug("'{}' already in the PATH", directory);
				}
			}
		}
	}
}
