/*
 * Executes one decoded client request against the X server model. A create-client pseudo request
 * is logged here and registers a new Client under its client index. Every other request looks up
 * the client already registered for its index, so the create request for an index must run before
 * any request that uses that index. The raw request then builds its server-side Request, which
 * runs at once.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawCreateClientRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public final class RawRequestRunner implements Runnable {
	private static final Logger logger = LogManager.getLogger();
	private final XServer xserver;
	private final RawRequest request;

	public RawRequestRunner(XServer xserver, RawRequest request) {
		this.xserver = xserver;
		this.request = request;
	}

	@Override
	public void run() {
		int clientIndex = request.getClientIndex();

		if(request instanceof RawCreateClientRequest) {
			xserver.logRequest(request);  // normally this gets logged by the client request runner
			// CreateClient pseudo request (combines CreateClient and EstablishXServer events into one fake request), which actually causes the connection setup to happen
			Client client = new Client(clientIndex, false, xserver, ((RawCreateClientRequest)request).host);
			xserver.getGlobals().getClientManager().addClient(client);
		} else {
			// A request whose index has no registered client stops with IllegalStateException
			// rather than being skipped.
			Client client = xserver.getGlobals().getClientManager().getClient(clientIndex);
			if (client == null) {
				throw new IllegalStateException("No client for request, clientIndex=" + clientIndex);
			}
			client.clearReplyWritten();
			// Raw requests that only override createSessionRequest, such as SetAccessControl, get
			// null here and are logged as errors instead of being run.
			Request realRequest = request.createRealRequest(client);
			if (realRequest != null) {
				realRequest.run();
			} else {
				logError("Not an XServer-side request: " + request);
			}
		}
	}

	private void logError(String s) {
		ProtocolDebugContext protocolDebugContext = xserver.getContext();
		// The shared debug context is reset to zero indent and non-verbose before formatting, and
		// it stays that way afterwards.
		protocolDebugContext.indent = 0;
		protocolDebugContext.verbose = false;
		logger.error(s + request.debugString(protocolDebugContext));
	}

	@NotNull
	@Override
	public String toString() {
		return "RawRequestRunner(" + super.toString() + ")";
	}
}
