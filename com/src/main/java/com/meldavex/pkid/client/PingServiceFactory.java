package com.meldavex.pkid.client;

import java.net.InetSocketAddress;

/**
 * Factory for creating instances of {@link PingService}.
 *
 * <p>
 * The ping service is used to test connectivity between the client and the PKI Services Manager instance.
 * <p>
 * The result returned from each of the service's methods shall only be associated with the particular PKI Services
 * Manager instance that is specified.
 *
 */
public class PingServiceFactory {

	/**
	 * Constructs a {@link PingService} which is responsible for pinging a particular PKI Services Manager instance.
	 *
	 * <p>
	 * The result received back from the server shall only be associated with the particular PKI Services Manager
	 * instance that is specified.
	 *
	 * @param address
	 *            The {@link InetSocketAddress} of the PKI Services Manager.
	 * @return The {@link PingService} instance.
	 */
	public static PingService getRemote(final InetSocketAddress address) {
		// No keys are given, so the ping checks only that a server answers at this address, not
		// which key it holds.
		final ClientFactory clientFactory = new ClientFactory(address);
		return new PingService(clientFactory);
	}

}
