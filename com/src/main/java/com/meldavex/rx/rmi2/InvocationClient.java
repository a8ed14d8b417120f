package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.channel.NioChannelAddress;

import java.security.cert.Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.jetbrains.annotations.Nullable;

/**
 * Represents the other side of an {@link InvocationServer}.
 */
public interface InvocationClient extends InvocationEndPoint {
	/**
	 * May be null, so check it before use.
	 */
	@Nullable
	NioChannelAddress getRemoteAddress();

	String getCanonicalRemoteAddress();

	String getAbbreviatedRemoteAddress();

	/**
	 * Throws SSLPeerUnverifiedException when the peer's identity has not been verified, for
	 * example on a connection without verified certificates.
	 */
	Certificate[] getRemoteCertificates() throws SSLPeerUnverifiedException;

	/**
	 * Returns a remote service.
	 * <p>
	 * Throws an exception if the service does not exist.
	 *
	 * @param serviceClass The class for the service to obtain.
	 * @param abiVersion The version of the service to obtain.
	 * @param contextData Extra information to be used for tracing execution.
	 * @param <Type> The type of service to obtain.
	 * @return The remote service, as an instance of {@link Type}.
	 * @throws InvocationException
	 * @throws NoSuchServiceException Thrown when the service does not exist.
	 */
	<Type extends Service> Type getRemoteService(Class<Type> serviceClass, int abiVersion, ContextData contextData)
			throws InvocationException, NoSuchServiceException;
}
