package com.meldavex.rx.session.factory;

import com.meldavex.rx.identifiable.definition.CipherSuiteType;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.channel.NioServerChannel;
import com.meldavex.rx.nio.executor.NioExecutor;

import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;

/**
 * Used to create and listen on server channels to receive incoming
 * forwarder connection requests.
 */
public interface ForwarderServerChannelFactory {

	/**
	 * Listen for incoming requests from remote component factory servers.
	 * @param executor the NioExecutor to use for the server channel.
	 * @param trustManager trust manager used to verify the remote component's certificate.
	 * @param cipherSuite cipher suite used for encryption.
	 * @return server channel for incoming requests from remote forwarders.
	 * @throws com.meldavex.rx.messages.RXException if the channel could not be bound.
	 */
	NioServerChannel listen(NioExecutor executor, TrustManager trustManager, CipherSuiteType cipherSuite) throws RXException;

	/**
	 * Get the certificate generated for this factory server.
	 * @return the certificate generated for this factory server.
	 */
	X509Certificate getServerCertificate();
}
