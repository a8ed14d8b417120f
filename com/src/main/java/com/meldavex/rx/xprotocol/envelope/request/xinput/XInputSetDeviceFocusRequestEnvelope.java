/*
 * Carries an XInput set-device-focus request (a window, a timestamp, a revert-to value and a
 * one-byte device id) between three forms: the 12-byte wire body after the 4-byte header, a
 * bit-packed stream coded against per-client caches, and a remapped copy for playback. The static
 * factory is the entry point and hands parsing to readBody and decode. The instance methods hand
 * serialisation to the static writeBody and encode. Each reader/writer pair must keep its fields
 * in the same order.
 */
package com.meldavex.rx.xprotocol.envelope.request.xinput;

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
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputSetDeviceFocusRequest;
import com.meldavex.rx.xserver.dix.structures.InputFocusRevertTo;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputSetDeviceFocusRequestEnvelope extends XRequestEnvelope<RawXInputSetDeviceFocusRequest> {
    /**
     * Registered under the XINPUT major opcode with the set-device-focus minor opcode; it reports
     * a sequence number and marks the request as not synchronous.
     */
    public static final IRequestFactory<RawXInputSetDeviceFocusRequest> factory = new IRequestFactory<RawXInputSetDeviceFocusRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XINPUT;
        }
        @Override
        public Enum getMinorOpCode() {
            return XInputOpCode.XInputSetDeviceFocus;
        }
        @Override
        public boolean hasSequenceNumber() {
            return true;
        }
        @Override
        public boolean isSynchronous() {
            return false;
        }
        @Override
        public XInputSetDeviceFocusRequestEnvelope create(RawXInputSetDeviceFocusRequest request) {
            return new XInputSetDeviceFocusRequestEnvelope(request);
        }
        @Override
        public XInputSetDeviceFocusRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return XInputSetDeviceFocusRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }
        @Override
        public XInputSetDeviceFocusRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XInputSetDeviceFocusRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }
        // Only the window XID is remapped; time, revertTo and id are copied unchanged, while the
        // client index and sequence number come from the translator so the rebuilt request belongs
        // to the playback session.
        @Override
        public RawXInputSetDeviceFocusRequest translate(RawXInputSetDeviceFocusRequest request, ITranslator translator) {
            // 1. Translate XIDs
            int windowXID = translator.translateXID(request.win.xid);
            // 2. Rebuild Request
            RawWINDOW win = new RawWINDOW(windowXID);
            return new RawXInputSetDeviceFocusRequest(translator.getClientIndex(), translator.getSequenceNumber(),
                    win, request.time, request.revertTo, request.id);
        }
    };

    /**
     * Builds the raw request straight from field values, with revertTo as an int and id as a byte,
     * the same types readBody stores.
     */
    public static  XInputSetDeviceFocusRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW win, RawTIMESTAMP time, int revertTo, byte id) {
        RawXInputSetDeviceFocusRequest request = new RawXInputSetDeviceFocusRequest(clientIndex, sequenceNumber, win, time, revertTo, id);
        return new XInputSetDeviceFocusRequestEnvelope(request);
    }
    /**
     * Reads CARD32 window, CARD32 time, CARD8 revertTo, CARD8 id and two pad bytes, 12 bytes in
     * all, matching writeBody and the buffer size the instance writeBody requests.
     */
    public static XInputSetDeviceFocusRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int xid;
        xid = buffer.getCARD32asInt();
        RawWINDOW win = new RawWINDOW(xid);
        int value;
        value = buffer.getCARD32asInt();
        RawTIMESTAMP time = new RawTIMESTAMP(value);
        int revertTo;
        revertTo = buffer.getCARD8asInt();
        byte id;
        id = buffer.getCARD8asByte();
        buffer.skipPAD8(2);
        RawXInputSetDeviceFocusRequest request = new RawXInputSetDeviceFocusRequest(clientIndex, sequenceNumber, win, time, revertTo, id);
        return new XInputSetDeviceFocusRequestEnvelope(request);
    }

    public static void writeBody(RawXInputSetDeviceFocusRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.win.xid);
        buffer.putCARD32asInt(request.time.value);
        buffer.putCARD8asInt(request.revertTo);
        buffer.putCARD8asByte(request.id);
        buffer.putPAD8(2);
    }
    /**
     * Must read exactly what encode wrote, in the same order and against the same caches: a flag
     * bit, the window XID, the timestamp, revertTo, then id; pad bytes never enter the compressed
     * stream.
     */
    public static XInputSetDeviceFocusRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int xidAdditionalBits = buffer.readLowOrderNBits(1);
        int xid;
        // One flag bit tells whether the XID needs its top three bits
        if (xidAdditionalBits == 1) {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        } else {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        }
        RawWINDOW win = new RawWINDOW(xid);
        int value;
        // The timestamp is coded at full 32-bit width against the timestamp cache held in the
        // client state.
        value = buffer.decodeCARD32asInt(clientCache.requestCache.commonCache.timestampCache, 32);
        RawTIMESTAMP time = new RawTIMESTAMP(value);
        int revertTo;
        // revertTo is coded as a member of InputFocusRevertTo, so encoder and decoder must use the
        // same enum.
        revertTo = buffer.decodeENUMasInt(InputFocusRevertTo.class);
        byte id;
        id = buffer.decodeCARD8asByte();
        RawXInputSetDeviceFocusRequest request = new RawXInputSetDeviceFocusRequest(clientCache.index, sequenceNumber, win, time, revertTo, id);
        return new XInputSetDeviceFocusRequestEnvelope(request);
    }
    public static void encode(RawXInputSetDeviceFocusRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // The mask covers bits 29 to 31. For example, 0x00400001 leaves them clear, so flag 0 and
        // a 29-bit value are written. 0xE0000001 sets them, so flag 1 and all 32 bits are written.
        // decode reads the flag first to choose the width.
        if ((request.win.xid & 0b11100000000000000000000000000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.win.xid, clientCache.requestCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.win.xid, clientCache.requestCache.windowCache, 29);
        }
        buffer.encodeCARD32asInt(request.time.value, clientCache.requestCache.commonCache.timestampCache, 32);
        buffer.encodeENUMasInt(request.revertTo, InputFocusRevertTo.class);
        buffer.encodeCARD8asByte(request.id);
    }

    public XInputSetDeviceFocusRequestEnvelope(RawXInputSetDeviceFocusRequest request) {
        super(request);
    }

    @Override
    public int getSize() {
        // 4 header bytes plus the 12-byte body.
        return 16;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Asks for 12 bytes: the total size minus the four header bytes, which this method does
        // not write.
        XByteBuffer buffer = output.need(12);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
