package com.meldavex.pkid.client;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.security.cert.X509Certificate;

/**
 * Handles the command line request to retrieve the trust anchors from
 * the PKID service.
 *
 */
public class GetTrustAnchors {

	/**
	 * Executes the "get trust anchors" operation using the parameters provided in an GetTrustAnchorsArgs object
	 *
	 * @param pkiArgs
	 *            The GetTrustAnchorsArgs object
	 * @param out
	 *            The stream the results are printed to
	 * @throws ApplicationException
	 *             if communication with the PKI Services Manager fails
	 */
	public static void execute(final GetTrustAnchorsArgs pkiArgs, final PrintStream out) throws ApplicationException {
		// The try block also covers address parsing and service creation, though only IOException
		// is caught.
		try {

			final String serviceAddressString = pkiArgs.getServiceAddress();
			final InetSocketAddress serviceAddress = PkiClient.getServiceAddress(serviceAddressString);

			final GetTrustAnchorsService trustAnchorService = GetTrustAnchorsServiceFactory.getRemote(serviceAddress);

			final X509Certificate[] trustAnchors = trustAnchorService.getTrustAnchors();
			displayResults(trustAnchors, serviceAddress, out);
		} catch (final IOException e) {
			// The stack trace goes to out, the same stream as normal results.
			e.printStackTrace(out);
			throw new ApplicationException(e.getMessage(), 5);
		}
	}

	/**
	 * Displays the results.
	 *
	 * @param trustAnchors
	 *            The trust anchors returned from the operation
	 * @param serviceAddress
	 *            Address of the service returning the trust anchors.
	 */
	private static void displayResults(final X509Certificate[] trustAnchors, final InetSocketAddress serviceAddress,
			final PrintStream out) {
		out.println("Trust Anchors for PKI Services Manager at " + serviceAddress.getHostName() + " ("
				+ PkiClient.formatServiceAddressForDisplay(serviceAddress) + ") are: ");
		// An empty array prints "[Empty]" using print, so no newline follows it.
		if (trustAnchors.length > 0) {
			for (final X509Certificate cert : trustAnchors) {
				// Only each anchor's subject is printed, in the order the service returned them.
				out.println("Subject: " + cert.getSubjectX500Principal().toString());
			}
		} else {
			out.print("[Empty]");
		}
	}

}
