/*
 * Wraps a SHAPE Rectangles request (operation, kind, ordering, target window, x/y offset and a
 * list of rectangles) and converts it among three forms. These are the raw X wire body
 * (readBody/writeBody), a compressed stream for the forwarder (decode/encode) and a translated
 * copy for playback. The static factory ties the SHAPE Rectangles opcodes to these static methods
 * and marks the request as sequenced but not synchronous. Wire length and rectangle count are
 * linked by getSize: 16 fixed bytes plus 8 per rectangle, and the readers invert that formula from
 * a length in 4-byte units. encode and decode must write and read fields in the same order and use
 * the same window cache and named short caches, so both ends stay in step.
 */
package com.meldavex.rx.xprotocol.envelope.request.shape;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.shape.RawShapeRectanglesRequest;

import java.nio.ByteOrder;

/**
 * A client sends a ShapeRectangles request to set the bounding or clip region of a window, as selected
 * by the kind. All coordinates of the region are relative to the origin of its corresponding window.
 */
public final class ShapeRectanglesRequestEnvelope extends XRequestEnvelope<RawShapeRectanglesRequest> {
    public static final IRequestFactory<RawShapeRectanglesRequest> factory =
            new IRequestFactory<RawShapeRectanglesRequest>()
    {
        public com.meldavex.rx.xserver.protocol.OpCode getMajorOpCode() {
            return com.meldavex.rx.xserver.protocol.OpCode.SHAPE;
        }
        public java.lang.Enum getMinorOpCode() {
            return com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode.SHAPERectangles;
        }
        public boolean hasSequenceNumber() {
            return true;
        }
        public boolean isSynchronous() {
            return false;
        }
        public ShapeRectanglesRequestEnvelope create(RawShapeRectanglesRequest request) {
            return new ShapeRectanglesRequestEnvelope(request);
        }
        public ShapeRectanglesRequestEnvelope readBody(int client, long sequence, byte detail, int size, XByteBuffer buffer)
            throws com.meldavex.rx.xserver.dix.xerror.ErrorException
        {
            // Unlike the fixed-size requests, the size argument is passed on because it determines
            // how many rectangles follow.
            return ShapeRectanglesRequestEnvelope.readBody(client, sequence, size, buffer);
        }
        public ShapeRectanglesRequestEnvelope decode(long sequence, com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry requestCache, com.meldavex.rx.session.forwarder.ForwarderClientState cache, com.meldavex.rx.compressor.jdxpc.XDecodeBuffer buffer) {
            return ShapeRectanglesRequestEnvelope.decode(sequence, requestCache, cache, buffer);
        }
        // Only the window XID is remapped; op, kind, order, the offsets and the rectangle array
        // itself are passed through, so the new request shares the same rects array as the
        // original.
        public RawShapeRectanglesRequest translate (RawShapeRectanglesRequest request, ITranslator translator) {
            RawWINDOW window = new RawWINDOW(translator.translateXID(request.windowId.xid));
            
            RawShapeRectanglesRequest obj = new RawShapeRectanglesRequest(
                    translator.getClientIndex(),
                    translator.getSequenceNumber(),
                    request.op,
                    request.kind,
                    request.order,
                    window,
                    request.xoffset,
                    request.yoffset,
                    request.rects);
            
            return obj;
        }
    	};
    
    /**
     * Byte size is 12 bytes of fixed body plus the 4-byte header, then 8 bytes per rectangle; for
     * example 3 rectangles give 16+24=40 bytes, which encode sends as length 10.
     */
    public static int getSize(RawShapeRectanglesRequest request) {
        return 12+4+(8*request.rects.length);
}

    
    public static ShapeRectanglesRequestEnvelope create(int client_index, long sequence_num, int op, int kind, int order, com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW windowId, int xoffset, int yoffset, com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE[] rects) {
    	RawShapeRectanglesRequest request =
                new RawShapeRectanglesRequest(client_index, sequence_num, op, kind, order, windowId, xoffset, yoffset, rects);
        return new ShapeRectanglesRequestEnvelope(request);
        }

