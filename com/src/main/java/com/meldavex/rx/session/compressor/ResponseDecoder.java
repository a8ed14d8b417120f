/*
 * Turns compressed packets from a server back into response envelopes, one per call to read,
 * through a small state machine. It reads a packet header, then the whole body, then decodes
 * responses from that body until no client index is left, and after that goes back to reading a
 * header. Each response begins with a client index and a super cache flag. A hit takes a cached
 * field set by index. A miss reads reply, event and error bits and picks a factory from the
 * default vectors. After each response, the envelope's field sets are put into that client's
 * response super cache. Replies and errors also take their request entry off the client's sequence
 * number queue.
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
import com.meldavex.rx.xprotocol.envelope.XErrorEnvelope;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.envelope.reply.ConnectionSetupReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.error.IErrorFactory;
import com.meldavex.rx.xprotocol.factory.error.XErrorVector;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xprotocol.factory.event.XEventVector;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xprotocol.factory.reply.XReplyVector;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ResponseDecoder extends AbstractDecoder<XResponseEnvelope> {

    /**
     * DECODING_PACKET_BODY is kept between calls, so a packet holding several responses returns
     * them one per read while the body stays in dBuffer.
     */
    private enum State {
        READING_PACKET_HEADER,
        READING_PACKET_BODY,
        DECODING_PACKET_BODY,
        INVALID
    }

    /**
     * Default factory vectors, shared by all instances, are used only on the miss path to find a
     * reply, event or error decoder.
     */
    private static final XReplyVector replyVector = XReplyVector.getDefault();
    private static final XErrorVector errorVector = XErrorVector.getDefault();
    private static final XEventVector eventVector = XEventVector.getDefault();

    private final ForwarderClientStateManager clientManager;
    /**
     * Passed to every field set and factory decode so the envelopes it builds carry the server
     * they came from.
     */
    private final int serverIndex;

    /**
     * Nothing in this class moves the state out of INVALID once it is set there.
     */
    private State state = State.READING_PACKET_HEADER;

    @NotNull
    private final XDecodeBuffer dBuffer;

    public ResponseDecoder(ForwarderClientStateManager clientManager, int serverIndex, Logger logger) {
        super(logger);
        this.clientManager = clientManager;
        this.serverIndex = serverIndex;
        // One decode buffer is reused for every packet, and resetBuffer loads each new body into
        // it.
        this.dBuffer = new XDecodeBuffer();
    }

    @Override
    @Nullable
    public XResponseEnvelope read(InputBuffer<XByteBuffer> input) throws InvalidProtocolException {
        // Any protocol error puts the decoder into INVALID. A non-fatal error is wrapped as fatal
        // with the original as its cause, so callers only ever see fatal ones from here.
        try {
            return readImpl(input);
        } catch(InvalidProtocolException ipe) {
            setState(State.INVALID);
            if(!ipe.isFatal()) {
                throw new InvalidProtocolException(true, ipe.getMessage(), ipe);
            } else {
                throw ipe;
            }
        }
    }

    @Nullable
    private XResponseEnvelope readImpl(InputBuffer<XByteBuffer> input) throws InvalidProtocolException {
        while(true) {
            switch(state) {
                case READING_PACKET_HEADER:
                    // A length of zero or less means the header is not complete yet. read then
                    // returns null so the caller can try again when more input arrives.
                    int length = readPacketHeader(input);
                    if(length > 0) {
                        // Header read - continue with the body
                        setState(State.READING_PACKET_BODY);
                        // break only leaves the switch. The while loop then runs the new state
                        // within the same call.
                        break;
                    } else {
                        // Header not yet available
                        return null;
                    }
                case READING_PACKET_BODY:
                    // A null body means not all of its bytes have arrived. The state stays
                    // READING_PACKET_BODY for the next call.
                    byte[] body = readPacketBody(input);
                    if(body != null) {
                        // A complete packet body is available - prepare it for decoding
                        dBuffer.resetBuffer(body);
                        dBuffer.blockDecode(32,7);
                        setState(State.DECODING_PACKET_BODY);
                        break;
                    } else {
                        // Body not yet available
                        return null;
                    }
                case DECODING_PACKET_BODY:
                    // A null result means the body holds no further response, and the next loop
                    // pass starts on a fresh header.
                    XResponseEnvelope response = decodePacketBody();
                    if(response == null) {
                        // No further responses in this packet
                        setState(State.READING_PACKET_HEADER);
                        break;
                    } else {
                        // Response decoded
                        return response;
                    }
                case INVALID:
                    // Once invalid, every call returns null without consuming input.
                    logger.warn("RequestDecoder called in invalid state");
                    return null;
            }
        }        
    }

    /**
     * Decode a single response from the body of a packet.
     *
     * @return The decoded response, if successful; null, if the body contains no further response.
     */
    @Nullable
    private XResponseEnvelope decodePacketBody() throws InvalidProtocolException {
        int clientIndex;
        try {
            // Running out of bits where a client index would start is how the end of a packet body
            // is found. Only this read treats EndOfBufferException as normal.
            clientIndex = dBuffer.decodeClientIndex();
        } catch(EndOfBufferException eobe) {
            return null;
        }

        // A response for a client with no response state, or one already destroyed, is fatal,
        // because its caches cannot be matched.
        ForwarderClientState clientCache = clientManager.getResponseClient(clientIndex);
        if(clientCache == null) {
            throw new InvalidProtocolException(true, "Received response for unknown client: " + clientIndex);
        } else if(clientCache.destroyed) {
            throw new InvalidProtocolException(true, "Received response for client that is destroyed: " + clientIndex);
        }

        boolean foundInSuperCache = dBuffer.readLowOrderNBits(1) == 1;

        XResponseEnvelope envelope;
        if(foundInSuperCache) {
            int superCacheIndex = dBuffer.decodeSuperCacheIndex();
            ResponseFieldSet cachedFieldSet;
            try {
                // An index outside the cache and an empty slot both end in the same fatal error
                // below.
                cachedFieldSet = clientCache.responseCache.superCache.get(superCacheIndex);
            } catch(IndexOutOfBoundsException ioobe) {
                cachedFieldSet = null;
            }
            if(cachedFieldSet == null) {
                throw new InvalidProtocolException(true, "Received response with invalid super cache index: " + superCacheIndex);
            }
            // Field sets without a sequence number leave it at 0. That 0 is then passed on to
            // decode.
            long sequenceNumber = 0;
            if(cachedFieldSet.hasSequenceNumber()) {
                sequenceNumber = dBuffer.decodeSequenceNumber(clientCache.responseCache.sequenceNumberCache, clientCache.responseSeqNumRollovers);
            }
            SequenceNumberQueueEntry requestCache = null;
            EventCode responseCode = cachedFieldSet.getResponseCode();
            // Replies remove their queue entry with false and errors with true, the same as
            // ResponseEncoder does. Other response codes leave the queue alone and get a null
            // requestCache.
            if(responseCode == EventCode.Reply) {
                requestCache = clientCache.sNumQueue.remove(sequenceNumber, false);
            } else if(responseCode == EventCode.Error) {
                requestCache = clientCache.sNumQueue.remove(sequenceNumber, true);
            }
            envelope = cachedFieldSet.decode(serverIndex, sequenceNumber, requestCache, clientCache, dBuffer);
            logger.trace("Decoded response using super cache field set {}: {}", cachedFieldSet, envelope);
        } else {
            // non-super cache response
            envelope = decodeNonSuperCacheResponse(clientCache);
            logger.trace("Decoded request normally: {}", envelope);
        }

        // Every field set of the decoded envelope is put into the client's super cache in list
        // order, as ResponseEncoder does when it encodes. This keeps the cache indices written
        // later matching on both sides.
        ResponseFieldSet[] fieldSets = envelope.getFieldSets();
        if(fieldSets != null) {
            for (ResponseFieldSet fieldSet : fieldSets) {
                int hitIndex = clientCache.responseCache.superCache.put(fieldSet, false);
                if(hitIndex == -1) {
                    logger.trace("Put new ResponseFieldSet in super cache: {}", fieldSet);
                } else {
                    logger.trace("Found existing ResponseFieldSet in super cache at index {}: {}", hitIndex, fieldSet);
                }
            }
        }

        return envelope;
    }

    /**
     * Bits are read one at a time and reading stops at the first 1. A reply costs 1 bit, an event
     * 2, an error 3, and a connection setup reply three 0 bits.
     */
    private XResponseEnvelope decodeNonSuperCacheResponse(ForwarderClientState client) {
        // Reply bit:  1 if a reply follows.
        // Event bit:  1 if an event follows.
        // Error bit:  1 if an error follows.
        // If none of the bits is set, a connection setup reply follows.

        boolean isReply = dBuffer.readLowOrderNBits(1) == 1;
        if(isReply) {
            return decodeReply(client);
        }

        boolean isEvent = dBuffer.readLowOrderNBits(1) == 1;
        if(isEvent) {
            return decodeEvent(client);
        }

        boolean isError = dBuffer.readLowOrderNBits(1) == 1;
        if(isError) {
            return decodeError(client);
        }

        return ConnectionSetupReplyEnvelope.decode(serverIndex, client, dBuffer);
    }

    private XResponseEnvelope decodeReply(ForwarderClientState clientCache) {
        // A reply always carries a sequence number. Its queue entry holds the original request's
        // major and minor opcodes, which choose the reply factory.
        long sequenceNumber = dBuffer.decodeSequenceNumber(clientCache.responseCache.sequenceNumberCache, clientCache.responseSeqNumRollovers);
        SequenceNumberQueueEntry requestCache = clientCache.sNumQueue.remove(sequenceNumber, false);
        assert requestCache != null;
        IReplyFactory factory = replyVector.getFactory(requestCache.majorOpCode, requestCache.minorOpCode);
        assert factory != null;
        return factory.decode(serverIndex, requestCache, clientCache, dBuffer);
    }

    private XEventEnvelope decodeEvent(ForwarderClientState clientCache) {
        // The opcode cache yields a combined value. For example, 0x85 gives event code 5 with
        // sendEvent true.
        int typeCode = dBuffer.decodeOpCode(clientCache.responseCache.opcodeCache);
        int eventCode = typeCode & 0x7f;
        boolean sendEvent = (typeCode & 0x80) != 0;
        int xgeExtensionNum = 0;
        int xgeEventCodeNum = 0;

        // Generic events carry two more fields before the factory is chosen: the extension number,
        // read through the same opcode cache, and a 16-bit event type.
        if (typeCode == EventCode.Generic.ordinal()) {
            xgeExtensionNum = dBuffer.decodeOpCode(clientCache.responseCache.opcodeCache);
            xgeEventCodeNum = dBuffer.decodeCARD16();
        }

        IEventFactory factory = eventVector.getFactory(eventCode, xgeExtensionNum, xgeEventCodeNum);
        long sequenceNumber = 0;
        assert factory != null;
        // The factory, not the stream, decides whether a sequence number follows, so the encoder
        // must write one exactly when this factory expects it.
        if(factory.hasSequenceNumber()) {
            sequenceNumber = dBuffer.decodeSequenceNumber(clientCache.responseCache.sequenceNumberCache, clientCache.responseSeqNumRollovers);
        }
        return factory.decode(serverIndex, sendEvent, sequenceNumber, clientCache, dBuffer);
    }

    private XErrorEnvelope decodeError(ForwarderClientState clientCache) {
        int errorCode = dBuffer.decodeOpCode(clientCache.responseCache.opcodeCache);
        // An error always carries a sequence number. Its request entry is removed from the queue,
        // and the result is not used.
        long sequenceNumber = dBuffer.decodeSequenceNumber(clientCache.responseCache.sequenceNumberCache, clientCache.responseSeqNumRollovers);
        clientCache.sNumQueue.remove(sequenceNumber, true);
        IErrorFactory factory = errorVector.getFactoryForRawCode(errorCode);
        return factory.decode(serverIndex, errorCode, sequenceNumber, clientCache, dBuffer);
    }

    /**
     * All state changes go through here so every transition is traced.
     */
    private void setState(State state) {
        logger.trace("Read state changed: {}->{}", this.state, state);
        this.state = state;
    }
}
