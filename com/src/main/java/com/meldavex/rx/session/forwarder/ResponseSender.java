/*
 * Wraps another response writer and checks the target client's state before each response envelope
 * is passed on. It first sends enough pseudo sequence-number rollover events for the client's
 * rollover count to reach the response's sequence number. After the envelope is written, it lets
 * the client state manager react to close, server-started and reset events. Byte estimates and
 * flushing go straight to the wrapped writer.
 */
package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoSequenceNumRolloverEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.xfixes.XFixesCursorNotifyEventEnvelope;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawCloseClientEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawServerStartedEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.apache.logging.log4j.Logger;

public final class ResponseSender implements XWriter<XResponseEnvelope> {

    private final ForwarderClientStateManager clientManager;
    private final XWriter<XResponseEnvelope> writer;
    private final Logger logger;

    public ResponseSender(ForwarderClientStateManager clientManager, XWriter<XResponseEnvelope> writer, Logger logger) {
        this.clientManager = clientManager;
        this.writer = writer;
        this.logger = logger;
    }

    @Override
    public void write(XResponseEnvelope envelope, OutputBuffer<XByteBuffer> output) {

        int clientIndex = envelope.getClientIndex();
        ForwarderClientState client = clientManager.getResponseClient(clientIndex);

        // Apart from the XFixes cursor notify case below, a response for a client index the
        // manager doesn't return is treated as a state error and aborts the write.
        if (client == null) {
            // If this is an async event and the client is already closed it's valid.
            // Drop it
            if (envelope instanceof XFixesCursorNotifyEventEnvelope) {
                logger.debug("Ignoring XFixesCursorNotifyEventEnvelope event for client that is already closed");
                return;
            }
            throw new IllegalStateException("Received response for unknown client: " + clientIndex);
        }
        if (client.destroyed) {
            throw new IllegalStateException("Received response for client that is destroyed: " + clientIndex);
        }

        // If we're writing an event that has a sequence number ahead of some
        // rollovers we have written out, then write out rollovers until we're
        // at that sequence number.

        long sequenceNumber = envelope.getSequenceNumber();
        // Sequence numbers of zero or below skip the rollover catch-up entirely.
        if (sequenceNumber > 0) {
            // The bits above the low 16 count how often the 16-bit wire sequence number has
            // wrapped. For example, 0x20005 (131077) gives 2, so a client whose count is still 0
            // first receives two rollover events.
            long rollovers = sequenceNumber >> 16;

            // The count only ever grows, so a response whose sequence number is behind the
            // recorded rollovers produces no events. The increment comes before the write, so the
            // debug line logs the new count.
            while (client.responseSeqNumRollovers < rollovers) {
                client.responseSeqNumRollovers++;
                logger.debug("Sending response sequence rollover: {}", client.responseSeqNumRollovers);
                // Rollover events use the same wrapped writer and output as the response, which
                // puts them ahead of it in the stream.
                writer.write(PseudoSequenceNumRolloverEventEnvelope.create(-1, clientIndex), output);
            }
        }

        // Write out the actual response
        writer.write(envelope, output);

        // State changes are applied only after the envelope has been written, so the close, start
        // or reset event itself reaches the output before the manager updates its client state.
        if (envelope.isEvent()) {
            if (envelope.isEvent(EventCode.CloseClient)) {
                clientManager.handleCloseClientEvent((PseudoRawCloseClientEvent) envelope.getResponse());
            }
            else if (envelope.isEvent(EventCode.StartedServer)) {
                clientManager.handleServerStartedEvent((PseudoRawServerStartedEvent) envelope.getResponse());
            }
            else if (envelope.isEvent(EventCode.ResetClientConnector) || envelope.isEvent(EventCode.ResetServer)) {
                clientManager.handleResetEvent();
            }
        }
    }

    @Override
    public int getEstimatedBytesToFlush() {
        return writer.getEstimatedBytesToFlush();
    }

    @Override
    public void flush(OutputBuffer<XByteBuffer> output) {
        writer.flush(output);
    }
}
