package com.meldavex.pkid.client;

import java.net.InetSocketAddress;

/**
 * Factory for creating instances of {@link GetPublicKeyService}.
 *
 * <p>
 * The service is used to retrieve the public key of the PKI Services Manager instance.
 * <p>
 * The result returned from each of the service's methods shall only be associated with the particular PKI Services
 * Manager instance that is specified.
 *
 */
public class GetPublicKeyServiceFactory {

	/**
	 * Constructs a {@link GetPublicKeyService} which is responsible for retrieving the public key of the specified
	 * PKI Services Manager.  The public key is not checked.
	 *
	 * @param address
	 *            The {@link InetSocketAddress} of the PKI Services Manager.
	 * @return The {@link GetPublicKeyService} instance.
	 */
	public static GetPublicKeyService getRemote(final InetSocketAddress address) {
		// No key is given, since the server's public key is what this service fetches. Clients use
		// ClientCrypto with a null public key.
		final ClientFactory clientFactory = new ClientFactory(address);
		return new GetPublicKeyService(clientFactory);
	}

}
