/*
 * Turns the compressed request stream into request envelopes, one per read call. A state machine
 * moves from reading a packet header, to reading the packet body, to decoding requests from that
 * body one at a time. When the body is used up, it starts on the next packet. It returns null
 * whenever the input runs short, and the saved state lets the next call resume where this one
 * stopped. Each request names a client index whose per-client caches drive its decoding. Decoded
 * field sets go into that client's super cache so that later requests can refer to them by index.
 * Any protocol error leaves the decoder in an invalid state for good.
 */
package com.meldavex.rx.session.compressor;

import com.meldavex.rx.compressor.jdxpc.EndOfBufferException;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.ForwarderClientStateManager;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.InvalidProtocolException;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.ConnectionSetupRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xprotocol.factory.request.XRequestVector;
import com.meldavex.rx.xserver.protocol.OpCode;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RequestDecoder extends AbstractDecoder<XRequestEnvelope> {
    private enum State {
        READING_PACKET_HEADER,
        READING_PACKET_BODY,
        DECODING_PACKET_BODY,
        INVALID
    }

    private static final XRequestVector requestVector = XRequestVector.getDefault();

    private final ForwarderClientStateManager clientManager;

    /**
     * Kept between read calls, so a packet split across several input buffers continues where it
     * stopped.
     */
    private State state; //Read state variable
    @NotNull
    private final XDecodeBuffer dBuffer;

    public RequestDecoder(ForwarderClientStateManager clientManager, Logger logger) {
        super(logger);

        this.state = State.READING_PACKET_HEADER;
        this.clientManager = clientManager;
        this.dBuffer = new XDecodeBuffer();
    }

    @Nullable
    @Override
    public XRequestEnvelope read(InputBuffer<XByteBuffer> input) throws InvalidProtocolException {
        try {
            return this.readImpl(input);
        } catch (InvalidProtocolException e) {
            // The invalid state is never left, so every later read logs a warning and returns
            // null.
            setState(State.INVALID);

            // Non-fatal errors are rewrapped as fatal, so callers always receive a fatal
            // InvalidProtocolException from this method.
            if (!e.isFatal()) {
                throw new InvalidProtocolException(true, e.getMessage(), e);
            } else {
                throw e;
            }
        }
    }

    @Nullable
    private XRequestEnvelope readImpl(InputBuffer<XByteBuffer> input) throws InvalidProtocolException {
        int packetLength;
        byte[] packet;
        XRequestEnvelope request;

        while (true) {
            switch (this.state) {
                // Read packet header
                case READING_PACKET_HEADER: {
                    packetLength = this.readPacketHeader(input);
                    // Both -1 (not enough input) and a zero length return null with the state
                    // unchanged, so the next call reads a header again.
                    if (packetLength > 0) {
                        setState(State.READING_PACKET_BODY);
                    } else {
                        return null;
                    }
                }
                break;
                //Read packet body into byte[]
                case READING_PACKET_BODY: {
                    packet = this.readPacketBody(input);
                    if (packet != null) {
                        dBuffer.resetBuffer(packet);
                        // Position on body
                        dBuffer.blockDecode(32, 7);
                        setState(State.DECODING_PACKET_BODY);
                    } else {
                        return null;
                    }
                }
                break;
                //Packet body read we decode data on it
                case DECODING_PACKET_BODY: {
                    // Each pass returns at most one request; the rest of the packet stays in
                    // dBuffer for the next read call.
                    request = decodePacketBody();
                    if (request != null) {
                        return request;
                    } else {
                        // Packet body exhausted, read the next packet
                        this.setState(State.READING_PACKET_HEADER);
                    }
                }
                break;
                case INVALID:
                    logger.warn("RequestDecoder called in invalid state");
                    return null;
            }
        }
    }

    @Nullable
    private XRequestEnvelope decodePacketBody() {
        XRequestEnvelope request;

        int clientIndex;
        try {
            // Running out of bits here is the normal end of a packet, not an error.
            clientIndex = dBuffer.decodeClientIndex();
        } catch (EndOfBufferException e) {
            // No more requests in this packet
            return null;
        }

        ForwarderClientState clientCache = clientManager.getRequestClient(clientIndex);
        // If the client state is missing or marked gone, it is replaced by the result of addClient
        // for the same index.
        if (clientCache == null || clientCache.gone) {
            clientCache = clientManager.addClient(clientIndex);
        }

        // Read super cache flag
        boolean foundInSuperCache = (dBuffer.readLowOrderNBits(1) == 1);

        if (foundInSuperCache) {
            int superCacheIndex = dBuffer.decodeSuperCacheIndex();

            RequestFieldSet cachedFieldSet = clientCache.requestCache.superCache.get(superCacheIndex);

            // Stays 0 for requests that carry no sequence number.
            long sequenceNumber = 0L;
            if (cachedFieldSet.hasSequenceNumber()) {
                sequenceNumber = dBuffer.decodeSequenceNumber(clientCache.requestCache.sequenceNumberCache, clientCache.requestSeqNumRollovers);
            }

            SequenceNumberQueueEntry requestCache = null;
            // Synchronous requests get an entry in the client's sequence number queue, and the
            // entry is handed to decode with the request.
            if (cachedFieldSet.isSynchronous()) {
                OpCode majorOpCode = cachedFieldSet.getMajorOpCode();
                Enum minorOpCode = null;
                // extension requests carry a minor opcode
                if (majorOpCode.ordinal() > 127) {
                    minorOpCode = cachedFieldSet.getMinorOpCode();
                }
                requestCache = clientCache.sNumQueue.add(sequenceNumber, majorOpCode, minorOpCode);
            }

            // Use cachedFieldSet to decode the rest of the request.
            request = cachedFieldSet.decode(sequenceNumber, clientCache, requestCache, dBuffer);
        } else {
            int majorOpCodeNum = dBuffer.decodeOpCode(clientCache.requestCache.opcodeCache);

            // Connection setup has its own decoder, so it skips the factory lookup and the
            // sequence number handling.
            if (majorOpCodeNum == OpCode.CONNECTION_SETUP.ordinal()) {
                request = ConnectionSetupRequestEnvelope.decode(clientCache, dBuffer);
            } else {
                int minorOpCodeNum = 0;
                if (majorOpCodeNum > 127) {
                    minorOpCodeNum = dBuffer.decodeMinorOpCode();
                }

                // The minor opcode stays 0 for core requests and is narrowed to a byte for the
                // factory lookup.
                IRequestFactory factory = requestVector.getFactory(majorOpCodeNum, (byte) minorOpCodeNum);

                long sequenceNumber = 0L;
                if (factory.hasSequenceNumber()) {
                    sequenceNumber = dBuffer.decodeSequenceNumber(clientCache.requestCache.sequenceNumberCache, clientCache.requestSeqNumRollovers);
                }

                SequenceNumberQueueEntry requestCache = null;
                if (factory.isSynchronous()) {
                    requestCache = clientCache.sNumQueue.add(sequenceNumber, factory.getMajorOpCode(), factory.getMinorOpCode());
                }

                request = factory.decode(sequenceNumber, requestCache, clientCache, dBuffer);
            }
        }

        // Put the decoded field sets in the super cache.
        RequestFieldSet[] fieldSets = request.getFieldSets();
        // Both new and existing field sets are passed to put. The returned index only changes what
        // is logged, where -1 means the set was newly added.
        if (fieldSets != null) {
            for (RequestFieldSet fieldSet : fieldSets) {
                int hitIndex = clientCache.requestCache.superCache.put(fieldSet, false);
                if (hitIndex == -1) {
                    if (logger.isTraceEnabled()) {
                        logger.trace("Put new RequestFieldSet in super cache: {}", fieldSet);
                    }
                } else {
                    if (logger.isTraceEnabled()) {
                        logger.trace("Found existing RequestFieldSet in super cache at index {}: {}", hitIndex, fieldSet);
                    }
                }
            }
        }

        return request;
    }

    /**
     * All state changes go through here, so each transition is trace-logged with its old and new
     * state.
     */
    private void setState(State state) {
        logger.trace("Read state changed: {}->{}", this.state, state);

        this.state = state;
    }
}
