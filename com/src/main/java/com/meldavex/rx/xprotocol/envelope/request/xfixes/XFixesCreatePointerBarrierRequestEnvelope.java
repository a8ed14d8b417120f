/*
 * Carries an XFixes CreatePointerBarrier request: barrier and window XIDs, two 16-bit endpoints, a
 * direction word and a variable-length list of 16-bit device IDs. readBody and writeBody follow
 * the wire layout, which has two pad bytes before the device count and padding after the list.
 * getSize computes the full length including the 4-byte header. decode and encode use a compressed
 * stream without those pads. There the window XID goes through the session's window cache, while
 * the barrier XID, coordinates, direction and list are coded without a cache. translate remaps
 * only the two XIDs and copies every other field.
 */
package com.meldavex.rx.xprotocol.envelope.request.xfixes;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawBARRIER;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesCreatePointerBarrierRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Represents an XFixes CreatePointerBarrier request.
 */
public final class XFixesCreatePointerBarrierRequestEnvelope extends XRequestEnvelope<RawXFixesCreatePointerBarrierRequest> {

    // ========================================
    // Factory
    // ========================================

    public static final IRequestFactory<RawXFixesCreatePointerBarrierRequest> factory = new IRequestFactory<RawXFixesCreatePointerBarrierRequest>() {

        // Registers under the XFIXES major opcode with the CreatePointerBarrier minor opcode,
        // marked as having a sequence number and as not synchronous.
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XFIXES;
        }

        @Override
        public Enum getMinorOpCode() {
            return XFixesOpCode.XFixesCreatePointerBarrier;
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
        public XFixesCreatePointerBarrierRequestEnvelope create(RawXFixesCreatePointerBarrierRequest request) {
            return new XFixesCreatePointerBarrierRequestEnvelope(request);
        }

        @Override
        public XFixesCreatePointerBarrierRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte minorOpCode, int bodyLength, XByteBuffer in) throws ErrorException {
            // Unlike the fixed-size XFixes envelopes, this one passes bodyLength on to readBody,
            // because the body includes a device-ID list.
            return XFixesCreatePointerBarrierRequestEnvelope.readBody(clientIndex, sequenceNumber, bodyLength, in);
        }

