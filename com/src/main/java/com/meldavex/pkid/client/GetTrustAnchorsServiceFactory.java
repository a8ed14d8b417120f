package com.meldavex.pkid.client;

import java.net.InetSocketAddress;

/**
 * Factory for creating instances of {@link GetTrustAnchorsService}.
 *
 * <p>
 * This service is used to get the list of trusted certificates of a PKI Services Manager instance.
 *
 */
public class GetTrustAnchorsServiceFactory {

	/**
	 * Constructs a {@link GetTrustAnchorsService} which is responsible for retrieving the currently trusted
	 * certificates of the PKI Services Manager instance that is specified.
	 *
	 * <p>
	 * The public key is not checked.
	 *
	 * @param address
	 *            The {@link InetSocketAddress} of the PKI Services Manager.
	 * @return The {@link GetTrustAnchorsService} instance.
	 */
	public static GetTrustAnchorsService getRemote(final InetSocketAddress address) {
		// No keys are given, so these clients use ClientCrypto with a null public key, as the ping
		// and public key services do.
		final ClientFactory clientFactory = new ClientFactory(address);
		return new GetTrustAnchorsService(clientFactory);
	}

}
