/*
 * Decodes a byte stream of forwarded requests, each prefixed with a 16-bit client index and a
 * 16-bit sequence number, into request envelopes. read() can be called again and again as bytes
 * arrive: the state field remembers which part of the current request is pending, and each step
 * either advances and loops or returns null to wait for more input. After a complete request the
 * reader goes back to the forwarder-header state, while a fatal protocol error moves it to INVALID
 * for good. Sequence numbers are widened with the client's rollover count, and ordinary requests
 * are recorded in that client's sNumQueue.
 */
package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.session.nio.AbstractRequestReader;
import com.meldavex.rx.session.nio.InvalidProtocolException;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.XRequestVector;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class ForwardedRequestReader extends AbstractRequestReader {
    private final ForwarderClientStateManager clientManager;
    private enum State {
        READING_FORWARDER_HEADER,
        READING_CONNECTION_SETUP_HEADER,
        READING_CONNECTION_SETUP_BODY,
        READING_REQUEST_HEADER,
        READING_BIG_REQUEST_LENGTH,
        READING_REQUEST_BODY,
        INVALID,
    }

    /**
     * Kept between read() calls, so a request split across buffers resumes at the step where it
     * stopped.
     */
    private State state = State.READING_FORWARDER_HEADER;
    /**
     * Set by readForwarderHeader and reused by every later state of the same request.
     */
    private int clientIndex;
    @Nullable
    private ForwarderClientState client;
    /**
     * The full sequence number: the 16-bit wire value plus the client's rollovers shifted left by
     * 16.
     */
    private long sequenceNumber;

    public ForwardedRequestReader(ForwarderClientStateManager clientManager, Logger logger) {
        super(XRequestVector.getDefault(), logger);
        this.clientManager = clientManager;
    }

    @Nullable
    @Override
    public XRequestEnvelope read(InputBuffer<XByteBuffer> input) throws InvalidProtocolException {
        try {
            return readImpl(input);
        }
        catch(InvalidProtocolException e) {
            // Only fatal errors change the state; after a non-fatal one, a later call retries the
            // same step.
            if(e.isFatal()) {
                setState(State.INVALID);
            }
            throw e;
        }
    }

    @Nullable
    private XRequestEnvelope readImpl(InputBuffer<XByteBuffer> input) throws InvalidProtocolException {
        while(true) {
            switch(state) {
                case READING_FORWARDER_HEADER: {
                    final int opcode = readForwarderHeader(input);
                    if (opcode == OpCode.CONNECTION_SETUP.ordinal()) {
                        // reading connection setup request; its opcode has been consumed
                        setState(State.READING_CONNECTION_SETUP_HEADER);
                    } else if (opcode != -1) {
                        // set up to read request. note that sequence number is already set
                        // and the opcode was rewound in readForwarderHeader()
                        setState(State.READING_REQUEST_HEADER);
                    } else {
                        // not enough bytes to read clientIndex/sequenceNumber
                        return null;
                    }
                    break;
                }

                case READING_CONNECTION_SETUP_HEADER: {
                    // A length of 0 still counts as a complete header here, unlike
                    // READING_REQUEST_HEADER, where 0 selects the big-request length.
                    final int length = readConnectionSetupRequestHeader(clientIndex, input, false);

                    if (length >= 0) {
                        // got complete header
                        setState(State.READING_CONNECTION_SETUP_BODY);
                    } else {
                        // not enough bytes
                        return null;
                    }
                    break;
                }

                case READING_CONNECTION_SETUP_BODY: {
                    final XRequestEnvelope request = readConnectionSetupRequestBody(clientIndex, input);
                    if (request != null) {
                        // got complete request body
                        setState(State.READING_FORWARDER_HEADER);
                    }
                    return request;
                }

                case READING_REQUEST_HEADER: {
                    final int length = readHeader(input);

                    if (length > 0) {
                        // got complete header; no bigReqLen opcode
                        setState(State.READING_REQUEST_BODY);
                    } else if (length == 0) {
                        // got complete header; using bigReqLen opcode
                        setState(State.READING_BIG_REQUEST_LENGTH);
                    } else {
                        // not enough bytes
                        return null;
                    }
                    break;
                }

                case READING_BIG_REQUEST_LENGTH: {
                    final int length = readBigRequestLength(clientIndex, sequenceNumber, input);

                    if (length > 0) {
                        // got length, now go read the request body
                        setState(State.READING_REQUEST_BODY);
                    } else {
                        // not enough bytes
                        return null;
                    }
                    break;
                }

                case READING_REQUEST_BODY: {
                    final XRequestEnvelope request = readRequestBody(clientIndex, sequenceNumber, input);
                    // client is the one resolved by readForwarderHeader for this request; only
                    // ordinary requests are added to its sNumQueue here, and the connection-setup
                    // path adds nothing.
                    if (request != null) {
                        // got complete request body

                        // account for request in client sequence queue.
                        client.sNumQueue.add(request);

                        // set up to read next client request. note that sequence number is not yet known
                        // (not available until header is read)
                        setState(State.READING_FORWARDER_HEADER);
                    }
                    return request;
                }

                // Reached after a fatal error; every later call logs and returns null without
                // consuming input.
                case INVALID: {
                    logger.warn("ForwardedRequestReader called in invalid state");
                    return null;
                }
            }
        }
    }

    private int readForwarderHeader(InputBuffer<XByteBuffer> input) {
        XByteBuffer buffer;
        // client index, sequence number and opcode
        buffer = input.need(5);

        if(buffer == null) {
            // not enough bytes
            return -1;
        }
        clientIndex = buffer.getCARD16();

        // An unknown or gone client is registered anew through addClient before its rollover count
        // is read.
        client = clientManager.getRequestClient(clientIndex);
        if(client == null || client.gone) {
            client = clientManager.addClient(clientIndex);
        }

        // Example: wire value 5 with 2 rollovers gives 5 + (2 << 16) = 131077.
        sequenceNumber = buffer.getCARD16() + (client.requestSeqNumRollovers << 16);

        final int opcode = buffer.getCARD8();
        // Other opcodes are left for readHeader, which reads the opcode as part of the request
        // header.
        if (opcode != OpCode.CONNECTION_SETUP.ordinal()) {
            // sequence number is retrieved, rewind position so that subsequent operations will read opcode
            buffer.position(buffer.position() - 1);
        }

        return opcode;
    }

    /**
     * Logs the old and new state with the fields decoded in the state being left; the assignment
     * comes last so this.state still names that state while logging.
     */
    private void setState(State state) {
        switch(this.state) {
            case READING_FORWARDER_HEADER:
                logger.trace("Read state changed: {}->{} (client={}; seq={})", this.state, state, clientIndex, sequenceNumber);
                break;

            case READING_REQUEST_HEADER:
                logger.trace("Read state changed: {}->{} (opcode={}; detail={}; length={})", this.state, state, getOpcode(), getDetail(), getLength());
                break;

            case READING_BIG_REQUEST_LENGTH:
                logger.trace("Read state changed: {}->{} (length={})", this.state, state, getLength());
                break;

            default:
                logger.trace("Read state changed: {}->{}", this.state, state);
                break;
        }
        this.state = state;
    }
}
