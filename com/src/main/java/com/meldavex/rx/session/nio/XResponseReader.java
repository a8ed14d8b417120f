/*
 * Decodes a byte stream of X server responses into envelopes, at most one per read call, using a
 * state machine that reads a one-byte code and then hands off to the setup reply, reply, error,
 * event or generic event body readers inherited from AbstractResponseReader. Callers register each
 * sent request with add or addRequest so that a reply's sequence number can be matched to its
 * request's opcodes, which the reply body decoder needs. The most recent registered number also
 * supplies the upper bits when a 16-bit response sequence number is widened. When input runs short
 * a call returns null and keeps its state, so the next call resumes mid-message; a fatal protocol
 * error leaves the reader in INVALID.
 */
package com.meldavex.rx.session.nio;

import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueue;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.forwarder.XReader;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.factory.error.XErrorVector;
import com.meldavex.rx.xprotocol.factory.event.EventVector;
import com.meldavex.rx.xprotocol.factory.event.XEventVector;
import com.meldavex.rx.xprotocol.factory.reply.XReplyVector;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public final class XResponseReader extends AbstractResponseReader implements XReader<XResponseEnvelope> {

    /**
     * Requests still awaiting a reply or error, looked up by sequence number when a reply header
     * or error body arrives.
     */
    private final SequenceNumberQueue sNumQueue = new SequenceNumberQueue();
    private final int clientIndex;
    /**
     * Only the eight-argument constructor can set this; the other two pass false.
     */
    private final boolean lenientSeqNumCache;

    /**
     * Seeded from firstSequenceNumber and then from each registered request; readSequenceNumber
     * takes its upper bits from here.
     */
    private long lastRequestSequenceNumber;
    /**
     * The code byte of the message being read, set by readHeader and still valid when the event
     * readers receive it.
     */
    private int responseCode;
    private State state;
    /**
     * Opcodes of the request matched in REPLY_HEADER, held so that REPLY_BODY can use them even if
     * it runs in a later call.
     */
    private OpCode majorOpCode;
    private Enum minorOpCode;

    public XResponseReader(int serverIndex,
                           int clientIndex,
                           long firstSequenceNumber,
                           Logger logger) {
        // Uses the shared default reply, error and event vectors.
        this(serverIndex,
             clientIndex,
             firstSequenceNumber,
             XReplyVector.getDefault(),
             XErrorVector.getDefault(),
             XEventVector.getDefault(),
             logger,
             false);
    }

    public XResponseReader(int serverIndex,
                           int clientIndex,
                           long firstSequenceNumber,
                           IExtensionMap extensionMap,
                           Logger logger) {
        // Builds fresh vectors so error and event codes can be resolved through the given
        // extension map.
        this(serverIndex,
             clientIndex,
             firstSequenceNumber,
             new XReplyVector(),
             new XErrorVector(extensionMap),
             new XEventVector(extensionMap, EventVector.instance),
             logger,
             false);
    }

    public XResponseReader(int serverIndex,
                           int clientIndex,
                           long firstSequenceNumber,
                           XReplyVector replyVector,
                           XErrorVector errorVector,
                           XEventVector eventVector,
                           Logger logger,
                           boolean lenientSeqNumCache) {
        super(serverIndex, replyVector, errorVector, eventVector, logger);
        this.clientIndex = clientIndex;
        // A first sequence number of zero means the connection setup reply is expected before any
        // normal message.
        this.state = firstSequenceNumber == 0 ? State.CONNECTION_SETUP_HEADER : State.HEADER;
        this.lastRequestSequenceNumber = firstSequenceNumber;
        this.lenientSeqNumCache = lenientSeqNumCache;
    }

    /**
     * True only when the reader is waiting for the start of a message, so no message is partly
     * read.
     */
    public boolean isIdle() {
        switch (state) {
            case CONNECTION_SETUP_HEADER:
            case HEADER:
                return true;
            default:
                return false;
        }
    }

    /**
     * Each request must be registered before its reply is read, or the REPLY_HEADER lookup cannot
     * find its opcodes.
     */
    public void add(XRequestEnvelope envelope) {
        sNumQueue.add(envelope);
        lastRequestSequenceNumber = envelope.getSequenceNumber();
    }

    /**
     * The minor opcode is stored as null.
     */
    public void addRequest(long sequenceNumber, OpCode majorOpCode) {
        sNumQueue.add(sequenceNumber, majorOpCode, null);
        lastRequestSequenceNumber = sequenceNumber;
    }

    public void addRequest(long sequenceNumber, OpCode majorOpCode, Enum minorOpCode) {
        sNumQueue.add(sequenceNumber, majorOpCode, minorOpCode);
        lastRequestSequenceNumber = sequenceNumber;
    }

    @Override
    public XResponseEnvelope read(InputBuffer<XByteBuffer> input) throws InvalidProtocolException {
        try {
            return readImpl(input);
        } catch (InvalidProtocolException e) {
            // Non-fatal errors leave the state unchanged; fatal ones move the reader to INVALID
            // before the exception is rethrown.
            if (e.isFatal()) {
                setState(State.INVALID);
            }
            throw e;
        }
    }

    @Override
    protected long readSequenceNumber(XByteBuffer buffer) {
        long sequenceNumber = buffer.getCARD16();

        // The response carries only the low 16 bits of the sequence number. The upper
        // bits are taken from the most recent request's sequence number; if the low
        // bits are greater than the request's, the response belongs to the previous
        // 16-bit wrap.
        if ((sequenceNumber & 0XFFFF) <= (lastRequestSequenceNumber & 0XFFFF)) {
            sequenceNumber |= (lastRequestSequenceNumber & ~0XFFFF);
        } else {
            // Example: last request 0x20005 and response low bits 0xFFFE gives 0x1FFFE. With last
            // request 0x20010 and low bits 0x0008, the branch above gives 0x20008.
            sequenceNumber |= (lastRequestSequenceNumber & ~0XFFFF) - 0X10000; // previous 16-bit wrap
        }
        assert sequenceNumber >= 0;
        return sequenceNumber;
    }

    @Nullable
    private XResponseEnvelope readImpl(InputBuffer<XByteBuffer> input) throws InvalidProtocolException {
        // Loops so a header state can move straight to its body state within one call; every body
        // state returns.
        while (true) {
            switch (state) {
                case CONNECTION_SETUP_HEADER:
                    // -1 means the setup header is not yet fully available.
                    int connectionSetupReplyLength = readConnectionSetupReplyHeader(input);
                    if (connectionSetupReplyLength != -1) {
                        setState(State.CONNECTION_SETUP_BODY);
                        continue;
                    }
                    return null;
                case HEADER:
                    int code = readHeader(input);
                    // Codes are compared with EventCode ordinals; any other code that is not -1 is
                    // treated as an event.
                    if (code == EventCode.ConnectionSetupReply.ordinal()) {
                        setState(State.CONNECTION_SETUP_HEADER);
                        continue;
                    } else if (code == EventCode.Reply.ordinal()) {
                        setState(State.REPLY_HEADER);
                        continue;
                    } else if (code == EventCode.Error.ordinal()) {
                        setState(State.ERROR);
                        continue;
                    } else if (code == EventCode.Generic.ordinal()) {
                        setState(State.GENERIC_EVENT);
                        continue;
                    } else if (code != -1) {
                        setState(State.EVENT);
                        continue;
                    } else {
                        return null;
                    }
                case CONNECTION_SETUP_BODY:
                    // Once the setup body is read, the stream continues with normal message
                    // headers.
                    XResponseEnvelope connectionSetupReply = readConnectionSetupReplyBody(clientIndex, input);
                    if (connectionSetupReply != null) {
                        setState(State.HEADER);
                    }
                    return connectionSetupReply;
                case REPLY_HEADER:
                    int length = readReplyHeader(input);
                    if (length != -1) {
                        setState(State.REPLY_BODY);
                        SequenceNumberQueueEntry seqNum = null;
                        try {
                            // In lenient mode the queue is first trimmed with discardEntriesUpTo
                            // using the reply's sequence number, before the exact entry is
                            // removed.
                            if (lenientSeqNumCache) {
                                sNumQueue.discardEntriesUpTo(getReplySequenceNumber());
                            }
                            seqNum = sNumQueue.remove(getReplySequenceNumber(), false);
                        } catch (IllegalStateException e) {
                            // A reply with no registered request is fatal, so read switches the
                            // reader to INVALID.
                            throw new InvalidProtocolException(true, "Request sequence number not found!", e);
                        }
                        assert seqNum != null;
                        majorOpCode = seqNum.majorOpCode;
                        minorOpCode = seqNum.minorOpCode;
                        continue;
                    } else {
                        return null;
                    }
                case REPLY_BODY:
                    XResponseEnvelope reply = readReplyBody(clientIndex, majorOpCode, minorOpCode, input);
                    if (reply != null) {
                        setState(State.HEADER);
                    }
                    return reply;
                case ERROR:
                    XResponseEnvelope error = readErrorBody(clientIndex, input);
                    if (error != null) {
                        setState(State.HEADER);
                        // An error also consumes its request's queue entry; here the second
                        // argument is true, where the reply path passes false.
                        sNumQueue.remove(error.getSequenceNumber(), true);
                    }
                    return error;
                case GENERIC_EVENT:
                    // responseCode still holds the header byte, because readHeader is the only
                    // method that writes it.
                    XResponseEnvelope genericEvent = readGenericEventBody(clientIndex, responseCode, input);
                    if (genericEvent != null) {
                        setState(State.HEADER);
                    }
                    return genericEvent;
                case EVENT:
                    XResponseEnvelope event = readEventBody(clientIndex, responseCode, input);
                    if (event != null) {
                        setState(State.HEADER);
                    }
                    return event;
                case INVALID:
                    // Reached only after a fatal error; from then on every call returns null
                    // without consuming input.
                    logger.warn("XResponseReader called in invalid state");
                    return null;
            }
        }
    }

    /**
     * Consumes exactly one byte; returns -1 if it is not yet available, otherwise the unsigned
     * code, which is also kept in responseCode.
     */
    private int readHeader(InputBuffer<XByteBuffer> input) {
        XByteBuffer buffer = input.need(1);
        if (buffer == null) return -1;
        responseCode = buffer.getCARD8();
        return responseCode;
    }

    /**
     * Logs the change at trace level, adding the header fields of the state being left, then
     * switches state.
     */
    private void setState(State state) {
        switch (this.state) {
            case HEADER:
                logger.trace("Read state changed: {}->{} (code={})", this.state, state, responseCode);
                break;
            case REPLY_HEADER:
                logger.trace("Read state changed: {}->{} (detail={}; seq={}; length={})",
                             this.state,
                             state,
                             getReplyDetail(),
                             getReplySequenceNumber(),
                             getReplyLength());
                break;
            default:
                logger.trace("Read state changed: {}->{}", this.state, state);
                break;
        }
        this.state = state;
    }

    /**
     * CONNECTION_SETUP_HEADER and HEADER are the waiting states reported by isIdle; no transition
     * leads out of INVALID.
     */
    private enum State {
        CONNECTION_SETUP_HEADER,
        CONNECTION_SETUP_BODY,
        HEADER,
        REPLY_HEADER,
        REPLY_BODY,
        ERROR,
        EVENT,
        GENERIC_EVENT,
        INVALID,
    }
}
