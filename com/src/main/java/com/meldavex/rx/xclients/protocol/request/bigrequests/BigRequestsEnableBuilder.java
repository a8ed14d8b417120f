package com.meldavex.rx.xclients.protocol.request.bigrequests;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.reply.bigrequests.RawBigRequestsEnableReply;
import com.meldavex.rx.xserver.clientconnector.request.bigrequest.RawBigRequestEnableRequest;

/**
 * This request builder sends a RawBigRequestEnableRequest client request to the server
 */
public class BigRequestsEnableBuilder extends BuilderBase {

	/**
	 * Constructs a RawBigRequestEnableRequest request to send to the server
	 * 
	 * @param   client The client instance making the request
	 */
	public BigRequestsEnableBuilder(final XServerClient client) {
		super(client);
	}

	/**
	 * Request that the server enable large requests
	 *
	 * @return  The server's reply to the enable request
	 */
	public RawBigRequestsEnableReply send() {
		final RawBigRequestsEnableReply reply;
		// Each call builds a new request with the client's next sequence number, so sending twice
		// issues two distinct requests rather than resending one.
		RawBigRequestEnableRequest request = new RawBigRequestEnableRequest(
				client.getClientIndex(),
				client.getNextSequenceNumber());

		// The reply from the synchronous send is returned unchanged, with no checks here.
		reply = (RawBigRequestsEnableReply) client.sendSynchronousRequest(
				request);
		return reply;
	}
}
