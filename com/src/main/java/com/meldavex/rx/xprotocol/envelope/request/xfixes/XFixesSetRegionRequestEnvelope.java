/*
 * Converts the XFixes SetRegion request, a region id followed by a list of rectangles, between
 * three forms: raw X wire bytes, read by readBody and written by writeBody; a compressed bit
 * stream, written by encode and read back by decode through per-client caches; and a replayed copy
 * rebuilt by the factory's translate. Other code reaches this request through the factory, keyed
 * by the XFIXES major opcode and the SetRegion minor opcode. getSize and rectangleCount tie byte
 * size to rectangle count, 8 bytes per rectangle on top of an 8-byte fixed part, and every path
 * relies on that same arithmetic.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesSetRegionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class XFixesSetRegionRequestEnvelope
    extends XRequestEnvelope<RawXFixesSetRegionRequest>
{
    /**
     * Stateless factory that binds the opcode pair to this envelope and forwards reading and
     * decoding to the static methods below.
     */
    public static final IRequestFactory<RawXFixesSetRegionRequest> factory = new IRequestFactory<RawXFixesSetRegionRequest>(){
        public OpCode getMajorOpCode(){
            return OpCode.XFIXES;
        }

        public Enum getMinorOpCode(){
            return XFixesOpCode.XFixesSetRegion;
        }

        public boolean hasSequenceNumber(){
            return true;
        }

        public boolean isSynchronous(){
            return false;
        }

        public XFixesSetRegionRequestEnvelope create(RawXFixesSetRegionRequest req){
            return new XFixesSetRegionRequestEnvelope(req);
        }

        public XFixesSetRegionRequestEnvelope readBody(int index, long sequenceNumber, byte detail, int bodyLength, XByteBuffer buffer)
            throws ErrorException
        {
            // The detail byte is not used by this request; bodyLength is passed on because the
            // rectangle count is derived from it.
            return XFixesSetRegionRequestEnvelope.readBody(index, sequenceNumber, bodyLength, buffer);
        }

        public XFixesSetRegionRequestEnvelope decode(long sequenceNumber, 
                                                     SequenceNumberQueueEntry requestCache,
                                                     ForwarderClientState clientCache, 
                                                     XDecodeBuffer buffer)
        {
            return XFixesSetRegionRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Builds a copy for playback: only the region id is mapped through the translator, while
        // the client index and sequence number come from the translator itself.
        public RawXFixesSetRegionRequest translate(RawXFixesSetRegionRequest message, ITranslator translator) {
            RawREGION region = new RawREGION(translator.translateXID(message.region.xid));
            // The rectangle array is handed over as the same reference, so the new request and the
            // old one share it.
            return new RawXFixesSetRegionRequest(translator.getClientIndex(), translator.getSequenceNumber(), region, message.rects); 
        };
    };

    /**
     * Turns a request length in 4-byte units, counting the 4-byte header and the 4-byte region id,
     * into a rectangle count. For example, length 8 is 32 bytes, minus 8 leaves 24, and 24 / 8
     * gives 3 rectangles.
     */
    private static int rectangleCount(int length) {
        // The shift is done in long so that length * 4 cannot overflow an int; any leftover bytes
        // short of a full 8-byte rectangle are dropped, so length 9 still gives 3.
        long count = (((long)length << 2) - 8) >> 3;
        // A length below 2 cannot even hold the fixed part: length 1 gives 4 - 8 = -4, which
        // shifts to -1 and is rejected here.
        if (count < 0 || count > Integer.MAX_VALUE)
            throw new IllegalArgumentException("invalid request length " + length);
        return (int)count;
    }

    /**
     * Returns the whole request size in bytes, header included: 4 bytes of header, 4 of region id,
     * 8 per rectangle, so 3 rectangles give 32.
     */
    public static int getSize(RawXFixesSetRegionRequest message) {
        int size = 8;
        size += 8 * message.rects.length;
        return size;
    }

    public static XFixesSetRegionRequestEnvelope create(int index,
                                                        long sequenceNumber,
                                                        RawREGION region,
                                                        RawRECTANGLE[] rects)
    {
        RawXFixesSetRegionRequest req = new RawXFixesSetRegionRequest(index,
                                                                      sequenceNumber,
                                                                      region,
                                                                      rects);
        return new XFixesSetRegionRequestEnvelope(req);
    }

    /**
     * Reads the body after the request header: the region id, then as many rectangles as
     * rectangleCount derives from bodyLength.
     */
    public static XFixesSetRegionRequestEnvelope readBody(int index,
                                                          long sequenceNumber,
                                                          int bodyLength,
                                                          XByteBuffer buffer)
        throws ErrorException
    {
        RawREGION region = new RawREGION(buffer.getCARD32asInt());

        RawRECTANGLE[] rects = new RawRECTANGLE[rectangleCount(bodyLength)];
        // larger rectangle lists are read in one bulk copy and unpacked by hand
        if (rects.length>=6) {
            int j = 0;
        	// Reads all rectangle bytes at once, so the buffer must hold 8 bytes per rectangle.
        	byte[] b = new byte[8*rects.length];
            buffer.get(b);
        	// The byte order is checked once for the whole list, so the loops below need no
        	// per-field checks.
        	if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
        	    for (int i=0; i<rects.length; i++) {
        	        // x and y are signed, so the cast to short restores the sign: bytes 0xfe 0xff
        	        // in little-endian order give 0xfffe, which is -2.
        	        short x = (short)((b[j++]&0xff) | ((b[j++]&0xff)<<8));
                    short y = (short)((b[j++]&0xff) | ((b[j++]&0xff)<<8));
                    // Width and height are unsigned and are kept as int, so they run from 0 to
                    // 65535 with no sign extension.
                    int width = (b[j++]&0xff) | ((b[j++]&0xff)<<8);
                    int height = (b[j++]&0xff) | ((b[j++]&0xff)<<8);
                    rects[i] = new RawRECTANGLE(x, y, width, height);
                }
            }
            else {
        	    for (int i=0; i<rects.length; i++) {
        	        short x = (short)(((b[j++]&0xff)<<8) | (b[j++]&0xff));
                    short y = (short)(((b[j++]&0xff)<<8) | (b[j++]&0xff));
                    int width = ((b[j++]&0xff)<<8) | (b[j++]&0xff);
                    int height = ((b[j++]&0xff)<<8) | (b[j++]&0xff);
                    rects[i] = new RawRECTANGLE(x, y, width, height);
                }
            }
        }
        else {
    	    // For short lists the buffer's own typed getters are used; they must yield the same
    	    // values as the bulk path.
    	    for (int i=0; i<rects.length; i++) {
                short x = buffer.getINT16();
                short y = buffer.getINT16();
                int width = buffer.getCARD16();
                int height = buffer.getCARD16();
                rects[i] = new RawRECTANGLE(x, y, width, height);
            }
        }

        RawXFixesSetRegionRequest req = new RawXFixesSetRegionRequest(index,
                                                                      sequenceNumber,
                                                                      region,
                                                                      rects);
        return new XFixesSetRegionRequestEnvelope(req);
    }

    /**
     * Writes the body in the same order and with the same 6-rectangle threshold as readBody; the
     * caller must have reserved getSize - 4 bytes.
     */
    public static void writeBody(RawXFixesSetRegionRequest message, XByteBuffer buffer) {
        buffer.putCARD32asInt(message.region.xid);
        if (message.rects.length>=6) {
            int j = 0;
            // Each field is split by hand into its low byte and high byte; only the low 16 bits of
            // each value reach the output.
            byte[] b = new byte[8*message.rects.length];
        	if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
        	    for (int i=0; i<message.rects.length; i++) {
                    b[j++] = (byte)message.rects[i].x;
                    b[j++] = (byte)(message.rects[i].x>>8);
                    b[j++] = (byte)message.rects[i].y;
                    b[j++] = (byte)(message.rects[i].y>>8);
                    b[j++] = (byte)message.rects[i].width;
                    b[j++] = (byte)(message.rects[i].width>>8);
                    b[j++] = (byte)message.rects[i].height;
                    b[j++] = (byte)(message.rects[i].height>>8);
                }
            }
            else {
        	    for (int i=0; i<message.rects.length; i++) {
                    b[j++] = (byte)(message.rects[i].x>>8);
                    b[j++] = (byte)message.rects[i].x;
                    b[j++] = (byte)(message.rects[i].y>>8);
                    b[j++] = (byte)message.rects[i].y;
                    b[j++] = (byte)(message.rects[i].width>>8);
                    b[j++] = (byte)message.rects[i].width;
                    b[j++] = (byte)(message.rects[i].height>>8);
                    b[j++] = (byte)message.rects[i].height;
                }
            }
            // One bulk put writes every packed rectangle after the region id.
            buffer.put(b);
        }
        else {
    	    for (int i=0; i<message.rects.length; i++) {
                buffer.putINT16(message.rects[i].x);
                buffer.putINT16(message.rects[i].y);
                buffer.putCARD16(message.rects[i].width);
                buffer.putCARD16(message.rects[i].height);
            }
        }
    }

    /**
     * Reads back what encode wrote, in the same order: length, flag bit, region id, then four
     * cached values per rectangle.
     */
    public static XFixesSetRegionRequestEnvelope decode(long sequenceNumber,
                                                        SequenceNumberQueueEntry requestCache,
                                                        ForwarderClientState clientCache,
                                                        XDecodeBuffer buffer)
    {
        int length = buffer.decodeLength();

        RawREGION region;
        // A flag bit of 1 means encode found one of the top three bits of the id set and wrote all
        // 32 bits; 0 means 29 bits were enough.
        if (buffer.readLowOrderNBits(1) == 0x1)
            region = new RawREGION(buffer.decodeCARD32asInt(clientCache.requestCache.regionCache, 32));
        else
            region = new RawREGION(buffer.decodeCARD32asInt(clientCache.requestCache.regionCache, 29));

        // The count comes from the decoded length with the same arithmetic as readBody, so a
        // corrupt length fails here before any rectangle is read.
        int count = rectangleCount(length);
        List<RawRECTANGLE> rectList = new ArrayList<RawRECTANGLE>();
	    for (int i=0; i<count; i++) {
            // Each coordinate uses its own named cache; encode passes the same keys in the same
            // order, so both ends consult matching caches.
            short x = buffer.decodeINT16(clientCache.requestCache.getShortCache("RawXFixesSetRegionRequest.rects.x",8),16);
            short y = buffer.decodeINT16(clientCache.requestCache.getShortCache("RawXFixesSetRegionRequest.rects.y",8),16);
            int width = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawXFixesSetRegionRequest.rects.width",8),16);
            int height = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawXFixesSetRegionRequest.rects.height",8),16);
            rectList.add(new RawRECTANGLE(x, y, width, height));
        }
        RawRECTANGLE[] rects = rectList.toArray(new RawRECTANGLE[rectList.size()]);

        // The client index comes from the per-client state, not from the stream.
        RawXFixesSetRegionRequest req = new RawXFixesSetRegionRequest(clientCache.index,
                                                                      sequenceNumber,
                                                                      region,
                                                                      rects);
        return new XFixesSetRegionRequestEnvelope(req);
    }

    /**
     * Writes the compressed form; any change to field order or cache keys here must be matched in
     * decode.
     */
    public static void encode(RawXFixesSetRegionRequest message, 
                              ForwarderClientState clientCache, 
                              SequenceNumberQueueEntry requestCache,
                              XEncodeBuffer buffer)
    {
        // The length is sent in 4-byte units of the whole request: 3 rectangles give 32 bytes, so
        // 8 is written, and rectangleCount turns 8 back into 3.
        int bodyLength = XFixesSetRegionRequestEnvelope.getSize(message) >> 2;
        buffer.encodeLength(bodyLength);

        // a flag bit tells whether the xid needs all 32 bits or fits in 29
        if ((message.region.xid & 0xe0000000)!=0) {
            // The mask 0xe0000000 keeps bits 29 to 31: an id such as 0x20000000 sets bit 29 and
            // needs all 32 bits, while 0x00400001 fits in 29.
            buffer.writeLowOrderNBits(0x1,1);
            buffer.encodeCARD32asInt(message.region.xid, clientCache.requestCache.regionCache, 32);
        }
        else {
            buffer.writeLowOrderNBits(0x0,1);
            buffer.encodeCARD32asInt(message.region.xid, clientCache.requestCache.regionCache, 29);
        }

	    for (int i=0; i<message.rects.length; i++) {
            buffer.encodeINT16(message.rects[i].x,clientCache.requestCache.getShortCache("RawXFixesSetRegionRequest.rects.x",8),16);
            buffer.encodeINT16(message.rects[i].y,clientCache.requestCache.getShortCache("RawXFixesSetRegionRequest.rects.y",8),16);
            buffer.encodeCARD16(message.rects[i].width,clientCache.requestCache.getShortCache("RawXFixesSetRegionRequest.rects.width",8),16);
            buffer.encodeCARD16(message.rects[i].height,clientCache.requestCache.getShortCache("RawXFixesSetRegionRequest.rects.height",8),16);
        }
    }

    public XFixesSetRegionRequestEnvelope(RawXFixesSetRegionRequest req) {
        super(req);
    }

    /**
     * Same value as the static getSize, the header included.
     */
    public int getSize() {
        return XFixesSetRegionRequestEnvelope.getSize(this.request);
    }

    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // The 4-byte request header is not part of the body, so 3 rectangles reserve 32 - 4 = 28
        // bytes.
        int bodyLength = XFixesSetRegionRequestEnvelope.getSize(this.request) - 4;
        XByteBuffer buffer = output.need(bodyLength);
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