    /**
     * size is the request length in 4-byte units with the header included; the reads start at the
     * op byte, just after the header.
     */
    public static ShapeRectanglesRequestEnvelope readBody(int client_index, long sequence_num, int size, XByteBuffer buffer)
            throws com.meldavex.rx.xserver.dix.xerror.ErrorException
    {
        int op = buffer.getCARD8asInt();
        int kind = buffer.getCARD8asInt();
        int order = buffer.getCARD8asInt();
        buffer.skipPAD8(1);
        com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW windowId = new com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW(buffer.getCARD32asInt()); // RawWINDOW
        int xoffset = buffer.getINT16asInt();
        int yoffset = buffer.getINT16asInt();
        
        // Inverts getSize by subtracting the 4 units of header and fixed fields and halving, since
        // each rectangle takes 2 units; a length of 10 yields (10-4)>>1=3 rectangles, and a length
        // below 4 clamps to an empty array.
        com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE[] rects = new com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE[Math.max((size - 4)>>1,0)];
        // Six or more rectangles are read with a single bulk get into a byte array and unpacked by
        // hand in the buffer's byte order; smaller lists are read field by field, and both paths
        // give the same values.
        if ( rects.length >= 6 ) {
            int p = 0;
            byte[] tmp = new byte[8*rects.length];
            buffer.get(tmp);
            // Little-endian puts the low byte first, so bytes 0x34 0x12 become 0x1234. x and y are
            // cast to short to keep their sign (0xFF 0xFF gives -1), while width and height stay
            // unsigned ints from 0 to 65535 (0xFF 0xFF gives 65535).
            if ( buffer.order() == ByteOrder.LITTLE_ENDIAN ) {
                for ( int i=0 ; i<rects.length; i++ ) {
                    short x = (short) ((tmp[p++] & 0xFF) | ((tmp[p++] & 0xFF) << 8));
                    short y = (short) ((tmp[p++] & 0xFF) | ((tmp[p++] & 0xFF) << 8));
                    int width = (tmp[p++] & 0xFF) | ((tmp[p++] & 0xFF) << 8);
                    int height = (tmp[p++] & 0xFF) | ((tmp[p++] & 0xFF) << 8);
                    rects[i] = new com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE(x, y, width, height); 
                }
            }
            else {
                // Big-endian mirror of the loop above: the first byte of each pair is the high
                // byte.
                for ( int i=0 ; i<rects.length; i++ ) {
                    short x = (short) (((tmp[p++] & 0xFF) << 8) | (tmp[p++] & 0xFF));
                    short y = (short) (((tmp[p++] & 0xFF) << 8) | (tmp[p++] & 0xFF));
                    int width = ((tmp[p++] & 0xFF) << 8) | (tmp[p++] & 0xFF);
                    int height = ((tmp[p++] & 0xFF) << 8) | (tmp[p++] & 0xFF);
                    rects[i] = new com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE(x, y, width, height); 
                }
            }
        }
        else {
            for ( int i=0; i<rects.length; i++ ) {
                short x = buffer.getINT16();
                short y = buffer.getINT16();
                int width = buffer.getCARD16();
                int height = buffer.getCARD16();
                
                rects[i] = new com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE(x, y, width, height); // ListOfRECTANGLE
            }
        }
        RawShapeRectanglesRequest request =
                new RawShapeRectanglesRequest(client_index, sequence_num, op, kind, order, windowId, xoffset, yoffset, rects);
        return new ShapeRectanglesRequestEnvelope(request);
    }


    public static void writeBody(RawShapeRectanglesRequest request, XByteBuffer buffer) {
        buffer.putCARD8asInt(request.op);
        buffer.putCARD8asInt(request.kind); // BYTE
        buffer.putCARD8asInt(request.order); // BYTE
        buffer.putPAD8(1);
        buffer.putCARD32asInt(request.windowId.xid); // RawWINDOW
        buffer.putINT16asInt(request.xoffset); // INT16
        buffer.putINT16asInt(request.yoffset); // INT16
        
        if ( request.rects.length >= 6 ) { // six or more rectangles are written in one block
            int p = 0;
            byte[] tmp = new byte[8*request.rects.length];
            // Each field is split into its low and high bytes in the buffer's order, matching the
            // unpacking in readBody; the byte casts keep only the low 8 bits, so each value is cut
            // to 16 bits.
            if ( buffer.order() == ByteOrder.LITTLE_ENDIAN ) {
                for ( int i=0 ; i<request.rects.length; i++ ) {
                    tmp[p++] = (byte) request.rects[i].x;
                    tmp[p++] = (byte) (request.rects[i].x>>8);
                    tmp[p++] = (byte) request.rects[i].y;
                    tmp[p++] = (byte) (request.rects[i].y>>8);
                    tmp[p++] = (byte) request.rects[i].width;
                    tmp[p++] = (byte) (request.rects[i].width>>8);
                    tmp[p++] = (byte) request.rects[i].height;
                    tmp[p++] = (byte) (request.rects[i].height>>8);
                }
            }
            else {
                for ( int i=0 ; i<request.rects.length; i++ ) {
                    tmp[p++] = (byte) (request.rects[i].x>>8);
                    tmp[p++] = (byte) request.rects[i].x;
                    tmp[p++] = (byte) (request.rects[i].y>>8);
                    tmp[p++] = (byte) request.rects[i].y;
                    tmp[p++] = (byte) (request.rects[i].width>>8);
                    tmp[p++] = (byte) request.rects[i].width;
                    tmp[p++] = (byte) (request.rects[i].height>>8);
                    tmp[p++] = (byte) request.rects[i].height;
                }
            }
            buffer.put(tmp);
        }
        else {
            // Small lists go through the buffer's own typed puts, which the bulk path above
            // reproduces byte for byte.
            for (int i=0; i < request.rects.length; i++)
            {
                buffer.putINT16(request.rects[i].x); // INT16
                buffer.putINT16(request.rects[i].y); // INT16
                buffer.putCARD16(request.rects[i].width); // CARD16
                buffer.putCARD16(request.rects[i].height); // CARD16
            }
        }
    }

