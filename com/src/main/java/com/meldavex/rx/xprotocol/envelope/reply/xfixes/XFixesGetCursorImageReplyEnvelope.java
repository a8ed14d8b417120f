/*
 * Converts the XFixes GetCursorImage reply between three forms: the raw X wire bytes, a compact
 * form written through XEncodeBuffer and read through XDecodeBuffer, and the
 * RawXFixesGetCursorImageReply object that the envelope wraps. The static factory is the entry
 * point. It reports the XFIXES major opcode and the GetCursorImage minor opcode, and it forwards
 * create, readBody and decode to the static methods of the same names. readBody and writeBody
 * mirror each other field for field, and so do decode and encode, so a field added or moved must
 * change in both halves of a pair. getSize decides how many bytes writeBody reserves before it
 * writes.
 */
package com.meldavex.rx.xprotocol.envelope.reply.xfixes;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.xfixes.RawXFixesGetCursorImageReply;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * This envelope corresponds to the reply that the server sends back to the client when the client issues an XFixesGetCursorImage request over the X protocol.
 */
public final class XFixesGetCursorImageReplyEnvelope extends XReplyEnvelope<RawXFixesGetCursorImageReply> 
{
    /**
     * The IReplyFactory instance to which this class corresponds by implementing the make factory method.
     */
    public static final IReplyFactory<RawXFixesGetCursorImageReply> factory = new IReplyFactory<RawXFixesGetCursorImageReply>() 
    {
        // Together with getMinorOpCode, this identifies the request whose replies this factory
        // builds.
        public OpCode getMajorOpCode() 
        {
            return OpCode.XFIXES;        
        }

        public Enum getMinorOpCode() 
        {
            return XFixesOpCode.XFixesGetCursorImage;        
        }
    
        // Wraps a reply object that was built elsewhere, without reading any stream.
        public XFixesGetCursorImageReplyEnvelope create(int serversIndex, RawXFixesGetCursorImageReply response) 
        {
            return new XFixesGetCursorImageReplyEnvelope(response, serversIndex);        
        }
        
        // The detail byte is not used by this reply's body reader. payloadLength is passed on so
        // that readBody can bound the image size against it.
        public XFixesGetCursorImageReplyEnvelope readBody(int serversIndex, int clientsIndex, byte detail, long sequenceNumber, int payloadLength, XByteBuffer source) 
        {
            return XFixesGetCursorImageReplyEnvelope.readBody(serversIndex, clientsIndex, sequenceNumber, payloadLength, source);
        }

        // Unlike readBody, this path takes the client index and the sequence number from
        // requestingClient and the queued request entry, not from the stream.
        public XFixesGetCursorImageReplyEnvelope decode(int serversIndex, SequenceNumberQueueEntry request, ForwarderClientState requestingClient, XDecodeBuffer source) 
        {
            return XFixesGetCursorImageReplyEnvelope.decode(serversIndex, request, requestingClient, source);        
        }
    };
    
    /**
     * A static method useful for determining how long the resulting envelope would need to be if serialized back to the bytestream.
     * 
     * @param response The X-like object behind this envelope.      
     * @return The length in bytes of the tree rooted at this envelope, including the header amount.
     */
    public static int getSize(RawXFixesGetCursorImageReply response)
    {
        // the basic length 
        int length = 32;
        // The fixed 32 bytes are the 8-byte reply header plus the 24-byte body that comes before
        // the pixels, and each pixel then adds one CARD32. For a 16x16 cursor the array holds 256
        // ints, which gives 32 + 1024 = 1056 bytes. The count comes from the array's own length,
        // not from width and height.
        length += (4) * response.cursorImage.length;
        return length; // total
    }

