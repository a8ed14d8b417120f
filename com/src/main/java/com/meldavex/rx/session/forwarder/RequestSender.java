package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.SequenceNumRolloverRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawClientGoneRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

import org.apache.logging.log4j.Logger;

/**
 * Request sending and processing stage.
 *
 */
public final class RequestSender implements XWriter<XRequestEnvelope> {
    /**
     * The client state manager to use in the processing of client requests.
     */
    private final ForwarderClientStateManager clientManager;

    private final XWriter<XRequestEnvelope> writer;

    /**
     * The {@link Logger} instance to use.
     */
    private final Logger logger;

    /**
     * Constructs a new Sender, to be used to add extra features and behaviours
     * to the base request writer.
     *
     * @param clientManager Client state manager to use and maintain.
     * @param writer  The writer which will be used to send any binary requests.
     * @param logger   The logger instance to use.
     */
    public RequestSender(ForwarderClientStateManager clientManager, XWriter<XRequestEnvelope> writer, Logger logger) {
        this.clientManager = clientManager;
        this.writer = writer;
        this.logger = logger;
    }

    @Override
    public void write(XRequestEnvelope envelope, OutputBuffer<XByteBuffer> out) {
        // First, check to see if we have received a client index we have not seen before.
        int client = envelope.getClientIndex();
        // Ensure an entry exists for this client
        ForwarderClientState clientState = clientManager.getRequestClient(client);
        // A request for an unknown or departed client index creates a fresh state, with counters
        // at zero and new caches.
        if (clientState == null || clientState.gone) {
            clientState = clientManager.addClient(client);
        }

        long seqNum = envelope.getSequenceNumber();
        // A sequence number of zero or less sends no rollovers.
        if (seqNum > 0) {
            // Send any sequence number rollovers that the other side has not seen yet.
            long seqNRollovers = (seqNum >> 16);
            // Sends one rollover per missing 65536 block before the request itself. For example,
            // seqNum 131077 with a count of 0 sends two.
            while (clientState.requestSeqNumRollovers < seqNRollovers) {
                clientState.requestSeqNumRollovers++;
                logger.debug("Sending request sequence rollover: {}", clientState.requestSeqNumRollovers);
                writer.write(SequenceNumRolloverRequestEnvelope.create(client), out);
            }
        }


        // The client state is cleaned up only after this write. The client-gone or reset request
        // is therefore still written while the current state exists.
        writer.write(envelope, out);

        // Clean up the client state once the request was handed off to the writer.
        if (envelope.isPseudo(PseudoRequestsOpCode.PSEUDOClientGone)) {
            clientManager.handleClientGoneRequest((RawClientGoneRequest) envelope.getRequest());
        } else if (envelope.isPseudo(PseudoRequestsOpCode.PSEUDOResetClientConnector)
                || envelope.isPseudo(PseudoRequestsOpCode.PSEUDOResetServer)) {
            clientManager.handleResetRequest();
        }
    }

    @Override
    public int getEstimatedBytesToFlush() {
        return writer.getEstimatedBytesToFlush();
    }

    @Override
    public void flush(OutputBuffer<XByteBuffer> out) {
        writer.flush(out);
    }
}
