package com.meldavex.pkid.client;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;

/**
 * Handles the command line request to ping the
 * PKID service.
 *
 */
public class Ping {

	/**
	 * Executes the "ping" operation using the parameters provided in the PingArgs object
	 *
	 * @param pkiArgs
	 *            The PingArgs object
	 * @param out
	 *            The stream the results are printed to
	 * @throws ApplicationException
	 *             if the service address is invalid or the service does not answer the ping
	 */
	public static void execute(final PingArgs pkiArgs, final PrintStream out) throws ApplicationException {
		final String serviceAddressString = pkiArgs.getServiceAddress();
		final InetSocketAddress serviceAddress = PkiClient.getServiceAddress(serviceAddressString);

		final PingService pingService = PingServiceFactory.getRemote(serviceAddress);

		// The timer starts before doPing, so the reported time includes connecting, the request
		// and reply, and closing the connection.
		final long start = System.currentTimeMillis();

		try {
			// True only when the server replied with result 0.
			if (pingService.doPing()) {
				final long end = System.currentTimeMillis();
				out.println("PKI Services Manager at " + serviceAddress.getHostName() + " ("
						+ PkiClient.formatServiceAddressForDisplay(serviceAddress) + ") is alive, time = " + (end - start) + " ms");
			} else {
				// Reached when the server replied with a nonzero result.
				throw new ApplicationException("No reply from PKI Services Manager at " + PkiClient.formatServiceAddressForDisplay(serviceAddress),
						PkiClient.SERVICE_COMMUNICATIONS_FAILED);
			}
		} catch (final IOException e) {
			throw new ApplicationException("Failed to connect to PKI Services Manager at " + PkiClient.formatServiceAddressForDisplay(serviceAddress) + ": "
					+ e.getMessage(), PkiClient.SERVICE_COMMUNICATIONS_FAILED);
		}
	}

}
