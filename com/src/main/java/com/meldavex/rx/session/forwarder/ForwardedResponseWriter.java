/*
 * Encodes response envelopes onto the forwarder stream by prefixing each with the CARD16 index of
 * the client it belongs to, then the base class header, then the envelope's own body.
 * ForwardedResponseReader reads this framing back as a CARD16 client index followed by a CARD8
 * response code. Nothing is held between calls, so flushing has no work to do.
 */
package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.nio.AbstractRXResponseWriter;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XErrorEnvelope;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.ConnectionSetupReplyEnvelope;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class ForwardedResponseWriter extends AbstractRXResponseWriter implements XWriter<XResponseEnvelope> {
	// internals etc
	private final ForwarderClientStateManager clientManager;

	public ForwardedResponseWriter (ForwarderClientStateManager clientManager) {
		this.clientManager = clientManager;
	}

	// WRITE/FLUSH ////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void write (XResponseEnvelope envelope, OutputBuffer<XByteBuffer> output) {
		int clientIndex = envelope.getClientIndex();
		// Unknown or destroyed clients are rejected before anything is written, so no partial
		// frame enters the output buffer; write declares no checked exception, hence
		// IllegalStateException.
		ForwarderClientState client = clientManager.getResponseClient(clientIndex);
		if (client == null) {
			throw new IllegalStateException("Received response for unknown client: " + clientIndex);
		}
		if (client.destroyed) {
			throw new IllegalStateException("Received response for client that is destroyed: " + clientIndex);
		}

		// write out the type of envelope, and its client index
		if (envelope.isReply()) {
			XByteBuffer buffer = output.need(2);
			buffer.putCARD16(clientIndex);

			// Replies and errors remove their sequence number from the client's sequence-number
			// queue, with the flag false for replies and true for errors.
			client.sNumQueue.remove(envelope.getSequenceNumber(), false);
			writeReplyHeader((XReplyEnvelope)envelope, output);
		} else if (envelope.isError()) {
			XByteBuffer buffer = output.need(2);
			buffer.putCARD16(clientIndex);

			client.sNumQueue.remove(envelope.getSequenceNumber(), true);
			writeErrorHeader((XErrorEnvelope)envelope, output);
		} else if (envelope.isConnectionSetupReply()) {
			// Only this branch writes the response code itself, as the ConnectionSetupReply
			// ordinal; the other branches leave the rest of the header to their header writers.
			XByteBuffer buffer = output.need(3);
			buffer.putCARD16(clientIndex);
			buffer.putCARD8asInt(EventCode.ConnectionSetupReply.ordinal());

			writeConnectionSetupReplyHeader((ConnectionSetupReplyEnvelope)envelope, output);
		} else {
			// it's an event
			XByteBuffer buffer = output.need(2);
			buffer.putCARD16(clientIndex);

			writeEventHeader((XEventEnvelope)envelope, output);
		}

		envelope.writeBody(output);
	}

	@Override
	public int getEstimatedBytesToFlush () {
		return 0;  // don't buffer anything at the writer level
	}

	@Override
	public void flush (OutputBuffer<XByteBuffer> output) {
		// nothing to do
	}
}
