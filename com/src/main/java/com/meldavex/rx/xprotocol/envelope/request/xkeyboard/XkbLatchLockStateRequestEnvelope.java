/*
 * Carries the XKB LatchLockState request, a device spec plus eight lock and latch fields, between
 * raw wire bytes (readBody and writeBody), the compressed stream (decode and encode) and
 * renumbering in the factory's translate. Every path builds or reads a RawXkbLatchLockStateRequest
 * whose fields keep one fixed order. Each reader must consume the fields in exactly the order its
 * matching writer emits them, or every later field shifts. The factory marks the request as having
 * a sequence number but as not synchronous.
 */
package com.meldavex.rx.xprotocol.envelope.request.xkeyboard;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbLatchLockStateRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XkbLatchLockStateRequestEnvelope extends XRequestEnvelope<RawXkbLatchLockStateRequest> {

    /**
     * A shared, stateless factory; its isSynchronous returns false, and this envelope class does
     * not override isSynchronous itself.
     */
    public static final IRequestFactory<RawXkbLatchLockStateRequest> factory = new IRequestFactory<RawXkbLatchLockStateRequest>() {

        public OpCode getMajorOpCode() {
            return OpCode.X_KEYBOARD;
        }

        public Enum getMinorOpCode() {
            return XKeyboardOpCode.XkbLatchLockState;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return false;
        }

        public XkbLatchLockStateRequestEnvelope create(RawXkbLatchLockStateRequest request) {
            return new XkbLatchLockStateRequestEnvelope(request);
        }
        
        public XkbLatchLockStateRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data, int extraBytes, XByteBuffer buffer) throws ErrorException {
            return XkbLatchLockStateRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }
        
        public XkbLatchLockStateRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XkbLatchLockStateRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }
        
        // Copies all nine payload fields unchanged and replaces only the client index and sequence
        // number with the translator's values.
        public RawXkbLatchLockStateRequest translate(RawXkbLatchLockStateRequest request, ITranslator translator) {
            return new RawXkbLatchLockStateRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.deviceSpec,
                                            request.affectModLocks,request.modLocks,request.lockGroup,request.groupLock,
                                            request.affectModLatches,request.modLatches,request.latchGroup,request.groupLatch);
        }
        
    };

    /**
     * The arguments follow the wire field order, and since all are int, swapping two neighbours
     * compiles without complaint but sends wrong values.
     */
    public static XkbLatchLockStateRequestEnvelope create(int clientIndex, long sequenceNumber, int deviceSpec, int affectModLocks, int modLocks,
            int lockGroup, int groupLock, int affectModLatches, int modLatches, int latchGroup, int groupLatch) {
        RawXkbLatchLockStateRequest request = new RawXkbLatchLockStateRequest(clientIndex, sequenceNumber, deviceSpec,
                                                                              affectModLocks,modLocks,lockGroup,groupLock,affectModLatches,modLatches,latchGroup,groupLatch);
        return new XkbLatchLockStateRequestEnvelope(request);
    }
    
    /**
     * Reads the 12-byte wire body: a CARD16 device spec (2), six single-byte fields (6), one pad
     * byte (1), the latchGroup byte (1) and a CARD16 groupLatch (2), so 2 + 6 + 1 + 1 + 2 = 12.
     */
    public static XkbLatchLockStateRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int deviceSpec = buffer.getCARD16();
        int affectModLocks = buffer.getCARD8asInt();
        int modLocks = buffer.getCARD8asInt();
        int lockGroup = buffer.getCARD8asInt(); // Bool
        int groupLock = buffer.getCARD8asInt();
        int affectModLatches = buffer.getCARD8asInt();
        int modLatches = buffer.getCARD8asInt();
        // The single pad byte sits between modLatches and latchGroup; without this skip,
        // latchGroup and groupLatch would be read one byte early.
        buffer.skipPAD8(1);
        int latchGroup = buffer.getCARD8asInt(); // Bool
        int groupLatch = buffer.getCARD16();
        RawXkbLatchLockStateRequest request = new RawXkbLatchLockStateRequest(clientIndex, sequenceNumber, deviceSpec,
                                                                              affectModLocks,modLocks,lockGroup,groupLock,affectModLatches,modLatches,latchGroup,groupLatch);
        return new XkbLatchLockStateRequestEnvelope(request);
    }
    
    /**
     * Writes the same 12 bytes in the same order as readBody, including the one pad byte after
     * modLatches.
     */
    public static void writeBody(RawXkbLatchLockStateRequest request, XByteBuffer buffer) {
        buffer.putCARD16(request.deviceSpec);
        buffer.putCARD8asInt(request.affectModLocks);
        buffer.putCARD8asInt(request.modLocks);
        buffer.putCARD8asInt(request.lockGroup); // Bool
        buffer.putCARD8asInt(request.groupLock);
        buffer.putCARD8asInt(request.affectModLatches);
        buffer.putCARD8asInt(request.modLatches);
        buffer.putPAD8(1);
        buffer.putCARD8asInt(request.latchGroup); // Bool
        buffer.putCARD16(request.groupLatch);
    }
    
    /**
     * The compressed stream has no pad byte, and the two Bool fields go through the XBoolean enum
     * coder rather than plain CARD8, so any change here must be mirrored in encode.
     */
    public static XkbLatchLockStateRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int deviceSpec = buffer.decodeCARD16();
        int affectModLocks = buffer.decodeCARD8asInt();
        int modLocks = buffer.decodeCARD8asInt();
        int lockGroup = buffer.decodeENUMasInt(XBoolean.class);
        int groupLock = buffer.decodeCARD8asInt();
        int affectModLatches = buffer.decodeCARD8asInt();
        int modLatches = buffer.decodeCARD8asInt();
        int latchGroup = buffer.decodeENUMasInt(XBoolean.class);
        int groupLatch = buffer.decodeCARD16();
        RawXkbLatchLockStateRequest request = new RawXkbLatchLockStateRequest(clientCache.index, sequenceNumber, deviceSpec,
                                                                              affectModLocks,modLocks,lockGroup,groupLock,affectModLatches,modLatches,latchGroup,groupLatch);
        return new XkbLatchLockStateRequestEnvelope(request);
    }
    
    /**
     * The order and coder for each field must match decode exactly: CARD16, two CARD8, an XBoolean
     * enum, three CARD8, an XBoolean enum, then CARD16.
     */
    public static void encode(RawXkbLatchLockStateRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD16(request.deviceSpec);
        buffer.encodeCARD8asInt(request.affectModLocks);
        buffer.encodeCARD8asInt(request.modLocks);
        buffer.encodeENUMasInt(request.lockGroup,XBoolean.class);
        buffer.encodeCARD8asInt(request.groupLock);
        buffer.encodeCARD8asInt(request.affectModLatches);
        buffer.encodeCARD8asInt(request.modLatches);
        buffer.encodeENUMasInt(request.latchGroup,XBoolean.class);
        buffer.encodeCARD16(request.groupLatch);
    }
    
    public XkbLatchLockStateRequestEnvelope(RawXkbLatchLockStateRequest request) {
        super(request);
    }

    @Override
    public int getSize() {
        return 16;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> body) {
        // Reserves exactly the 12 body bytes filled by the static writeBody.
        XByteBuffer buffer = body.need(12);
        writeBody(this.request, buffer);
    }
    
    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(this.request, clientCache, requestCache, buffer);
    }
    
}