        @Override
        public XFixesCreatePointerBarrierRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry entry, 
                ForwarderClientState clientSession, XDecodeBuffer in) {
            return XFixesCreatePointerBarrierRequestEnvelope.decode(sequenceNumber, entry, clientSession, in);
        }

        @Override
        public RawXFixesCreatePointerBarrierRequest translate(RawXFixesCreatePointerBarrierRequest request, ITranslator translator) {
            // Only the barrier and window XIDs are translated. Coordinates, direction and the
            // device list are copied, and the deviceIds array reference is passed through, not
            // cloned.
            int barrierXid = translator.translateXID(request.barrier.xid);
            RawBARRIER barrier = new RawBARRIER(barrierXid);
            int windowXid = translator.translateXID(request.window.xid);
            RawWINDOW window = new RawWINDOW(windowXid);
            return new RawXFixesCreatePointerBarrierRequest(translator.getClientIndex(),
                    translator.getSequenceNumber(), barrier, window, 
                    request.x1, request.y1, request.x2, request.y2, request.barrierDirection,  
                    request.nDeviceIds, request.deviceIds);
        }
    };

    // ========================================
    // Static size method
    // ========================================

    public static int getSize(RawXFixesCreatePointerBarrierRequest request) {
        // 28 is the fixed part: 4 header, 4 barrier, 4 window, 8 for the four INT16 coordinates, 4
        // direction, 2 pad and 2 count.
        int size = 28;
        // The list adds 2 bytes per device ID plus XByteBuffer.pad's filler. Size follows the
        // array's length, so the array length must match nDeviceIds or the reserved space and the
        // written count disagree.
        size += 2 * request.deviceIds.length;
        size += XByteBuffer.pad(2 * request.deviceIds.length);
        return size;
    }

    // ========================================
    // Static factory method
    // ========================================

    public static XFixesCreatePointerBarrierRequestEnvelope create(int clientIndex, long sequenceNumber, 
            RawBARRIER barrier, RawWINDOW window, 
            int x1, int y1, int x2, int y2,
            int barrierDirection, int nDeviceIds, int[] deviceIds) {
        RawXFixesCreatePointerBarrierRequest request = new RawXFixesCreatePointerBarrierRequest(clientIndex, sequenceNumber,
                barrier, window, x1, y1, x2, y2, barrierDirection, nDeviceIds, deviceIds);
        return new XFixesCreatePointerBarrierRequestEnvelope(request);
    }

    // ========================================
    // Static serialize methods
    // ========================================

    // Read the body of a request from a stream.
    public static XFixesCreatePointerBarrierRequestEnvelope readBody(int clientIndex, long sequenceNumber, 
            int bodyLength, XByteBuffer in) throws ErrorException {

        // Fields are read in the same order writeBody emits them; any change must be mirrored
        // there and in getSize.
        int bXid = in.getCARD32asInt();
        RawBARRIER barrierId = new RawBARRIER(bXid);
        int wXid = in.getCARD32asInt();
        RawWINDOW windowId = new RawWINDOW(wXid);
        
        int x1 = in.getINT16asInt();
        int y1 = in.getINT16asInt();
        int x2 = in.getINT16asInt();
        int y2 = in.getINT16asInt();

        int barrierDirection = in.getCARD32asInt();
        // Skips the two pad bytes that sit between the direction word and the device count.
        in.skipPAD8(2);
        int nDeviceIds = in.getINT16asInt();
        // The array is sized from the count just read, so a count of zero yields an empty list.
        int[] deviceIds = new int[nDeviceIds];
        in.getLISTofCARD16(deviceIds, true);

        // Construct and return a request.
        RawXFixesCreatePointerBarrierRequest request = new RawXFixesCreatePointerBarrierRequest(clientIndex, sequenceNumber,
                barrierId, windowId, x1, y1, x2, y2, barrierDirection, nDeviceIds, deviceIds);
        return new XFixesCreatePointerBarrierRequestEnvelope(request);
    }

    // Write the body of a request to a stream.
    public static void writeBody(RawXFixesCreatePointerBarrierRequest request, XByteBuffer out) {
        
        out.putCARD32asInt(request.barrier.xid);
        out.putCARD32asInt(request.window.xid);
        
        out.putINT16asInt(request.x1);
        out.putINT16asInt(request.y1);
        out.putINT16asInt(request.x2);
        out.putINT16asInt(request.y2);
        
        out.putCARD32asInt(request.barrierDirection);
        // These two pad bytes keep the device count at the position readBody expects after
        // skipping.
        out.putPAD8(2);
        out.putINT16asInt(request.nDeviceIds);
        out.putLISTofCARD16(request.deviceIds, true);
    }

    // Decode the body of the client request.
    public static XFixesCreatePointerBarrierRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry entry, 
            ForwarderClientState clientState, XDecodeBuffer in) {

        int bXid;
        // Barrier XIDs use the flag-bit 29/32 width scheme but no cache, unlike the window XID
        // below.
        if ((in.readLowOrderNBits(1)) == 1) {
            bXid = in.decodeCARD32asInt(32);
        } else {
            bXid = in.decodeCARD32asInt(29);
        }
        RawBARRIER barrierId = new RawBARRIER(bXid);

        int wXid;
        // Window XIDs go through windowCache. Encode must touch that cache in the same order, or
        // later decodes on this session go wrong.
        if ((in.readLowOrderNBits(1)) == 1) {
            wXid = in.decodeCARD32asInt(clientState.requestCache.windowCache, 32);
        } else {
            wXid = in.decodeCARD32asInt(clientState.requestCache.windowCache, 29);
        }
        RawWINDOW windowId = new RawWINDOW(wXid);

        int x1 = in.decodeINT16asInt();
        int y1 = in.decodeINT16asInt();
        int x2 = in.decodeINT16asInt();
        int y2 = in.decodeINT16asInt();

        // The compressed stream carries no pad bytes, so the direction is followed directly by the
        // count.
        int barrierDirection = in.decodeCARD32asInt();
        int nDeviceIds = in.decodeINT16asInt();
        // Exactly nDeviceIds entries are read, while encode writes the whole array, so the two
        // only agree when the array length equals the count.
        int[] deviceIds = in.decodeLISTofCARD16(nDeviceIds);

        RawXFixesCreatePointerBarrierRequest request = new RawXFixesCreatePointerBarrierRequest(clientState.index, 
                sequenceNumber, barrierId, windowId, x1, y1, x2, y2, barrierDirection, nDeviceIds, deviceIds);
        return new XFixesCreatePointerBarrierRequestEnvelope(request);
    }

    // Encode the body of the client request.
    public static void encode(RawXFixesCreatePointerBarrierRequest request, ForwarderClientState clientState,
            SequenceNumberQueueEntry entry, XEncodeBuffer out) {

        // The top three bits decide the width: an XID such as 0x00A00003 fits in 29 bits after a 0
        // flag, while anything with bits 29–31 set takes a 1 flag and 32 bits.
        if ((request.barrier.xid & 0xE0000000) != 0) {
            out.writeLowOrderNBits(1, 1);
            out.encodeCARD32asInt(request.barrier.xid, 32);

        } else {
            out.writeLowOrderNBits(0, 1);
            out.encodeCARD32asInt(request.barrier.xid, 29);

        }

        if ((request.window.xid & 0xE0000000) != 0) {
            out.writeLowOrderNBits(1, 1);
            out.encodeCARD32asInt(request.window.xid, clientState.requestCache.windowCache, 32);

        } else {
            out.writeLowOrderNBits(0, 1);
            out.encodeCARD32asInt(request.window.xid, clientState.requestCache.windowCache, 29);
        }
        out.encodeINT16asInt(request.x1);
        out.encodeINT16asInt(request.y1);
        out.encodeINT16asInt(request.x2);
        out.encodeINT16asInt(request.y2);
        
        // Coordinates and direction are encoded without caches and must stay in this order to
        // match decode.
        out.encodeCARD32asInt(request.barrierDirection);
        
        out.encodeINT16asInt(request.nDeviceIds);
        out.encodeLISTofCARD16(request.deviceIds);
    }

    // ========================================
    // Constructor
    // ========================================

    public XFixesCreatePointerBarrierRequestEnvelope(RawXFixesCreatePointerBarrierRequest request) {
        super(request);
    }

    // ========================================
    // Methods
    // ========================================

    @Override
    public int getSize() {
        // Size depends on the device list, so it is computed per request instead of being a
        // constant.
        return XFixesCreatePointerBarrierRequestEnvelope.getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {

        // Total size minus the 4-byte request header.
        int expectedRemaining = XFixesCreatePointerBarrierRequestEnvelope.getSize(request) - 4;
        // The reservation must match what writeBody writes, or the output buffer is left short or
        // overrun.
        XByteBuffer writer = out.need(expectedRemaining);
        XFixesCreatePointerBarrierRequestEnvelope.writeBody(request, writer);
    }

    @Override
    public void encode(ForwarderClientState clientState, SequenceNumberQueueEntry entry, XEncodeBuffer out) {
        // Delegates to the static encoder so instance and static paths produce the same stream.
        XFixesCreatePointerBarrierRequestEnvelope.encode(request, clientState, entry, out);
    }
}
