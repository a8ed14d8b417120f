package com.meldavex.rx.xserver.extensions.bigrequests;

import com.meldavex.rx.xserver.clientconnector.reply.bigrequests.RawBigRequestsEnableReply;
import com.meldavex.rx.xserver.clientconnector.request.bigrequest.RawBigRequestEnableRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

/**
 * This request enables a client to send big requests. The reply carries the maximum request length,
 * measured in 4-byte units.
 * In order to enable bigrequests, one additional 32-bit field is inserted in the request after the length field.
 * That value is the true length of the request, measured in 4-byte units.
 */
public class BigRequestEnableRequest extends Request<RawBigRequestEnableRequest> {
	/**
	 * Creates a BigRequests request for a client.
	 *
	 * @param client The client that sent the request.
	 * @param raw The raw request.
	 */
	public BigRequestEnableRequest(Client client, @NotNull RawBigRequestEnableRequest raw) {
		super(client, raw);
	}

	@Override
	public void runRequest() throws ErrorException {

		// The reply allows requests up to (1 << 22) - 1 = 4,194,303 units of 4 bytes, which is
		// 16,777,212 bytes. The client must then send the true length in the extra 32-bit field.
		RawBigRequestsEnableReply reply = new RawBigRequestsEnableReply(client.getClientIndex(), sequenceNumber, (1L << 22) - 1);

		sendReply(reply);
	}
}
