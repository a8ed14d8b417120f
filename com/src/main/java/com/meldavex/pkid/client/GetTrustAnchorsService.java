package com.meldavex.pkid.client;

import com.meldavex.pkid.protocol.reply.RetrieveTrustAnchorsReply;
import com.meldavex.pkid.protocol.request.RetrieveTrustAnchorsRequest;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * This service retrieves the available trust anchors of PKID instance.
 *
 * <pre>
 * X509Certificate[] anchors = GetTrustAnchorsServiceFactory.getRemote(serviceAddress)
 * 										.getTrustAnchors();
 * </pre>
 *
 */
public class GetTrustAnchorsService extends Service {

	/**
	 * Constructs a <code>GetTrustAnchorsService</code> object that uses the specified <code>ClientFactory</code> to
	 * create clients to connect to a remote PKI Services Manager instance.
	 *
	 * @param clientFactory
	 *            The <code>ClientFactory</code> responsible for creating <b>Client</b> objects.
	 */
	public GetTrustAnchorsService(final ClientFactory clientFactory) {
		super(clientFactory);
	}

	/**
	 * Retrieves the trust anchors in ranges of ten, each over a new connection, until a range returns fewer
	 * anchors than requested. If the request for the first range fails, the exception is thrown; if a later
	 * request fails, the anchors retrieved so far are returned.
	 *
	 * @return The trust anchors.
	 * @throws IOException
	 *             if some I/O problem occurred during communication with the PKI Services Manager instance.
	 */
	public X509Certificate[] getTrustAnchors() throws IOException {
		// Ranges are inclusive indices: 0–9, then 10–19, and so on. With 23 anchors, three
		// requests return 10, 10 and 3. With exactly 20 anchors, a third request for 20–29 returns
		// 0 and ends the loop.
		final int interval = 10;
		int startIndex = 0, endIndex = interval - 1;
		final List<X509Certificate> certs = new ArrayList<X509Certificate>();
		int certificateCount;
		do {
			final RetrieveTrustAnchorsRequest request = new RetrieveTrustAnchorsRequest(BigInteger.valueOf(startIndex),
					BigInteger.valueOf(endIndex));
			final RetrieveTrustAnchorsReply reply = getRetrieveTrustAnchorsReply(request, startIndex == 0);
			// Reset for each pass so that a null reply counts as zero and ends the loop.
			certificateCount = 0;
			if (reply != null) {
				final X509Certificate[] certificates = reply.getCertificates();
				certificateCount = certificates.length;
				for (final X509Certificate certificate : certificates) {
					certs.add(certificate);
				}
			}
			startIndex = endIndex + 1;
			endIndex += interval;
		} while (certificateCount == interval);
		return certs.toArray(new X509Certificate[0]);
	}

	/**
	 * Each range is requested over a fresh connection, which is closed after the reply.
	 */
	private RetrieveTrustAnchorsReply getRetrieveTrustAnchorsReply(final RetrieveTrustAnchorsRequest request, final boolean initial) throws IOException {
		final Client client = clientFactory.create();
		try {
			return (RetrieveTrustAnchorsReply) client.send(request);
		} catch (final IllegalArgumentException e) {
			if (initial) {
				throw e;
			}
		} finally {
			if (client != null) {
				client.close();
			}
		}
		// Reached only when a later range failed with IllegalArgumentException. Returning null
		// stops the loop with the anchors gathered so far.
		return null;
	}

}
