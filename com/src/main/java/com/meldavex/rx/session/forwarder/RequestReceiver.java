package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.session.nio.InvalidProtocolException;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawClientGoneRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

import org.apache.logging.log4j.Logger;

/**
 * Request receiving and processing stage.
 *
 */
public class RequestReceiver implements XReader<XRequestEnvelope> {
    /**
     * The client state manager to use in the processing of client requests.
     */
    private final ForwarderClientStateManager clientManager;

    private final XReader<XRequestEnvelope> reader;

    /**
     * The {@link Logger} instance to use.
     */
    private final Logger logger;

    /**
     * Constructs a new reader, to be used to add extra features and behaviours
     * to the base request reader.
     *
     * @param clientManager Client state manager to use and maintain.
     * @param reader The reader which will be used to receive and parse any binary requests.
     * @param logger   The logger instance to use.
     */
    public RequestReceiver(ForwarderClientStateManager clientManager, XReader<XRequestEnvelope> reader, Logger logger) {
        this.clientManager = clientManager;
        this.reader = reader;
        this.logger = logger;
    }

    @Override
    public XRequestEnvelope read(InputBuffer<XByteBuffer> input) throws InvalidProtocolException {
        // A null result from the underlying reader is returned unchanged.
        XRequestEnvelope ret = reader.read(input);

        // Perform any optional post-processing of pseudo-requests.
        if (ret != null && ret.isPseudo()) {
            // Client-gone and reset pseudo-requests update the manager and are still returned to
            // the caller.
            if (ret.isPseudo(PseudoRequestsOpCode.PSEUDOClientGone)) {
                // Handle the coordination of how we should manage the client's cache
                clientManager.handleClientGoneRequest((RawClientGoneRequest) ret.getRequest());
            } else if (ret.isPseudo(PseudoRequestsOpCode.PSEUDOResetClientConnector)
                    || ret.isPseudo(PseudoRequestsOpCode.PSEUDOResetServer)) {
                // Handle the coordination of how we should manage the client caches - client connector or server was reset.
                clientManager.handleResetRequest();
            } else if (ret.isPseudo(PseudoRequestsOpCode.PSEUDOSequenceNumRollover)) {
                // Client sequence number(X) rolled over; track it to stay in sync with the other side.
                ForwarderClientState requestClient = clientManager.getRequestClient(ret.getClientIndex());
                // Matches the rollover envelopes that RequestSender sends, one increment per
                // envelope.
                requestClient.requestSeqNumRollovers++;
                logger.debug("Received request sequence rollover: {}", requestClient.requestSeqNumRollovers);

                // The rollover itself is not passed on, so read the next request.
                ret = read(input);
            }
        }

        // After a rollover this is the request that follows it. Several rollovers in a row recurse
        // once each, and the result is null if the next read returns nothing.
        return ret;
    }

}
