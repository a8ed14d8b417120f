/*
 * Moves a SetInputFocus request between raw X bytes, the forwarder's compressed stream and replay.
 * On the wire, the revert mode rides in the header's detail byte, and the body is a fixed 8 bytes:
 * the focus window id, then the timestamp, giving a constant size of 12. In compressed form, the
 * revert mode is sent as an enum of InputFocusRevertTo. The window id goes through the per-client
 * window cache with a one-bit width flag in front of it, and the timestamp goes through the
 * timestamp cache in the common cache. The only request field translate changes is the focus
 * window id.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawSetInputFocusRequest;
import com.meldavex.rx.xserver.dix.structures.InputFocusRevertTo;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * An X protocol envelope representing a request message.
 */
public final class SetInputFocusRequestEnvelope extends XRequestEnvelope<RawSetInputFocusRequest> {

    /**
     * Factory for this opcode. Its readBody passes the detail byte on, because revertTo lives
     * there, and drops the length, since the body size is fixed.
     */
    public static final IRequestFactory<RawSetInputFocusRequest> factory = new IRequestFactory<RawSetInputFocusRequest> () {

        public OpCode getMajorOpCode() {
            return OpCode.SET_INPUT_FOCUS;
        }
        
        public Enum getMinorOpCode() {
            return null;
        }
        public boolean hasSequenceNumber() {
            return true;
        }
        
        public boolean isSynchronous() {
            return false;
        }
        
        public SetInputFocusRequestEnvelope create(RawSetInputFocusRequest request) {
            return new SetInputFocusRequestEnvelope(request);
        }

        public SetInputFocusRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data, int length, XByteBuffer buffer) throws ErrorException {
            return SetInputFocusRequestEnvelope.readBody(clientIndex, sequenceNumber, data, buffer);
        }

        public SetInputFocusRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer xcompressor) {
            return SetInputFocusRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, xcompressor);
        }

        // The focus window is the only field mapped through translateXID. revertTo and the
        // timestamp are copied, and the client index and sequence number come from the translator.
        public RawSetInputFocusRequest translate(RawSetInputFocusRequest request, ITranslator translator) {
            int translatedXid = translator.translateXID(request.focus.xid);

            RawWINDOW focus = new RawWINDOW(translatedXid);

            return new RawSetInputFocusRequest(
                translator.getClientIndex(),
                translator.getSequenceNumber(),
                request.revertTo,
                focus,
                request.focusTime);
        }
    };

    public static SetInputFocusRequestEnvelope create(
        int clientIndex,
        long sequenceNumber,
        int revertTo,
        RawWINDOW focus,
        RawTIMESTAMP focusTime)
    {
        RawSetInputFocusRequest request = new RawSetInputFocusRequest(
            clientIndex,
            sequenceNumber,
            revertTo,
            focus,
            focusTime);

        return new SetInputFocusRequestEnvelope(request);
    }

    /**
     * Reads the 8-byte body in wire order, focus and then time. The detail byte is masked to
     * 0..255, so a byte of (byte) 0x82 gives 130 rather than -126.
     */
    public static SetInputFocusRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data, XByteBuffer buffer) throws ErrorException {
        // revertTo travels in the header's detail byte
        int revertTo = (data & 0x000000FF);
        
        int focus  = buffer.getCARD32asInt();

        RawWINDOW rawFocus = new RawWINDOW(focus);

        int focusTime  = buffer.getCARD32asInt();

        RawTIMESTAMP rawFocusTime = new RawTIMESTAMP(focusTime);

        RawSetInputFocusRequest request = new RawSetInputFocusRequest(
            clientIndex,
            sequenceNumber,
            revertTo,
            rawFocus,
            rawFocusTime);

        return new SetInputFocusRequestEnvelope(request);
    }

    public static void writeBody(RawSetInputFocusRequest request, XByteBuffer buffer) {
        // Writes only the 8 body bytes. revertTo is not written here, because it belongs in the
        // header's detail byte, which this method does not emit.
        buffer.putCARD32asInt(request.focus.xid);
        
        buffer.putCARD32asInt(request.focusTime.value);
        
    }

    public static SetInputFocusRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestMetadataCache, ForwarderClientState  clientState, XDecodeBuffer buffer) {
        // Must read in exactly the order encode writes: enum, width flag, window id, timestamp.
        int revertTo = buffer.decodeENUMasInt(InputFocusRevertTo.class);
        int focus;
        
        // The flag bit written by encode picks the width: 1 means the id was sent with 32 bits, 0
        // means it was sent with 29.
        if (buffer.readLowOrderNBits(1) == 1) {
            focus = buffer.decodeCARD32asInt(clientState.requestCache.windowCache, 32);
        } else {
            focus = buffer.decodeCARD32asInt(clientState.requestCache.windowCache, 29);
        }
        
        RawWINDOW rawFocus = new RawWINDOW(focus);
        // The timestamp is read against the timestamp cache in the common cache, not the window
        // cache, matching encode.
        int focusTime = buffer.decodeCARD32asInt(clientState.requestCache.commonCache.timestampCache, 32);

        RawTIMESTAMP rawFocusTime = new RawTIMESTAMP(focusTime);
        
        RawSetInputFocusRequest request = new RawSetInputFocusRequest(
            clientState.index,
            sequenceNumber,
            revertTo,
            rawFocus,
            rawFocusTime);
        
        return new SetInputFocusRequestEnvelope(request);
    }

    public static void encode(RawSetInputFocusRequest request, ForwarderClientState clientState, SequenceNumberQueueEntry requestMetadataCache, XEncodeBuffer buffer) {
        
        // The revert mode goes first because decode reads it first.
        buffer.encodeENUMasInt(request.revertTo, InputFocusRevertTo.class);
          
        // a one-bit flag tells whether the xid needs all 32 bits or fits in 29
        if ((request.focus.xid & 0xE0000000) != 0) {
            // 0xE0000000 covers the top three bits. An id of 0x00400001 passes the test clear and
            // is sent with 29 bits after a 0 flag. An id of 0xE0400001 sets the test and is sent
            // with the full 32 bits after a 1 flag.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.focus.xid, clientState.requestCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            // Both branches use the same window cache, so the flag changes only the bit width, not
            // which cache is used.
            buffer.encodeCARD32asInt(request.focus.xid, clientState.requestCache.windowCache, 29);
        }
          
        buffer.encodeCARD32asInt(request.focusTime.value, clientState.requestCache.commonCache.timestampCache, 32);
    }
    public SetInputFocusRequestEnvelope(RawSetInputFocusRequest request) {
        super(request);
    }
    
    public int getSize() {
        // A 4-byte header plus 4 bytes of window id and 4 bytes of timestamp.
        return 12;
    }
    
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Asks for exactly the 8 body bytes; the header is not written here.
        XByteBuffer buffer = output.need(8);
        writeBody(request, buffer);
    }
    
    public void encode(ForwarderClientState clientState, SequenceNumberQueueEntry requestMetadataCache, XEncodeBuffer buffer) {
        SetInputFocusRequestEnvelope.encode(request, clientState, requestMetadataCache, buffer);
    }
}