    /**
     * This utility method allows to create a XProtocol X envelope starting from the data extracted from a X server reply.
     * 
     * @param serversIndex a server index Implicit in the dataChannel.
     * @param clientsIndex The index of the client in the server that shall receive this reply.
     * @param sequenceNumber The sequence number of the original request being replied.
     * @param x The x member of the data extracted from the server reply.
     * @param y The y member of the data extracted from the server reply.
     * @param width The width member of the data extracted from the server reply.
     * @param height The height member of the data extracted from the server reply.
     * @param xhot The xhot member of the data extracted from the server reply.
     * @param yhot The yhot member of the data extracted from the server reply.
     * @param cursorSerial The cursorSerial member of the data extracted from the server reply.
     * @param cursorImage The cursorImage member of the data extracted from the server reply.
     * @return A X-like abstraction of the XFixesGetCursorImage reply built from the data extracted from a X server reply.
     */
    public static XFixesGetCursorImageReplyEnvelope create(int serversIndex, int clientsIndex, long sequenceNumber, int x, int y, int width, int height, int xhot, int yhot, int cursorSerial, int[] cursorImage)
    { 
        // No stream is involved here. Because getSize and writeBody use cursorImage's length, the
        // caller's array decides how many pixels are written, whatever width and height say.
        RawXFixesGetCursorImageReply response = new RawXFixesGetCursorImageReply(clientsIndex, sequenceNumber, x, y, width, height, xhot, yhot, cursorSerial, cursorImage);
        XFixesGetCursorImageReplyEnvelope envelope = new XFixesGetCursorImageReplyEnvelope(response, serversIndex);
        return envelope;
    }
        
    /**
     * Read the body of the XFixesGetCursorImage reply from a X server, using the X protocol.
     * 
     * @param serversIndex Server index of the server that have sent this reply.
     * @param clientsIndex The index of the client in the server that shall receive this reply.
     * @param sequenceNumber The sequence number of this reply, used to identify which request this reply corresponds to.
     * @param payloadLength The length in bytes of the data payload that follows in this reply packet.
     * @param inBitStream A data input stream that grants access to the actual packet bytes exchanged over the socket (like a wrapper around the socket's bitstream).
     * @return A X-like abstraction of the XFixesGetCursorImage reply deserialized from the bitstream.
     */
    public static XFixesGetCursorImageReplyEnvelope readBody(int serversIndex, int clientsIndex, long sequenceNumber, int payloadLength, XByteBuffer inBitStream)
    {
        // The body starts here, right after the reply header. Fields must be read in wire order:
        // the signed position first, then the unsigned size and hotspot, then the serial.
        int x = inBitStream.getINT16asInt();
        int y = inBitStream.getINT16asInt();
        int width = inBitStream.getCARD16();
        int height = inBitStream.getCARD16();
        int xhot = inBitStream.getCARD16();
        int yhot = inBitStream.getCARD16();
        int cursorSerial = inBitStream.getCARD32asInt();
        // These 8 pad bytes complete the 24-byte fixed body. They carry nothing and are not kept.
        inBitStream.skipPAD8(8); /// skip 8 bytes
        // The product is computed in long so that large CARD16 dimensions cannot overflow. For
        // example, 65535 x 65535 x 4 is beyond the int range, but it fits in a long. A reply whose
        // pixels would need more bytes than the declared payload is rejected before any array is
        // allocated.
        long imageBytes = (long) width * (long) height * 4L;
        if (imageBytes > payloadLength)
        {
            throw new IllegalArgumentException("Cursor image of " + width + "x" + height + " exceeds reply payload length " + payloadLength);
        }
        // After the check this product fits in an int, because imageBytes, which is four times
        // larger, is no more than payloadLength, and payloadLength is an int.
        int arraySize = width * height;
        int[] cursorImage = new int[arraySize];
        // Fills the whole array and consumes four bytes per pixel.
        inBitStream.getLISTofCARD32asInt(cursorImage); /// length = arraySize*4
        RawXFixesGetCursorImageReply response = new RawXFixesGetCursorImageReply(clientsIndex, sequenceNumber, x, y, width, height, xhot, yhot, cursorSerial, cursorImage);
        XFixesGetCursorImageReplyEnvelope envelope = new XFixesGetCursorImageReplyEnvelope(response, serversIndex); 
        return envelope;
    }
    
    /**
     * Write the body of the XFixesGetCursorImageReplyEnvelope to an outStream.
     * 
     * @param response The X-related object representing the fields in the reply being written.
     * @param outStream The data output stream to which this reply must be serialized.
     */
    public static void writeBody(RawXFixesGetCursorImageReply response, XByteBuffer outStream)
    {
        // Writes the same fields, in the same order and widths, that readBody reads, including the
        // 8 pad bytes. A reply that is read and rewritten therefore produces the same body.
        outStream.putINT16asInt(response.x);
        outStream.putINT16asInt(response.y);
        outStream.putCARD16(response.width);
        outStream.putCARD16(response.height);
        outStream.putCARD16(response.xhot);
        outStream.putCARD16(response.yhot);
        outStream.putCARD32asInt(response.cursorSerial);
        outStream.putPAD8(8);
        outStream.putLISTofCARD32asInt(response.cursorImage);
    }                

