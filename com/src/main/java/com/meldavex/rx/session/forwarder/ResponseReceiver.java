package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.session.nio.InvalidProtocolException;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawCloseClientEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawServerStartedEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.apache.logging.log4j.Logger;

/**
 * Response receiving and processing stage.
 *
 */
public final class ResponseReceiver implements XReader<XResponseEnvelope> {
    /**
     * The client state manager to use in the processing of client responses.
     */
    private final ForwarderClientStateManager clientManager;

    private final XReader<XResponseEnvelope> reader;

    /**
     * The {@link Logger} instance to use.
     */
    private final Logger logger;

    /**
     * Constructs a new reader, to be used to add extra features and behaviours to the base response reader.
     *
     * @param clientManager Client state manager to use and maintain.
     * @param reader The reader which will be used to receive and parse any binary responses.
     * @param logger   The logger instance to use.
     */
    public ResponseReceiver(ForwarderClientStateManager clientManager, XReader<XResponseEnvelope> reader,
                            Logger logger) {
        this.clientManager = clientManager;
        this.reader = reader;
        this.logger = logger;
    }

    @Override
    public XResponseEnvelope read(InputBuffer<XByteBuffer> input) throws InvalidProtocolException {
        // A null result from the underlying reader is returned unchanged.
        XResponseEnvelope ret = reader.read(input);

        // Perform optional post-processing.
        if (ret != null && ret.isEvent()) { // An event has been received
            // Close and reset events update the manager and are still returned to the caller.
            if (ret.isEvent(EventCode.CloseClient)) {
                // Handle the coordination of how we should manage the client's cache.
                clientManager.handleCloseClientEvent((PseudoRawCloseClientEvent) ret.getResponse());
            } else if (ret.isEvent(EventCode.ResetClientConnector) || ret.isEvent(EventCode.ResetServer)) {
                // Handle the coordination of how we should manage the client caches - client connector or server was reset.
                clientManager.handleResetEvent();
            } else if (ret.isEvent(EventCode.StartedServer)) {
                // Restores the clients the server reports. This takes effect only when client 0 is
                // the only client present.
                clientManager.handleServerStartedEvent((PseudoRawServerStartedEvent) ret.getResponse());
            } else if (ret.isEvent(EventCode.SequenceNumRollover)) {
                // Server sequence number(X) rolled over; track it to stay in sync with the other side.
                ForwarderClientState responseClient = clientManager.getResponseClient(ret.getClientIndex());
                // Counts on the response client's state, separately from the request-side
                // rollovers.
                responseClient.responseSeqNumRollovers++;
                logger.debug("Received response sequence rollover: {}", responseClient.responseSeqNumRollovers);

                // The rollover itself is not passed on, so read the next response.
                ret = read(input);
            }
        }

        // After a rollover this is the response that follows it. Several rollovers in a row
        // recurse once each, and the result is null if the next read returns nothing.
        return ret;
    }

}
