/*
 * Converts a pointer-motion pseudo request between its raw form, a fixed 20-byte body and a
 * compressed bit stream. The request holds a device, a root window, root coordinates and a motion
 * flag set. Compression draws on two per-client caches in clientCache.requestCache: the window
 * cache for the root XID and a named int cache for the flag value. The encoder and decoder must
 * therefore process the same requests in the same order to keep those caches in step. The instance
 * methods forward to the static ones, and the factory field lets opcode-driven code create, read,
 * decode and translate this request.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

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
import com.meldavex.rx.xserver.clientconnector.datatypes.pseudo.RawSETofPOINTER_MOTION;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawMotionNotifyRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class MotionNotifyRequestEnvelope extends XRequestEnvelope<RawMotionNotifyRequest> {
    /**
     * Packs the given values into a new raw request without checks and wraps it.
     */
    public static MotionNotifyRequestEnvelope create(byte deviceID, RawWINDOW root, int rootX, int rootY, RawSETofPOINTER_MOTION motionFlags) {
        final RawMotionNotifyRequest request = new RawMotionNotifyRequest(deviceID, root, rootX, rootY, motionFlags);
        return new MotionNotifyRequestEnvelope(request);
    }
    public static MotionNotifyRequestEnvelope readBody(XByteBuffer buffer) throws ErrorException {
        final byte deviceID = buffer.getCARD8asByte();
        // One device byte plus three pad bytes puts the root XID at offset 4. Root, x, y and flags
        // at 4 bytes each then end the 20-byte body.
        buffer.skipPAD8(3);
        final int rootXID = buffer.getCARD32asInt();
        final RawWINDOW root = new RawWINDOW(rootXID);
        // Coordinates are signed INT32, so a position left of or above the root origin keeps its
        // negative sign.
        final int rootX = buffer.getINT32();
        final int rootY = buffer.getINT32();
        final int motionFlagValue = buffer.getCARD32asInt();
        // The raw flag word is wrapped as read; no bits are checked.
        final RawSETofPOINTER_MOTION motionFlags = new RawSETofPOINTER_MOTION(motionFlagValue);


        final RawMotionNotifyRequest request = new RawMotionNotifyRequest(deviceID, root, rootX, rootY, motionFlags);
        return new MotionNotifyRequestEnvelope(request);
    }
    public static void writeBody(RawMotionNotifyRequest request, XByteBuffer buffer) {
        buffer.putCARD8asByte(request.deviceID);
        // These three pad bytes must match the three that readBody skips.
        buffer.putPAD8(3);
        buffer.putCARD32asInt(request.root.xid);
        buffer.putINT32(request.rootX);
        buffer.putINT32(request.rootY);
        buffer.putCARD32asInt(request.motionFlags.value);
    }
    public static MotionNotifyRequestEnvelope decode(ForwarderClientState clientCache, XDecodeBuffer buffer) {
        final byte deviceID = buffer.decodeCARD8asByte();
        final int rootXID;
        // The flag bit written by encode picks the width; the window cache here must track the
        // encoder's in the same order.
        if (buffer.readLowOrderNBits(1) == 1) rootXID = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        else rootXID = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        final RawWINDOW root = new RawWINDOW(rootXID);
        // Coordinates carry no cache argument, unlike the root and the flags.
        final int rootX = buffer.decodeINT32();
        final int rootY = buffer.decodeINT32();
        // The flag cache is fetched by name with size argument 8. encode must pass the identical
        // key and size, or the two sides consult different caches.
        final int motionFlagValue = buffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawMotionNotifyRequest.motionFlags.value", 8), 32);
        final RawSETofPOINTER_MOTION motionFlags = new RawSETofPOINTER_MOTION(motionFlagValue);
        final RawMotionNotifyRequest request = new RawMotionNotifyRequest(deviceID, root, rootX, rootY, motionFlags);
        return new MotionNotifyRequestEnvelope(request);
    }
    public static void encode(RawMotionNotifyRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        // Fields are written in exactly the order decode reads them: device, flag bit, root, x, y,
        // flags.
        buffer.encodeCARD8asByte(request.deviceID);
        // A flag bit tells whether the XID needs all 32 bits or fits in 29.
        if ((request.root.xid & 0xE0000000) != 0) {
            // Any of the top three bits set, for example xid 0x20000001, means a flag of 1 and a
            // 32-bit value.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.root.xid, clientCache.requestCache.windowCache, 32);
        } else {
            // Top three bits clear, for example xid 0x00400001, means a flag of 0 and a 29-bit
            // value.
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.root.xid, clientCache.requestCache.windowCache, 29);
        }
        buffer.encodeINT32(request.rootX);
        buffer.encodeINT32(request.rootY);
        // Uses the same cache key and size as decode so both caches see the same sequence of flag
        // values.
        buffer.encodeCARD32asInt(request.motionFlags.value, clientCache.requestCache.getIntCache("RawMotionNotifyRequest.motionFlags.value", 8), 32);

    }
    public MotionNotifyRequestEnvelope(final RawMotionNotifyRequest request) {
        super(request);
    }
    @Override
    public boolean hasSequenceNumber() {
        return false;
    }

    @Override
    public int getSize() {
        // 24 counts 4 bytes more than the 20-byte body that writeBody reserves.
        return 24;
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        // need(20) asks for room for exactly the five fields and pad the static writeBody puts.
        final XByteBuffer buffer = output.need(20);
        writeBody(request, buffer);
    }
    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);

    }


    public static final IRequestFactory<RawMotionNotifyRequest> factory =
            new IRequestFactory<RawMotionNotifyRequest>() {
                @Override
                public OpCode getMajorOpCode() {
                    return OpCode.PSEUDO_REQUEST;
                }

                @Override
                public Enum getMinorOpCode() {
                    // The MotionNotifyRequestEnvelope_5_1_430 factory returns this same minor
                    // opcode, although its body has no flag field.
                    return PseudoRequestsOpCode.PSEUDORawMotionNotify;
                }

                @Override
                public boolean hasSequenceNumber() {
                    return false;
                }

                @Override
                public boolean isSynchronous() {
                    return false;
                }

                @Override
                public MotionNotifyRequestEnvelope create(RawMotionNotifyRequest request) {
                    return new MotionNotifyRequestEnvelope(request);
                }

                @Override
                public MotionNotifyRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
                    // Header arguments are not consulted; the body layout is fixed at 20 bytes.
                    return MotionNotifyRequestEnvelope.readBody(buffer);
                }

                @Override
                public MotionNotifyRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
                    return MotionNotifyRequestEnvelope.decode(clientCache, buffer);
                }

                @Override
                public RawMotionNotifyRequest translate(RawMotionNotifyRequest request, ITranslator translator) {
                    // Only the root XID is remapped. Device and coordinates are copied, and the
                    // same motionFlags object is passed into the new request.
                    final int newXID = translator.translateXID(request.root.xid);
                    final RawWINDOW newRoot = new RawWINDOW(newXID);
                    return new RawMotionNotifyRequest(request.deviceID, newRoot, request.rootX, request.rootY, request.motionFlags);
                }
            };




}
