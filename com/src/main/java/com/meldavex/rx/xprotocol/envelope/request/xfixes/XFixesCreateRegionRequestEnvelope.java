/*
 * Converts XFixes CreateRegion requests between raw request bytes in an XByteBuffer, a compressed
 * bit stream in XDecodeBuffer and XEncodeBuffer, and the in-memory RawXFixesCreateRegionRequest
 * this envelope wraps. The shared factory reports the opcode pair and forwards readBody, decode
 * and translate to the static methods here. Reading bytes and decoding both get the rectangle
 * count from the request length through rectangleCount, and getSize produces that length in
 * reverse. encode and decode must visit fields in the same order with the same caches, because
 * those caches carry state across one client's requests.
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
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesCreateRegionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

public final
class XFixesCreateRegionRequestEnvelope extends XRequestEnvelope<RawXFixesCreateRegionRequest>
{

    /**
     * Descriptor for this request type: it reports a sequence number, is not synchronous, and
     * routes each body operation to the static method with the same purpose.
     */
    public static final IRequestFactory<RawXFixesCreateRegionRequest> factory = new IRequestFactory<RawXFixesCreateRegionRequest>()
    {

        @Override
        public
        OpCode getMajorOpCode()
        {
            return OpCode.XFIXES;
        }

        @Override
        public
        Enum getMinorOpCode()
        {
            return XFixesOpCode.XFixesCreateRegion;
        }

        @Override
        public
        boolean hasSequenceNumber()
        {
            return true;
        }

        @Override
        public
        boolean isSynchronous()
        {
            return false;
        }

        @Override
        public
        XFixesCreateRegionRequestEnvelope create(RawXFixesCreateRegionRequest req)
        {
            return new XFixesCreateRegionRequestEnvelope(req);
        }

        @Override
        public
        XFixesCreateRegionRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer in) throws ErrorException
        {
            // The detail byte is not used by this request and is dropped; length is passed on
            // because the rectangle count is derived from it.
            return XFixesCreateRegionRequestEnvelope.readBody(clientIndex, sequenceNumber, length, in);
        }

        @Override
        public
        XFixesCreateRegionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return XFixesCreateRegionRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public
        RawXFixesCreateRegionRequest translate(RawXFixesCreateRegionRequest req, ITranslator translator)
        {
            // Only the region id goes through the translator. The rebuilt request takes the
            // translator's client index and sequence number and reuses the same rects array
            // reference, so the original and translated requests share their rectangle objects.
            int regionTranslated = translator.translateXID(req.region.xid);
            RawREGION regionVal = new RawREGION(regionTranslated);
            return new RawXFixesCreateRegionRequest(translator.getClientIndex(),translator.getSequenceNumber(), regionVal,req.rects);
        }

    };


    /**
     * Example: a length of 8 units gives (8 - 2) >>> 1 = 3 rectangles. An odd leftover unit is
     * dropped by the shift, and lengths below 2 give an empty array instead of a negative size.
     */
    private static int rectangleCount(int length)
    {
        // the request length counts 4-byte units and includes the 8-byte header and region
        return length > 2 ? (length - 2) >>> 1 : 0;
    }

    /**
     * Full request size in bytes: 4 for the header, 4 for the region id, plus 8 per rectangle.
     * With 3 rectangles it is 32, which encode turns into the length 8 that rectangleCount maps
     * back to 3.
     */
    public static int getSize(RawXFixesCreateRegionRequest request)
    {
        int totalSize = 8;
        totalSize += request.rects.length * 8;
        return totalSize;
    }

    public static
    XFixesCreateRegionRequestEnvelope create(int clientIndex, long sequenceNumber, RawREGION region, RawRECTANGLE[] rects)
    {
        RawXFixesCreateRegionRequest request = new RawXFixesCreateRegionRequest(clientIndex,sequenceNumber, region,rects);
        return new XFixesCreateRegionRequestEnvelope(request);
    }

    public static
    XFixesCreateRegionRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer in ) throws ErrorException
    {

        // The region id comes before any rectangle, which is the same order writeBody uses.
        int regIntVal = in.getCARD32asInt();
        RawREGION region = new RawREGION(regIntVal);

        // The caller must already have taken length from the request header, since the array size
        // comes only from it; the buffer is then expected to hold 8 bytes per rectangle.
        RawRECTANGLE[] rects = new RawRECTANGLE[rectangleCount(length)];

        // larger rectangle lists are read in one bulk transfer and unpacked by hand
        if(rects.length >= 6)
        {

            // count walks through rectsRaw eight bytes per rectangle, in the order x, y, width,
            // height.
            int count = 0;
            byte[] rectsRaw = new byte[rects.length * 8];
            in.get(rectsRaw);
            // The buffer's byte order decides how each 16-bit field is assembled, because the bulk
            // get skips the buffer's own order-aware readers.
            if(in.order() == ByteOrder.LITTLE_ENDIAN)
            {

                for(int i=0; i<rects.length; i++)
                {

                    // Low byte first: the bytes 0x34, 0x12 give 0x1234.
                    int x = (rectsRaw[count++] & 0x000000FF);
                    x |= ((rectsRaw[count++] & 0x000000FF) << 8);
                    int y = (rectsRaw[count++] & 0x000000FF);
                    y |= ((rectsRaw[count++] & 0x000000FF) << 8);
                    int width = (rectsRaw[count++] & 0x000000FF);
                    width |= ((rectsRaw[count++] & 0x000000FF) << 8) ;
                    int height = (rectsRaw[count++] & 0x000000FF);
                    height |= ((rectsRaw[count++] & 0x000000FF) << 8) ;
                    // Casting x and y to short restores their sign, so 0xFFFE becomes -2, while
                    // width and height stay unsigned in the range 0 to 65535.
                    RawRECTANGLE r = new RawRECTANGLE((short) x, (short) y, width, height);
                    rects[i]= r;
                }
            }
            else
            {
                for(int i=0; i<rects.length; i++)
                {

                    // High byte first: the bytes 0x12, 0x34 give 0x1234. The short casts on single
                    // masked bytes leave their values unchanged, so the sign again comes only from
                    // the cast when the rectangle is built.
                    int x  = (((short)(rectsRaw[count++] & 0x000000FF)) << 8);
                    x |= ((short)(rectsRaw[count++] & 0x000000FF));
                    int y  = (((short)(rectsRaw[count++] & 0x000000FF)) << 8);
                    y |= ((short)(rectsRaw[count++] & 0x000000FF));
                    int width  = (rectsRaw[count++] & 0x000000FF) << 8;
                    width |= (rectsRaw[count++] & 0x000000FF) ;
                    int height = (rectsRaw[count++] & 0x000000FF) << 8;
                    height |= (rectsRaw[count++] & 0x000000FF) ;

                    RawRECTANGLE r = new RawRECTANGLE((short) x, (short) y, width, height);
                    rects[i]= r;
                }

            }
        }
        else
        {

            for(int i=0; i<rects.length; i++)
            {
                // Short lists use the buffer's own readers, which apply its byte order, so this
                // branch yields the same values as the bulk path.
                short x = in.getINT16();
                short y = in.getINT16();
                int width = in.getCARD16();
                int height = in.getCARD16();
                RawRECTANGLE r = new RawRECTANGLE(x, y, width, height);
                rects[i]= r;
            }
        }



        RawXFixesCreateRegionRequest request = new RawXFixesCreateRegionRequest(clientIndex,sequenceNumber,region,rects);
        return new XFixesCreateRegionRequestEnvelope(request);
    }

    public
    static
    void writeBody(RawXFixesCreateRegionRequest r, XByteBuffer out)
    {

        // Writes exactly 4 + 8 × rectangles bytes, which matches the size - 4 that the instance
        // writeBody reserves.
        out.putCARD32asInt(r.region.xid);
        // larger rectangle lists are packed by hand and written in one bulk transfer
        if(r.rects.length >= 6)
        {
            int count = 0;
            byte[] rectsRaw = new byte[r.rects.length * 8];

            // Each field's two low bytes are laid out by hand in the buffer's byte order; the byte
            // casts drop any bits of width or height above 16.
            if(out.order() == ByteOrder.LITTLE_ENDIAN)
            {
                for(int i=0; i<r.rects.length; i++)
                {

                    // Little-endian example: x = -2 (0xFFFE) is stored as 0xFE then 0xFF, which
                    // readBody puts back together and casts back to -2.
                    rectsRaw[count++] = (byte) (r.rects[i].x);
                    rectsRaw[count++] = (byte) (r.rects[i].x >> 8);
                    rectsRaw[count++] = (byte) (r.rects[i].y);
                    rectsRaw[count++] = (byte) (r.rects[i].y >> 8);
                    rectsRaw[count++] = (byte) (r.rects[i].width);
                    rectsRaw[count++] = (byte) (r.rects[i].width >> 8) ;
                    rectsRaw[count++] = (byte) (r.rects[i].height);
                    rectsRaw[count++] = (byte) (r.rects[i].height >> 8);

                }

            }

            else
            {
                for(int i=0; i<r.rects.length; i++)
                {

                    // Big-endian stores the high byte first, the reverse of the branch above.
                    rectsRaw[count++] = (byte) (r.rects[i].x >> 8);
                    rectsRaw[count++] = (byte) (r.rects[i].x);
                    rectsRaw[count++] = (byte) (r.rects[i].y >> 8);
                    rectsRaw[count++] = (byte) (r.rects[i].y);
                    rectsRaw[count++] = (byte) (r.rects[i].width >> 8);
                    rectsRaw[count++] = (byte) (r.rects[i].width) ;
                    rectsRaw[count++] = (byte) (r.rects[i].height >> 8);
                    rectsRaw[count++] = (byte) (r.rects[i].height);
                }


            }

            // The whole packed array goes out in a single put once every rectangle has been laid
            // out.
            out.put(rectsRaw);

        }
        else
        {
            for(int i=0; i<r.rects.length; i++)
            {

                out.putINT16(r.rects[i].x);
                out.putINT16(r.rects[i].y);
                out.putCARD16(r.rects[i].width);
                out.putCARD16(r.rects[i].height);
            }
        }


    }

    public static
    XFixesCreateRegionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        // The length is read first because encode writes it first. It fixes the rectangle count,
        // so a mismatch would misalign every field after it.
        int length = buffer.decodeLength();

        int regIntVal = 0;
        // One flag bit chooses a 32-bit or 29-bit coding of the region id, as encode does. Both
        // paths use regionCache, the same per-client cache encode updates, so the two sides stay
        // in step only if every region id passes through it in the same order.
        if(buffer.readLowOrderNBits(1) == 1)
        {
            regIntVal = buffer.decodeCARD32asInt(clientCache.requestCache.regionCache, 32);
        }
        else
        {
            regIntVal = buffer.decodeCARD32asInt(clientCache.requestCache.regionCache, 29);
        }
        RawREGION region = new RawREGION(regIntVal);


        RawRECTANGLE[] rects = new RawRECTANGLE[rectangleCount(length)];


        for(int i=0; i<rects.length; i++)
        {
            // Each rectangle field has its own cache, looked up by a string key that must be
            // spelled exactly as in encode; otherwise the decoder would read with different state
            // than the encoder wrote with.
            short x = buffer.decodeINT16(clientCache.requestCache.getShortCache("RawXFixesCreateRegionRequest.rects.x", 8), 16);
            short y = buffer.decodeINT16(clientCache.requestCache.getShortCache("RawXFixesCreateRegionRequest.rects.y", 8), 16);
            int width = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawXFixesCreateRegionRequest.rects.width", 8), 16);
            int height = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawXFixesCreateRegionRequest.rects.height", 8), 16);
            RawRECTANGLE r = new RawRECTANGLE(x, y, width, height);

            rects[i]= r;
        }

        // The client index comes from the per-client state, not from the stream.
        RawXFixesCreateRegionRequest request = new RawXFixesCreateRegionRequest(clientCache.index,sequenceNumber,region,rects);
        return new XFixesCreateRegionRequestEnvelope(request);
    }


    public static
    void encode(RawXFixesCreateRegionRequest r, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer out)
    {

        // Length in 4-byte units: 32 bytes for three rectangles becomes 8, which decode needs to
        // recover the rectangle count.
        int length = getSize(r) >> 2;
        out.encodeLength(length);


        // a flag bit tells whether the xid needs all 32 bits or fits in 29
        if((r.region.xid & 0xe0000000) != 0)
        {
            // The mask tests the top three bits. An id such as 0x20000000 sets one of them and
            // takes the full 32 bits, while 0x1FFFFFFF fits in 29 and takes the shorter path.
            out.writeLowOrderNBits(1, 1);
            out.encodeCARD32asInt(r.region.xid, clientCache.requestCache.regionCache, 32);
        }
        else
        {
            out.writeLowOrderNBits(0, 1);
            out.encodeCARD32asInt(r.region.xid, clientCache.requestCache.regionCache, 29);
        }


        for(int i=0; i<r.rects.length; i++)
        {

            // Fields are written in the same order and with the same keyed caches that decode
            // reads them with.
            out.encodeINT16(r.rects[i].x, clientCache.requestCache.getShortCache("RawXFixesCreateRegionRequest.rects.x", 8), 16);
            out.encodeINT16(r.rects[i].y, clientCache.requestCache.getShortCache("RawXFixesCreateRegionRequest.rects.y", 8), 16);
            out.encodeCARD16(r.rects[i].width, clientCache.requestCache.getShortCache("RawXFixesCreateRegionRequest.rects.width", 8), 16);
            out.encodeCARD16(r.rects[i].height, clientCache.requestCache.getShortCache("RawXFixesCreateRegionRequest.rects.height", 8), 16);
        }


    }

    public
    XFixesCreateRegionRequestEnvelope(RawXFixesCreateRegionRequest req)
    {
        super(req);
    }

    @Override
    public
    int getSize()
    {
        return getSize(request);
    }

    @Override
    public
    void writeBody(OutputBuffer<XByteBuffer> result)
    {

        // size includes the 4-byte request header, which is not part of the body, so only size - 4
        // bytes are reserved.
        int size = getSize(request);
        XByteBuffer buffer = result.need(size - 4);
        writeBody(request, buffer);
    }

    @Override
    public
    void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        encode(request,clientCache,requestCache,buffer);
    }


}