    /**
     * This static method allows to decode the reply from the bytestream shared with a client and sequenceNumberQueueEntry the corresponding request entry.
     * 
     * @param serversIndex a server index Implicit in the dataChannel.
     * @param request The SequenceNumberQueueEntry object corresponding to the request that generated this reply.
     * @param requestingClient The ForwarderClientState for the client that issued the request that generated this reply.
     * @param source The XDecodeBuffer that provides access to the bitstream that the client and the server use to exchange data.
     * @return An XFixesGetCursorImageReplyEnvelope instance fully decoded from the data available in the source bitstream.
     */
    public static XFixesGetCursorImageReplyEnvelope decode(int serversIndex, SequenceNumberQueueEntry request, ForwarderClientState requestingClient, XDecodeBuffer source)
    {
        // The compact form holds no pad bytes. Fields must be read in exactly the order encode
        // writes them, since each value is read from the place where encode wrote it.
        int x = source.decodeINT16asInt();
        int y = source.decodeINT16asInt();
        int width = source.decodeCARD16();
        int height = source.decodeCARD16();
        int xhot = source.decodeCARD16();
        int yhot = source.decodeCARD16();
        int cursorSerial = source.decodeCARD32asInt();
        // The pixel count is derived from the decoded width and height and is handed to the list
        // decoder.
        int arraySize = width * height;
        // Pixels are decoded through the requesting client's argbColorCache, the same cache object
        // that encode passes for this client.
        int[] cursorImage = source.decodeLISTofCARD32asInt(arraySize, requestingClient.responseCache.argbColorCache);
        // The client index and sequence number come from the client state and the queued request,
        // not from the compact stream.
        RawXFixesGetCursorImageReply response = new RawXFixesGetCursorImageReply(requestingClient.index, request.sequenceNumber, x, y, width, height, xhot, yhot, cursorSerial, cursorImage);
        XFixesGetCursorImageReplyEnvelope envelope = new XFixesGetCursorImageReplyEnvelope(response, serversIndex); 
        return envelope;
    }
    
    /**
     * Compress this response envelope without generating its actual bytestream form while doing so.
     * 
     * @param response The X-related object that represents the high-level fields in this reply packet.
     * @param request The SequenceNumberQueueEntry object corresponding to the request that generated this reply.
     * @param requestingClient The ForwarderClientState for the client that issued the corresponding request.
     * @param target The XEncodeBuffer to which the encoded reply is written.
     */
    public static void encode(RawXFixesGetCursorImageReply response, SequenceNumberQueueEntry request, ForwarderClientState requestingClient, XEncodeBuffer target)
    {
        // Only the data fields are encoded here. The header values and the pad bytes are left out,
        // because decode rebuilds them from the request entry and the client state.
        target.encodeINT16asInt(response.x);
        target.encodeINT16asInt(response.y);
        target.encodeCARD16(response.width);
        target.encodeCARD16(response.height);
        target.encodeCARD16(response.xhot);
        target.encodeCARD16(response.yhot);
        target.encodeCARD32asInt(response.cursorSerial);
        // decode asks for exactly width times height values, so cursorImage's length should equal
        // that product for the two sides to stay aligned.
        target.encodeLISTofCARD32asInt(response.cursorImage, requestingClient.responseCache.argbColorCache);
    }
        
    /**
     * This is the only constructor of this class.
     * 
     * @param response The X-related object holding the real data this class represent.
     * @param serversIndex the server index of the server that generated this reply.
     */
    public XFixesGetCursorImageReplyEnvelope(RawXFixesGetCursorImageReply response, int serversIndex) 
    {
        super(response, serversIndex);
    }
                
    /**
     * Delegates to the static getSize, so the instance and static paths compute the size in the
     * same way.
     */
    @Override
    public int getSize()
    {
        return getSize(response);    
    }

    /**
     * The body length is the total size minus the 8-byte header. For a 16x16 cursor that is 1056 -
     * 8 = 1048 bytes, reserved through need before the static writeBody fills them.
     */
    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> outStream)
    {
        // allocate bytes
        int bodyLength = getSize() - 8;
        XByteBuffer buffer = outStream.need(bodyLength);
        // write the body to the provided stream
        writeBody(response, buffer);
    }

    /**
     * Hands the wrapped reply to the static encode.
     */
    @Override
    public void encode(SequenceNumberQueueEntry request, ForwarderClientState requestingClient, XEncodeBuffer target)
    {
        encode(response, request, requestingClient, target);        
    }
}
