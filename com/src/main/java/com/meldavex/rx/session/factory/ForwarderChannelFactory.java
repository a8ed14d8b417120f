package com.meldavex.rx.session.factory;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.executor.NioExecutor;

import java.security.cert.X509Certificate;

/**
 * Factory for creating NioChannels that can be used with a server forwarder.
 */
public interface ForwarderChannelFactory {
	X509Certificate getClientCertificate ();

	X509Certificate getClientRootCertificate ();

	/**
	 * Opens a channel to the forwarder at serverAddress on connectExecutor; any failure to connect
	 * comes back as RXException.
	 */
	NioChannel connect(final NioExecutor connectExecutor, final ForwarderAddress serverAddress) throws RXException;
}
