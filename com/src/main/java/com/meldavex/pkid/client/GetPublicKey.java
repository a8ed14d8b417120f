package com.meldavex.pkid.client;

import com.meldavex.security.util.Base64;
import com.meldavex.security.util.FingerprintMD5;
import com.meldavex.security.util.FingerprintSHA1;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.security.NoSuchAlgorithmException;

/**
 * Handles the command line request to retrieve the public key from
 * the PKID service.
 *
 */
public class GetPublicKey {

	/**
	 * Executes the "get public key" operation using the parameters provided in the GetPublicKeyArgs object
	 *
	 * @param pkiArgs
	 *            The GetPublicKeyArgs object
	 * @param out
	 *            The stream the results are printed to
	 * @throws ApplicationException
	 *            if the service address is invalid or the service sends no key
	 */
	public static void execute(final GetPublicKeyArgs pkiArgs, final PrintStream out) throws ApplicationException {
		final String serviceAddressString = pkiArgs.getServiceAddress();
		final InetSocketAddress serviceAddress = PkiClient.getServiceAddress(serviceAddressString);

		// The server's key is not checked here. The fingerprints printed below are the only
		// identification of the key received.
		final GetPublicKeyService publicKeyService = GetPublicKeyServiceFactory.getRemote(serviceAddress);

		try {
			final String key = publicKeyService.getPublicKey();

			// A null key means the server answered with a nonzero result or with no data.
			if (key != null) {
				out.println("Public Key from PKI Services Manager at " + serviceAddress.getHostName() + " ("
						+ PkiClient.formatServiceAddressForDisplay(serviceAddress) + ") is: ");
				// The key arrives as Base64 text, and the fingerprints are taken over the decoded
				// bytes, not the text.
				final byte[] bytes = Base64.fromBase64(key.getBytes());

				// The output is two lines followed by a blank line. "\n" is used only if the
				// line.separator property is missing.
				out.println("SHA1:  " + getSHA1Fingerprint(bytes) + System.getProperty("line.separator", "\n") + "MD5:   " + getMD5Fingerprint(bytes)
						+ System.getProperty("line.separator", "\n"));
			} else {
				throw new ApplicationException("Failed to retrieve public key from PKI Services Manager at " + PkiClient.formatServiceAddressForDisplay(serviceAddress),
						PkiClient.SERVICE_COMMUNICATIONS_FAILED);
			}
		} catch (final IOException e) {
			throw new ApplicationException("Failed to connect to PKI Services Manager at " + PkiClient.formatServiceAddressForDisplay(serviceAddress) + ": "
					+ e.getMessage(), PkiClient.SERVICE_COMMUNICATIONS_FAILED);
		}
	}

	/**
	 * A missing digest algorithm gives a message in place of the fingerprint, so the other
	 * fingerprint is still printed.
	 */
	private static String getSHA1Fingerprint(final byte[] bytes) {
		try {
			return FingerprintSHA1.calculate(bytes);
		} catch (final NoSuchAlgorithmException e) {
			return "Could not calculate SHA1 fingerprint: " + e.getMessage();
		}
	}

	private static String getMD5Fingerprint(final byte[] bytes) {
		try {
			return FingerprintMD5.calculate(bytes);
		} catch (final NoSuchAlgorithmException e) {
			return "Could not calculate MD5 fingerprint: " + e.getMessage();
		}
	}
}
