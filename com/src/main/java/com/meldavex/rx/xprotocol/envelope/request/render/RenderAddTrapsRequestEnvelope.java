/*
 * Reads and writes the Render AddTraps request in two forms: the raw wire layout through
 * readBody/writeBody over an XByteBuffer, and a bit-packed coded form through decode/encode over
 * XDecodeBuffer/XEncodeBuffer. The static factory hands these entry points to generic request
 * handling, with major opcode RENDER and minor AddTraps, and can also rebuild a request whose
 * picture id has been remapped by an ITranslator. Every path produces or consumes a
 * RawRenderAddTrapsRequest: a picture, two 16-bit offsets and an array of traps of six 32-bit
 * values each. Lengths are counted in 4-byte words, 3 fixed words plus 6 per trap, and getSize and
 * trapCount convert between that length and the trap count so readers and writers agree.
 */
package com.meldavex.rx.xprotocol.envelope.request.render;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawSPANFIXED;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawTRAP;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderAddTrapsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

/**
 * Envelope around one RawRenderAddTrapsRequest; the static methods do the work and the instance
 * overrides pass the wrapped request to them.
 */
public final class RenderAddTrapsRequestEnvelope extends XRequestEnvelope<RawRenderAddTrapsRequest>
{
    /**
     * Shared stateless factory; each method either returns a constant or delegates to a static
     * method of the envelope.
     */
    public static final IRequestFactory<RawRenderAddTrapsRequest> factory = new IRequestFactory<RawRenderAddTrapsRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.RENDER;
        }

        @Override
        public Enum getMinorOpCode() {
            return RenderOpCode.AddTraps;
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
        public RenderAddTrapsRequestEnvelope create(RawRenderAddTrapsRequest request) {
            return new RenderAddTrapsRequestEnvelope(request);
        }

        // The detail byte is not used, because every AddTraps field is read from the body after
        // the header.
        @Override
        public RenderAddTrapsRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return RenderAddTrapsRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public RenderAddTrapsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return RenderAddTrapsRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Builds a new request rather than changing the given one: the picture id is mapped
        // through the translator, and the client index and sequence number come from the
        // translator too.
        @Override
        public RawRenderAddTrapsRequest translate(RawRenderAddTrapsRequest request, ITranslator translator) {
            int renderPictureID = translator.translateXID(request.picture.value);
            RawPICTURE picture = new RawPICTURE(renderPictureID);
            
            // The offsets and the traps array reference are passed straight from the source
            // request, so both requests hold the same array.
            RawRenderAddTrapsRequest newRequest = new RawRenderAddTrapsRequest(
                translator.getClientIndex(),
                translator.getSequenceNumber(),
                picture,
                request.xOffset,
                request.yOffset,
                request.traps
            );
            return newRequest;
        }
    };

    /**
     * Total request size in bytes, including the 4-byte header that the readBody and writeBody
     * paths do not touch.
     */
    public static int getSize(RawRenderAddTrapsRequest request)
    {
        // 4 header bytes, 4 for the picture and 4 for the two 16-bit offsets.
        int length = 12;
        // Each trap is six 4-byte values, 24 bytes; for example, 2 traps give 12 + 48 = 60 bytes,
        // which is 15 words.
        length += 6 * request.traps.length * 4;

        return length;
    }

    /**
     * Convenience builder that wraps the given fields in a request; the traps array is stored as
     * given.
     */
    public static RenderAddTrapsRequestEnvelope create(int clientIndex, long sequenceNumber, RawPICTURE picture, short xOffset, short yOffset, RawTRAP[] traps)
    {
        RawRenderAddTrapsRequest request = new RawRenderAddTrapsRequest(
            clientIndex,
            sequenceNumber,
            picture,
            xOffset,
            yOffset,
            traps
        );
        return new RenderAddTrapsRequestEnvelope(request);
    }

    /**
     * Reads the body after the header, in the same order writeBody writes it: picture, xOffset,
     * yOffset, then six INT32 per trap; length is the request length in 4-byte words including the
     * header.
     */
    public static RenderAddTrapsRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException
    {
        RawPICTURE picture = new RawPICTURE(buffer.getCARD32asInt());
        short xOffset = buffer.getINT16();
        short yOffset = buffer.getINT16();
        // Trap count comes from the length, not from the bytes that are left; a length of 15 gives
        // (15 - 3) / 6 = 2 traps.
        RawTRAP[] traps = new RawTRAP[trapCount(length)];
        
        // With fewer than 4 traps each value is read on its own; with 4 or more the whole trap
        // block is read in one get and decoded by hand.
        if(traps.length < 4)
        {
            for(int i=0;i<traps.length;i++)
            {
                RawFIXED topLeft = new RawFIXED(buffer.getINT32());
                RawFIXED topRight = new RawFIXED(buffer.getINT32());
                RawFIXED topY = new RawFIXED(buffer.getINT32());
                RawSPANFIXED top = new RawSPANFIXED(topLeft, topRight, topY);
                
                RawFIXED bottomLeft = new RawFIXED(buffer.getINT32());
                RawFIXED bottomRight = new RawFIXED(buffer.getINT32());
                RawFIXED bottomY = new RawFIXED(buffer.getINT32());
                RawSPANFIXED bottom = new RawSPANFIXED(bottomLeft, bottomRight, bottomY);
                
                traps[i] = new RawTRAP(top, bottom);
            }
        }
        else
        {
            int index = 0;
            // 24 bytes per trap, so 4 traps copy 96 bytes out of the buffer at once.
            byte[] bytes = new byte[traps.length * 6 * 4];
            buffer.get(bytes);
            
            // The hand decoding follows the buffer's own byte order, so a value written in either
            // order comes back unchanged.
            if(buffer.order() == ByteOrder.LITTLE_ENDIAN)
            {
                for(int i=0;i<traps.length;i++)
                {
                    // Little-endian: the first byte is the least significant, so bytes 01 02 00 00
                    // give 0x00000201 = 513; the & 0xFF keeps a byte such as 0x80 from
                    // sign-extending to 0xFFFFFF80 before the OR.
                    int topLeftValue = ((bytes[index++] & 0xFF) << 0) | ((bytes[index++] & 0xFF) << 8) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 24);
                	RawFIXED topLeft = new RawFIXED(topLeftValue);
                	
                	int topRightValue = ((bytes[index++] & 0xFF) << 0) | ((bytes[index++] & 0xFF) << 8) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 24);
                	RawFIXED topRight = new RawFIXED(topRightValue);
                	
                	int topYValue = ((bytes[index++] & 0xFF) << 0) | ((bytes[index++] & 0xFF) << 8) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 24);
                	RawFIXED topY = new RawFIXED(topYValue);
                    RawSPANFIXED top = new RawSPANFIXED(topLeft, topRight, topY);

                    int bottomLeftValue = ((bytes[index++] & 0xFF) << 0) | ((bytes[index++] & 0xFF) << 8) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 24);
                	RawFIXED bottomLeft = new RawFIXED(bottomLeftValue);
                	
                	int bottomRightValue = ((bytes[index++] & 0xFF) << 0) | ((bytes[index++] & 0xFF) << 8) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 24);
                	RawFIXED bottomRight = new RawFIXED(bottomRightValue);
                	
                	int bottomYValue = ((bytes[index++] & 0xFF) << 0) | ((bytes[index++] & 0xFF) << 8) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 24);
                	RawFIXED bottomY = new RawFIXED(bottomYValue);
                    RawSPANFIXED bottom = new RawSPANFIXED(bottomLeft, bottomRight, bottomY);

                    traps[i] = new RawTRAP(top, bottom);
                }
            }
            else
            {
                // Big-endian branch: the same six values per trap in the same order, with the
                // first byte most significant.
                for(int i=0;i<traps.length;i++)
                {
                    // Bytes 00 00 02 01 here give 0x00000201 = 513, the same value the
                    // little-endian branch reads from 01 02 00 00.
                    int topLeftValue = ((bytes[index++] & 0xFF) << 24) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 8) | ((bytes[index++] & 0xFF) << 0);
                	RawFIXED topLeft = new RawFIXED(topLeftValue);
                	
                	int topRightValue = ((bytes[index++] & 0xFF) << 24) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 8) | ((bytes[index++] & 0xFF) << 0);
                	RawFIXED topRight = new RawFIXED(topRightValue);
                	
                	int topYValue = ((bytes[index++] & 0xFF) << 24) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 8) | ((bytes[index++] & 0xFF) << 0);
                	RawFIXED topY = new RawFIXED(topYValue);
                    RawSPANFIXED top = new RawSPANFIXED(topLeft, topRight, topY);

                    int bottomLeftValue = ((bytes[index++] & 0xFF) << 24) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 8) | ((bytes[index++] & 0xFF) << 0);
                	RawFIXED bottomLeft = new RawFIXED(bottomLeftValue);
                	
                	int bottomRightValue = ((bytes[index++] & 0xFF) << 24) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 8) | ((bytes[index++] & 0xFF) << 0);
                	RawFIXED bottomRight = new RawFIXED(bottomRightValue);
                	
                	int bottomYValue = ((bytes[index++] & 0xFF) << 24) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 8) | ((bytes[index++] & 0xFF) << 0);
                	RawFIXED bottomY = new RawFIXED(bottomYValue);
                    RawSPANFIXED bottom = new RawSPANFIXED(bottomLeft, bottomRight, bottomY);
                    
                    traps[i] = new RawTRAP(top, bottom);
                }
            }
        }

        // The decoded traps go into a new request together with the caller's client index and
        // sequence number.
        RawRenderAddTrapsRequest request = new RawRenderAddTrapsRequest(
            clientIndex,
            sequenceNumber,
            picture,
            xOffset,
            yOffset,
            traps
        );
        return new RenderAddTrapsRequestEnvelope(request);
    }

    /**
     * Writes the body in the same field order readBody reads; the header is not written here.
     */
    public static void writeBody(RawRenderAddTrapsRequest request, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(request.picture.value);
        buffer.putINT16(request.xOffset);
        buffer.putINT16(request.yOffset);

        // Uses the same threshold of 4 traps as readBody: below it each value is written with
        // putINT32, otherwise all trap bytes are built in one array and written with a single put.
        if(request.traps.length < 4)
        {
            for(int i=0;i<request.traps.length;i++)
            {
                buffer.putINT32(request.traps[i].top.left.value);
                buffer.putINT32(request.traps[i].top.right.value);
                buffer.putINT32(request.traps[i].top.y.value);
                buffer.putINT32(request.traps[i].bottom.left.value);
                buffer.putINT32(request.traps[i].bottom.right.value);
                buffer.putINT32(request.traps[i].bottom.y.value);
            }
        }
        else
        {
            int index = 0;
            // Sized to exactly 24 bytes per trap, so index ends at bytes.length after the loop.
            byte[] bytes = new byte[request.traps.length * 6 * 4];

            // Byte order is taken from the buffer so this output can be read back by the matching
            // branch in readBody.
            if(buffer.order() == ByteOrder.LITTLE_ENDIAN)
            {
                for(int i=0;i<request.traps.length;i++)
                {
                	// Low byte first; the (byte) cast keeps only the lowest 8 bits of each shifted
                	// value, so 513 is stored as 01 02 00 00.
                	bytes[index++] = (byte)(request.traps[i].top.left.value >> 0);
                    bytes[index++] = (byte)(request.traps[i].top.left.value >> 8);
                    bytes[index++] = (byte)(request.traps[i].top.left.value >> 16);
                    bytes[index++] = (byte)(request.traps[i].top.left.value >> 24);
                	
                    bytes[index++] = (byte)(request.traps[i].top.right.value >> 0);
                    bytes[index++] = (byte)(request.traps[i].top.right.value >> 8);
                    bytes[index++] = (byte)(request.traps[i].top.right.value >> 16);
                    bytes[index++] = (byte)(request.traps[i].top.right.value >> 24);
                    
                    bytes[index++] = (byte)(request.traps[i].top.y.value >> 0);
                    bytes[index++] = (byte)(request.traps[i].top.y.value >> 8);
                    bytes[index++] = (byte)(request.traps[i].top.y.value >> 16);
                    bytes[index++] = (byte)(request.traps[i].top.y.value >> 24);

                    bytes[index++] = (byte)(request.traps[i].bottom.left.value >> 0);
                    bytes[index++] = (byte)(request.traps[i].bottom.left.value >> 8);
                    bytes[index++] = (byte)(request.traps[i].bottom.left.value >> 16);
                    bytes[index++] = (byte)(request.traps[i].bottom.left.value >> 24);
                    
                    bytes[index++] = (byte)(request.traps[i].bottom.right.value >> 0);
                    bytes[index++] = (byte)(request.traps[i].bottom.right.value >> 8);
                    bytes[index++] = (byte)(request.traps[i].bottom.right.value >> 16);
                    bytes[index++] = (byte)(request.traps[i].bottom.right.value >> 24);
                    
                    bytes[index++] = (byte)(request.traps[i].bottom.y.value >> 0);
                    bytes[index++] = (byte)(request.traps[i].bottom.y.value >> 8);
                    bytes[index++] = (byte)(request.traps[i].bottom.y.value >> 16);
                    bytes[index++] = (byte)(request.traps[i].bottom.y.value >> 24);
                }
            }
            else{
                for(int i=0;i<request.traps.length;i++)
                {
                	// High byte first, so 513 is stored as 00 00 02 01.
                	bytes[index++] = (byte)(request.traps[i].top.left.value >> 24);
                    bytes[index++] = (byte)(request.traps[i].top.left.value >> 16);
                    bytes[index++] = (byte)(request.traps[i].top.left.value >> 8);
                    bytes[index++] = (byte)(request.traps[i].top.left.value >> 0);
                	
                    bytes[index++] = (byte)(request.traps[i].top.right.value >> 24);
                    bytes[index++] = (byte)(request.traps[i].top.right.value >> 16);
                    bytes[index++] = (byte)(request.traps[i].top.right.value >> 8);
                    bytes[index++] = (byte)(request.traps[i].top.right.value >> 0);
                    
                    bytes[index++] = (byte)(request.traps[i].top.y.value >> 24);
                    bytes[index++] = (byte)(request.traps[i].top.y.value >> 16);
                    bytes[index++] = (byte)(request.traps[i].top.y.value >> 8);
                    bytes[index++] = (byte)(request.traps[i].top.y.value >> 0);

                    bytes[index++] = (byte)(request.traps[i].bottom.left.value >> 24);
                    bytes[index++] = (byte)(request.traps[i].bottom.left.value >> 16);
                    bytes[index++] = (byte)(request.traps[i].bottom.left.value >> 8);
                    bytes[index++] = (byte)(request.traps[i].bottom.left.value >> 0);
                    
                    bytes[index++] = (byte)(request.traps[i].bottom.right.value >> 24);
                    bytes[index++] = (byte)(request.traps[i].bottom.right.value >> 16);
                    bytes[index++] = (byte)(request.traps[i].bottom.right.value >> 8);
                    bytes[index++] = (byte)(request.traps[i].bottom.right.value >> 0);
                    
                    bytes[index++] = (byte)(request.traps[i].bottom.y.value >> 24);
                    bytes[index++] = (byte)(request.traps[i].bottom.y.value >> 16);
                    bytes[index++] = (byte)(request.traps[i].bottom.y.value >> 8);
                    bytes[index++] = (byte)(request.traps[i].bottom.y.value >> 0);
                }
            }
            // Only the byte-array branch needs this put; the per-value branch has already written
            // into the buffer.
            buffer.put(bytes);
        }
    }

    /**
     * Reverse of encode: reads the values in the order encode writes them, and any change to that
     * order must be made in both methods.
     */
    public static RenderAddTrapsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        // Word count written by encode, 3 + 6 per trap, used below to size the traps array.
        int length = buffer.decodeLength();
        int pictureID;
        // One flag bit chooses the picture id width: 1 means a full 32-bit id follows, 0 means
        // only 29 bits were stored.
        if( buffer.readLowOrderNBits(1) == 1)
            pictureID = buffer.decodeCARD32asInt(32);
        else
            pictureID = buffer.decodeCARD32asInt(29);
        RawPICTURE picture = new RawPICTURE(pictureID);
        
        short xOffset = buffer.decodeINT16();
        short yOffset = buffer.decodeINT16();

        // Same count formula as readBody, so 15 words give 2 traps.
        RawTRAP[] traps = new RawTRAP[trapCount(length)];
        for(int i=0;i<traps.length;i++)
        {
            int l,r,y,bl,br,by;
            
            // Per trap: left, right and y of the top span, then the same for the bottom span.
            l = buffer.decodeINT32();
            RawFIXED topLeft = new RawFIXED(l);
            r = buffer.decodeINT32();
            RawFIXED topRight = new RawFIXED(r);
            y = buffer.decodeINT32();
            RawFIXED topY = new RawFIXED(y);
            RawSPANFIXED top = new RawSPANFIXED(topLeft, topRight, topY);

            bl = buffer.decodeINT32();
            RawFIXED bottomLeft = new RawFIXED(bl);
            br = buffer.decodeINT32();
            RawFIXED bottomRight = new RawFIXED(br);
            by = buffer.decodeINT32();
            RawFIXED bottomY = new RawFIXED(by);
            RawSPANFIXED bottom = new RawSPANFIXED(bottomLeft, bottomRight, bottomY);
            
            traps[i] = new RawTRAP(top, bottom);
        }
        
        RawRenderAddTrapsRequest request = new RawRenderAddTrapsRequest(
            clientCache.index,
            sequenceNumber,
            picture,
            xOffset,
            yOffset,
            traps
        );

        return new RenderAddTrapsRequestEnvelope(request);
    }

    /**
     * Writes the coded form: length, a 1-bit flag and the picture id, both offsets, then six INT32
     * per trap.
     */
    public static void encode(RawRenderAddTrapsRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        // Converts bytes to 4-byte words; 2 traps give 60 >> 2 = 15.
        int length = getSize(request) >> 2;

        // Write the length
        buffer.encodeLength(length);

        // If any of the top 3 bits is set the id needs all 32 bits; otherwise 29 bits are enough.
        // For example, 0x00400001 takes the 29-bit path and 0x20000000 the 32-bit one.
        if( (request.picture.value & 0xE0000000) != 0)
        {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.picture.value,32);
        }
        else
        {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.picture.value,29);
        }
        buffer.encodeINT16(request.xOffset);
        buffer.encodeINT16(request.yOffset);

        // Values are written in the same order decode reads them.
        for(int i=0;i<request.traps.length;i++)
        {   
            buffer.encodeINT32(request.traps[i].top.left.value);
            buffer.encodeINT32(request.traps[i].top.right.value);
            buffer.encodeINT32(request.traps[i].top.y.value);
            buffer.encodeINT32(request.traps[i].bottom.left.value);
            buffer.encodeINT32(request.traps[i].bottom.right.value);
            buffer.encodeINT32(request.traps[i].bottom.y.value);
        }
    }

    public RenderAddTrapsRequestEnvelope(RawRenderAddTrapsRequest request) {
        super(request);
    }

    /**
     * Converts a length in words back to a trap count; integer division drops any remainder, so
     * lengths 9 through 14 all give 1 trap.
     */
    private static int trapCount(int length)
    {
        // Lengths below the 3 fixed words give 0 traps rather than a negative array size.
        if(length < 3)
            return 0;
        return (length - 3) / 6;
    }

    /**
     * Size of the wrapped request in bytes, header included.
     */
    @Override
    public int getSize() {
        return getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // Space for the body only: getSize counts the 4 header bytes, which writeBody does not
        // write, so 2 traps need 56 bytes.
        int length = getSize(request) - 4;

        // The XByteBuffer returned by output.need for that length is the one the static writeBody
        // fills.
        XByteBuffer buffer = output.need(length);
        writeBody(request, buffer);
    }

    /**
     * Delegates to the static encode with the wrapped request, passing the caches through.
     */
    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        encode(request, clientCache, requestCache, buffer);
    }
}
