/*
 * Converts a pointer-motion pseudo request that has a device, a root window and root coordinates,
 * but no motion flags. It moves the request between its raw form, a fixed 16-byte body and a
 * compressed bit stream. The class is marked @Historical and returns the same major and minor
 * opcodes as MotionNotifyRequestEnvelope. Its layouts end after rootY, so they are 4 bytes shorter
 * than that class's and not interchangeable with it. The root XID goes through the per-client
 * window cache, the instance methods forward to the static ones, and the factory field exposes
 * them by opcode.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawMotionNotifyRequest_5_1_430;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

@Historical
public final class MotionNotifyRequestEnvelope_5_1_430 extends XRequestEnvelope<RawMotionNotifyRequest_5_1_430> {
    /**
     * Packs the four values into a new raw request without checks and wraps it.
     */
    public static MotionNotifyRequestEnvelope_5_1_430 create(byte deviceID, RawWINDOW root, int rootX, int rootY) {
        final RawMotionNotifyRequest_5_1_430 request = new RawMotionNotifyRequest_5_1_430(deviceID, root, rootX, rootY);
        return new MotionNotifyRequestEnvelope_5_1_430(request);
    }
    public static MotionNotifyRequestEnvelope_5_1_430 readBody(XByteBuffer buffer) throws ErrorException {
        final byte deviceID = buffer.getCARD8asByte();
        // One device byte plus three pad bytes puts the root XID at offset 4. Root, x and y at 4
        // bytes each make the 16-byte body.
        buffer.skipPAD8(3);
        final int rootXID = buffer.getCARD32asInt();
        final RawWINDOW root = new RawWINDOW(rootXID);
        // Coordinates are signed INT32, so negative positions survive the round trip.
        final int rootX = buffer.getINT32();
        final int rootY = buffer.getINT32();

        // Nothing follows rootY in this layout, so no flag word is read.
        final RawMotionNotifyRequest_5_1_430 request = new RawMotionNotifyRequest_5_1_430(deviceID, root, rootX, rootY);
        return new MotionNotifyRequestEnvelope_5_1_430(request);
    }
    public static void writeBody(RawMotionNotifyRequest_5_1_430 request, XByteBuffer buffer) {
        // Written in the same order readBody reads, with the same three pad bytes.
        buffer.putCARD8asByte(request.deviceID);
        buffer.putPAD8(3);
        buffer.putCARD32asInt(request.root.xid);
        buffer.putINT32(request.rootX);
        buffer.putINT32(request.rootY);
    }
    public static MotionNotifyRequestEnvelope_5_1_430 decode(ForwarderClientState clientCache, XDecodeBuffer buffer) {
        final byte deviceID = buffer.decodeCARD8asByte();
        final int rootXID;
        // The flag bit written by encode picks a 32- or 29-bit read, both through the window cache
        // shared with the other window-bearing envelopes.
        if (buffer.readLowOrderNBits(1) == 1) rootXID = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        else rootXID = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        final RawWINDOW root = new RawWINDOW(rootXID);
        // Coordinates are decoded with no cache argument, and the stream ends here for this
        // request.
        final int rootX = buffer.decodeINT32();
        final int rootY = buffer.decodeINT32();
        final RawMotionNotifyRequest_5_1_430 request = new RawMotionNotifyRequest_5_1_430(deviceID, root, rootX, rootY);
        return new MotionNotifyRequestEnvelope_5_1_430(request);
    }
    public static void encode(RawMotionNotifyRequest_5_1_430 request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        // Fields are written in exactly the order decode reads them: device, flag bit, root, x, y.
        buffer.encodeCARD8asByte(request.deviceID);
        // A flag bit tells whether the XID needs all 32 bits or fits in 29.
        if ((request.root.xid & 0xE0000000) != 0) {
            // Any of the top three bits set, for example xid 0x20000001, sends a flag of 1 and all
            // 32 bits.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.root.xid, clientCache.requestCache.windowCache, 32);
        } else {
            // Top three bits clear, for example xid 0x00400001, sends a flag of 0 and 29 bits.
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.root.xid, clientCache.requestCache.windowCache, 29);
        }
        buffer.encodeINT32(request.rootX);
        // No flag field follows, which keeps this stream in step with the decode above.
        buffer.encodeINT32(request.rootY);

    }
    public MotionNotifyRequestEnvelope_5_1_430(final RawMotionNotifyRequest_5_1_430 request) {
        super(request);
    }
    @Override
    public boolean hasSequenceNumber() {
        return false;
    }

    @Override
    public int getSize() {
        // 20 counts 4 bytes more than the 16-byte body that writeBody reserves.
        return 20;
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        // need(16) asks for room for device, pad, root, x and y.
        final XByteBuffer buffer = output.need(16);
        writeBody(request, buffer);
    }
    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);

    }


    /**
     * Exposes this layout under PSEUDO_REQUEST with no sequence number and no synchronous reply.
     */
    public static final IRequestFactory<RawMotionNotifyRequest_5_1_430> factory =
            new IRequestFactory<RawMotionNotifyRequest_5_1_430>() {
                @Override
                public OpCode getMajorOpCode() {
                    return OpCode.PSEUDO_REQUEST;
                }

                @Override
                public Enum getMinorOpCode() {
                    // This is the same minor opcode that MotionNotifyRequestEnvelope's factory
                    // returns.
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
                public MotionNotifyRequestEnvelope_5_1_430 create(RawMotionNotifyRequest_5_1_430 request) {
                    return new MotionNotifyRequestEnvelope_5_1_430(request);
                }

                @Override
                public MotionNotifyRequestEnvelope_5_1_430 readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
                    // Header arguments are not consulted; the body is always the 16-byte layout.
                    return MotionNotifyRequestEnvelope_5_1_430.readBody(buffer);
                }

                @Override
                public MotionNotifyRequestEnvelope_5_1_430 decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
                    // Reads only the window cache from clientCache; no flag cache is touched.
                    return MotionNotifyRequestEnvelope_5_1_430.decode(clientCache, buffer);
                }

                @Override
                public RawMotionNotifyRequest_5_1_430 translate(RawMotionNotifyRequest_5_1_430 request, ITranslator translator) {
                    // Only the root XID is remapped; device and coordinates are copied into a new
                    // request, so the input is not altered.
                    final int newXID = translator.translateXID(request.root.xid);
                    final RawWINDOW newRoot = new RawWINDOW(newXID);
                    return new RawMotionNotifyRequest_5_1_430(request.deviceID, newRoot, request.rootX, request.rootY);
                }
            };




}