    public static ShapeRectanglesRequestEnvelope decode(long sequence_num, com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry requestCache,
            com.meldavex.rx.session.forwarder.ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        // The length is the 4-byte-unit value that encode derived from getSize, so the rectangle
        // count below uses the same formula as readBody.
        int length = buffer.decodeLength();
        int op = buffer.decodeCARD8asInt();
        int kind = buffer.decodeCARD8asInt();
        int order = buffer.decodeCARD8asInt();
        
        int xid;
        // A one-bit flag chooses the XID width: 1 means the full 32 bits were encoded, 0 means the
        // XID fit in 29 bits; both widths go through the shared window cache.
        if ( buffer.readLowOrderNBits(1) == 1 ) {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        }
        else {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        }
        com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW windowId = new com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW(xid); // RawWINDOW
        
        int xoffset = buffer.decodeINT16asInt();
        int yoffset = buffer.decodeINT16asInt();
        
        com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE[] rects = new com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE[Math.max((length - 4)>>1,0)];
        for ( int i=0; i<rects.length; i++ ) {
            // Each rectangle field has its own short cache, looked up by a name string; the names
            // must match the ones encode uses so both sides go through the corresponding cache.
            short x = buffer.decodeINT16(clientCache.requestCache.getShortCache("RawShapeRectanglesRequest.rects.x", 8), 16);
            short y = buffer.decodeINT16(clientCache.requestCache.getShortCache("RawShapeRectanglesRequest.rects.y", 8), 16);
            int width = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawShapeRectanglesRequest.rects.width", 8), 16);
            int height = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawShapeRectanglesRequest.rects.height", 8), 16);
            
            rects[i] = new com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE(x, y, width, height); // ListOfRECTANGLE
        }
        // The client index comes from the forwarder client state rather than from the stream; the
        // requestCache argument is not read.
        RawShapeRectanglesRequest request =
                new RawShapeRectanglesRequest(clientCache.index, sequence_num, op, kind, order, windowId, xoffset, yoffset, rects);
        return new ShapeRectanglesRequestEnvelope(request);
    }
    
    public static void encode(RawShapeRectanglesRequest request, com.meldavex.rx.session.forwarder.ForwarderClientState clientCache, com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // Shifting the byte size right by 2 gives the length in 4-byte units that decode turns
        // back into a rectangle count; getSize is always a multiple of 4 because each of its parts
        // is.
        int length = getSize(request)>>2;
        
        buffer.encodeLength(length);
        buffer.encodeCARD8asInt(request.op);
        
        buffer.encodeCARD8asInt(request.kind); //  BYTE
        
        buffer.encodeCARD8asInt(request.order); //  BYTE
        
        // If any of the top three bits is set, the XID needs all 32 bits and is signalled by a 1
        // flag; otherwise, as with 0x00400001, a 0 flag and 29 bits suffice.
        if ( (request.windowId.xid & 0xE0000000) != 0 ) { // RawWINDOW
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.windowId.xid, clientCache.requestCache.windowCache, 32);
        }
        else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.windowId.xid, clientCache.requestCache.windowCache, 29);
        }
        
        buffer.encodeINT16asInt(request.xoffset); //  INT16
        
        buffer.encodeINT16asInt(request.yoffset); //  INT16
        // Rectangles are encoded in array order with one named cache per field, and decode reads
        // them back in the same order and count.
        for (int i = 0; i < request.rects.length; i++) {
            buffer.encodeINT16(request.rects[i].x, clientCache.requestCache.getShortCache("RawShapeRectanglesRequest.rects.x", 8), 16); // INT16
            buffer.encodeINT16(request.rects[i].y, clientCache.requestCache.getShortCache("RawShapeRectanglesRequest.rects.y", 8), 16); // INT16
            buffer.encodeCARD16(request.rects[i].width, clientCache.requestCache.getShortCache("RawShapeRectanglesRequest.rects.width", 8), 16); // CARD16
            buffer.encodeCARD16(request.rects[i].height, clientCache.requestCache.getShortCache("RawShapeRectanglesRequest.rects.height", 8), 16); // CARD16
                
        }
    }

    public ShapeRectanglesRequestEnvelope(RawShapeRectanglesRequest request) {
        super(request);
    }

    public int getSize() {
        return getSize(request);
    }
    
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Asks for the body only, leaving out the 4-byte header that getSize counts.
        XByteBuffer b = buffer.need(getSize(request)-4);
        writeBody(request, b);
    }
    
    public void encode(com.meldavex.rx.session.forwarder.ForwarderClientState clientCache, com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
