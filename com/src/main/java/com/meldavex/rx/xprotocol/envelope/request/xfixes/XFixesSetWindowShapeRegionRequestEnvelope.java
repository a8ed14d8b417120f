/*
 * Converts the XFixes SetWindowShapeRegion request, which names a destination window, a shape
 * kind, an x and y offset and a region, between raw X wire bytes, a compressed bit stream and a
 * replayed copy. readBody and writeBody handle the fixed 16-byte body of window id, kind byte, 3
 * pad bytes, two 16-bit offsets and region id. encode and decode write and read the same fields in
 * the same order through per-client caches, skipping the padding. The factory lets other code find
 * this request by the XFIXES major opcode and the SetWindowShapeRegion minor opcode.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesSetWindowShapeRegionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XFixesSetWindowShapeRegionRequestEnvelope
    extends XRequestEnvelope<RawXFixesSetWindowShapeRegionRequest>
{
    /**
     * Stateless factory that binds the opcode pair to this envelope and forwards reading and
     * decoding to the static methods below.
     */
    public static final IRequestFactory<RawXFixesSetWindowShapeRegionRequest> factory = new IRequestFactory<RawXFixesSetWindowShapeRegionRequest>(){
        public OpCode getMajorOpCode(){
            return OpCode.XFIXES;
        }

        public Enum getMinorOpCode(){
            return XFixesOpCode.XFixesSetWindowShapeRegion;
        }

        public boolean hasSequenceNumber(){
            return true;
        }

        public boolean isSynchronous(){
            return false;
        }

        public XFixesSetWindowShapeRegionRequestEnvelope create(RawXFixesSetWindowShapeRegionRequest req){
            return new XFixesSetWindowShapeRegionRequestEnvelope(req);
        }

        public XFixesSetWindowShapeRegionRequestEnvelope readBody(int index, long sequenceNumber, 
                                                                  byte detail, int bodyLength,
                                                                  XByteBuffer buffer)
            throws ErrorException
        {
            // The body has a fixed size, so neither the detail byte nor bodyLength is needed to
            // read it.
            return XFixesSetWindowShapeRegionRequestEnvelope.readBody(index, sequenceNumber, buffer);
        }

        public XFixesSetWindowShapeRegionRequestEnvelope decode(long sequenceNumber, 
                                                                SequenceNumberQueueEntry requestCache,
                                                                ForwarderClientState clientCache, 
                                                                XDecodeBuffer buffer)
        {
            return XFixesSetWindowShapeRegionRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Builds a copy for playback: both ids are mapped through the translator, the kind and
        // offsets are kept as they are, and the client index and sequence number come from the
        // translator.
        public RawXFixesSetWindowShapeRegionRequest translate(RawXFixesSetWindowShapeRegionRequest message, ITranslator translator) {
            RawWINDOW dest = new RawWINDOW(translator.translateXID(message.dest.xid));
            RawREGION region = new RawREGION(translator.translateXID(message.region.xid));
            return new RawXFixesSetWindowShapeRegionRequest(translator.getClientIndex(), translator.getSequenceNumber(), dest, message.destKind, message.xOff, message.yOff, region); 
        };
    };

    /**
     * Wraps the given fields in a new request without checking them.
     */
    public static XFixesSetWindowShapeRegionRequestEnvelope create(int index,
                                                                   long sequenceNumber,
                                                                   RawWINDOW dest,
                                                                   int destKind,
                                                                   int xOff,
                                                                   int yOff,
                                                                   RawREGION region)
    {
        RawXFixesSetWindowShapeRegionRequest req = new RawXFixesSetWindowShapeRegionRequest(index, 
                                                                                            sequenceNumber, 
                                                                                            dest,
                                                                                            destKind,
                                                                                            xOff,
                                                                                            yOff,
                                                                                            region);
        return new XFixesSetWindowShapeRegionRequestEnvelope(req);
    }

    /**
     * Reads exactly 16 bytes in wire order; the fields must be read in this sequence for the
     * offsets and region to line up.
     */
    public static XFixesSetWindowShapeRegionRequestEnvelope readBody(int index,
                                                                     long sequenceNumber,
                                                                     XByteBuffer buffer)
        throws ErrorException
    {
        RawWINDOW dest = new RawWINDOW(buffer.getCARD32asInt());
        // The kind occupies one byte and is followed by 3 pad bytes that keep the offsets 2-byte
        // aligned within the body.
        int destKind = buffer.getCARD8asInt();
        buffer.skipPAD8(3);
        // Offsets are signed 16-bit values widened to int, so a wire value of 0xffff gives -1.
        int xOff = buffer.getINT16asInt();
        int yOff = buffer.getINT16asInt();
        RawREGION region = new RawREGION(buffer.getCARD32asInt());

        RawXFixesSetWindowShapeRegionRequest req = new RawXFixesSetWindowShapeRegionRequest(index, 
                                                                                            sequenceNumber, 
                                                                                            dest,
                                                                                            destKind,
                                                                                            xOff,
                                                                                            yOff,
                                                                                            region);
        return new XFixesSetWindowShapeRegionRequestEnvelope(req);
    }

    /**
     * Mirrors readBody field for field; the caller must reserve 16 bytes.
     */
    public static void writeBody(RawXFixesSetWindowShapeRegionRequest message, XByteBuffer buffer) {
        buffer.putCARD32asInt(message.dest.xid);
        buffer.putCARD8asInt(message.destKind);
        // Writes the 3 pad bytes so the offsets and region id land where readBody expects them.
        buffer.putPAD8(3);
        buffer.putINT16asInt(message.xOff);
        buffer.putINT16asInt(message.yOff);
        buffer.putCARD32asInt(message.region.xid);
    }

    /**
     * Reads back what encode wrote, in the same order: window flag and id, kind, both offsets,
     * region flag and id; no length is read because the size is fixed.
     */
    public static XFixesSetWindowShapeRegionRequestEnvelope decode(long sequenceNumber, 
                                                                   SequenceNumberQueueEntry requestCache,
                                                                   ForwarderClientState clientCache, 
                                                                   XDecodeBuffer buffer)
    {
        RawWINDOW dest;
        // A flag bit of 1 means encode found one of the top three bits of the window id set and
        // wrote all 32 bits; 0 means 29 bits were enough.
        if (buffer.readLowOrderNBits(1) == 0x1)
            dest = new RawWINDOW(buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32));
        else
            dest = new RawWINDOW(buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29));
        // The kind is decoded against ShapeKind, the same type encode uses, so both ends agree on
        // its values.
        int destKind = buffer.decodeENUMasInt(ShapeKind.class);

        // The offsets are decoded without a cache, matching encode, which passes none.
        int xOff = buffer.decodeINT16asInt();
        int yOff = buffer.decodeINT16asInt();

        RawREGION region;
        // The region id has its own flag bit and uses the region cache, kept apart from the window
        // cache used for dest.
        if (buffer.readLowOrderNBits(1) == 0x1)
            region = new RawREGION(buffer.decodeCARD32asInt(clientCache.requestCache.regionCache, 32));
        else
            region = new RawREGION(buffer.decodeCARD32asInt(clientCache.requestCache.regionCache, 29));

        // The client index comes from the per-client state, not from the stream.
        RawXFixesSetWindowShapeRegionRequest req = new RawXFixesSetWindowShapeRegionRequest(clientCache.index, 
                                                                                            sequenceNumber, 
                                                                                            dest,
                                                                                            destKind,
                                                                                            xOff,
                                                                                            yOff,
                                                                                            region);
        return new XFixesSetWindowShapeRegionRequestEnvelope(req);
    }

    /**
     * Writes the compressed form; any change in field order, bit widths or caches here must be
     * matched in decode.
     */
    public static void encode(RawXFixesSetWindowShapeRegionRequest message, 
                              ForwarderClientState clientCache,
                              SequenceNumberQueueEntry requestCache,
                              XEncodeBuffer buffer)
    {
        // a flag bit tells whether each xid needs all 32 bits or fits in 29
        if ((message.dest.xid & 0xe0000000)!=0) {
            // The mask 0xe0000000 keeps bits 29 to 31: a window id such as 0x20000000 needs all 32
            // bits, while 0x00400001 fits in 29.
            buffer.writeLowOrderNBits(0x1,1);
            buffer.encodeCARD32asInt(message.dest.xid, clientCache.requestCache.windowCache, 32);
        }
        else {
            buffer.writeLowOrderNBits(0x0,1);
            buffer.encodeCARD32asInt(message.dest.xid, clientCache.requestCache.windowCache, 29);
        }
        // The kind is encoded against ShapeKind rather than as a plain byte.
        buffer.encodeENUMasInt(message.destKind, ShapeKind.class);

        buffer.encodeINT16asInt(message.xOff);
        buffer.encodeINT16asInt(message.yOff);

        // Same flag test as for the window id, applied to the region id and paired with the region
        // cache.
        if ((message.region.xid & 0xe0000000)!=0) {
            buffer.writeLowOrderNBits(0x1,1);
            buffer.encodeCARD32asInt(message.region.xid, clientCache.requestCache.regionCache, 32);
        }
        else {
            buffer.writeLowOrderNBits(0x0,1);
            buffer.encodeCARD32asInt(message.region.xid, clientCache.requestCache.regionCache, 29);
        }
    }

    public XFixesSetWindowShapeRegionRequestEnvelope(RawXFixesSetWindowShapeRegionRequest req) {
        super(req);
    }

    /**
     * Fixed size of the whole request in bytes: 4 of header plus the 16-byte body.
     */
    public int getSize() {
        return 20;
    }

    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves only the 16 body bytes; the 4-byte header is not part of this write.
        XByteBuffer buffer = output.need(16);
        writeBody(this.request, buffer);
    }

    /**
     * Uses the same per-client caches as the static decode, so calls must come in the same order
     * on both ends.
     */
    public void encode(ForwarderClientState clientCache, 
                       SequenceNumberQueueEntry requestCache,
                       XEncodeBuffer buffer)
    {
        encode(this.request, clientCache, requestCache, buffer);
    }

}
