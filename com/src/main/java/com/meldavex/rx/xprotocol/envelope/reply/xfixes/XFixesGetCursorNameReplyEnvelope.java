/*
 * Converts the XFixes GetCursorName reply, an atom plus a byte count and a name string, between
 * the raw X wire bytes, a compact encoded form, and a RawXFixesGetCursorNameReply wrapped by this
 * envelope. The static factory reports the XFIXES and GetCursorName opcodes and forwards create,
 * readBody and decode to the matching static methods. readBody and writeBody are mirror images on
 * the wire format, including 18 pad bytes. decode and encode are mirror images on the compact
 * form, and they share one named integer cache in the requesting client's response cache. getSize
 * sets the byte count that writeBody reserves.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.reply.xfixes.RawXFixesGetCursorNameReply;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * This envelope corresponds to the reply that the server sends back to the client when the client issues an XFixesGetCursorName request over the X protocol.
 */
public final class XFixesGetCursorNameReplyEnvelope extends XReplyEnvelope<RawXFixesGetCursorNameReply> 
{
    /**
     * The IReplyFactory instance to which this class corresponds by implementing the make factory method.
     */
    public static final IReplyFactory<RawXFixesGetCursorNameReply> factory = new IReplyFactory<RawXFixesGetCursorNameReply>() 
    {
        // Together with getMinorOpCode, this identifies the request whose replies this factory
        // builds.
        public OpCode getMajorOpCode() 
        {
            return OpCode.XFIXES;        
        }

        public Enum getMinorOpCode() 
        {
            return XFixesOpCode.XFixesGetCursorName;        
        }
    
        // Wraps an existing reply object without reading any stream.
        public XFixesGetCursorNameReplyEnvelope create(int serversIndex, RawXFixesGetCursorNameReply response) 
        {
            return new XFixesGetCursorNameReplyEnvelope(response, serversIndex);        
        }
        
        // Neither detail nor payloadLength reaches readBody, which learns the name's length from
        // the nbytes field inside the body.
        public XFixesGetCursorNameReplyEnvelope readBody(int serversIndex, int clientsIndex, byte detail, long sequenceNumber, int payloadLength, XByteBuffer source) 
        {
            return XFixesGetCursorNameReplyEnvelope.readBody(serversIndex, clientsIndex, sequenceNumber, payloadLength, source);
        }

        // The client index and sequence number for the decoded reply come from requestingClient
        // and request, not from the stream.
        public XFixesGetCursorNameReplyEnvelope decode(int serversIndex, SequenceNumberQueueEntry request, ForwarderClientState requestingClient, XDecodeBuffer source) 
        {
            return XFixesGetCursorNameReplyEnvelope.decode(serversIndex, request, requestingClient, source);        
        }
    };
    
    /**
     * A static method useful for determining how long the resulting envelope would need to be if serialized back to the bytestream.
     * 
     * @param response The X-like object behind this envelope.      
     * @return The length in bytes of the tree rooted at this envelope, including the header amount.
     */
    public static int getSize(RawXFixesGetCursorNameReply response)
    {
        // the basic length 
        int length = 32;
        // The size is 32 fixed bytes (the 8-byte header plus the 24-byte fixed body), plus the
        // name's character count, plus the padding that XByteBuffer.pad returns for that count. It
        // uses name.length(), the String's length, rather than the nbytes field.
        length += response.name.length(); /// length of string
        length += XByteBuffer.pad(response.name.length());
        return length; // total
    }

    /**
     * This utility method allows to create a XProtocol X envelope starting from the data extracted from a X server reply.
     * 
     * @param serversIndex a server index Implicit in the dataChannel.
     * @param clientsIndex The index of the client in the server that shall receive this reply.
     * @param sequenceNumber The sequence number of the original request being replied.
     * @param atom The atom member of the data extracted from the server reply.
     * @param nbytes The nbytes member of the data extracted from the server reply.
     * @param name The name member of the data extracted from the server reply.
     * @return A X-like abstraction of the XFixesGetCursorName reply built from the data extracted from a X server reply.
     */
    public static XFixesGetCursorNameReplyEnvelope create(int serversIndex, int clientsIndex, long sequenceNumber, RawATOM atom, int nbytes, String name)
    { 
        // Builds the reply from values the caller already holds. nbytes and name are both passed
        // in as given.
        RawXFixesGetCursorNameReply response = new RawXFixesGetCursorNameReply(clientsIndex, sequenceNumber, atom, nbytes, name);
        XFixesGetCursorNameReplyEnvelope envelope = new XFixesGetCursorNameReplyEnvelope(response, serversIndex);
        return envelope;
    }
        
    /**
     * Read the body of the XFixesGetCursorName reply from a X server, using the X protocol.
     * 
     * @param serversIndex Server index of the server that have sent this reply.
     * @param clientsIndex The index of the client in the server that shall receive this reply.
     * @param sequenceNumber The sequence number of this reply, used to identify which request this reply corresponds to.
     * @param payloadLength The length in bytes of the data payload that follows in this reply packet.
     * @param inBitStream A data input stream that grants access to the actual packet bytes exchanged over the socket (like a wrapper around the socket's bitstream).
     * @return A X-like abstraction of the XFixesGetCursorName reply deserialized from the bitstream.
     */
    public static XFixesGetCursorNameReplyEnvelope readBody(int serversIndex, int clientsIndex, long sequenceNumber, int payloadLength, XByteBuffer inBitStream)
    {
        // The atom comes first as a CARD32 and is wrapped in a RawATOM.
        int atomValue = inBitStream.getCARD32asInt();
        RawATOM atom = new RawATOM(atomValue);
        // nbytes tells how many name bytes follow the padding.
        int nbytes = inBitStream.getCARD16();
        // The fixed body is 4 bytes of atom, 2 of nbytes and these 18 pad bytes, 24 bytes in all.
        inBitStream.skipPAD8(18); /// skip 18 bytes
        // Reads nbytes bytes of name. The same true flag is passed to putSTRING8 in writeBody, so
        // reading and writing treat the string in the same way.
        String name = inBitStream.getSTRING8(nbytes, true);
        RawXFixesGetCursorNameReply response = new RawXFixesGetCursorNameReply(clientsIndex, sequenceNumber, atom, nbytes, name);
        XFixesGetCursorNameReplyEnvelope envelope = new XFixesGetCursorNameReplyEnvelope(response, serversIndex); 
        return envelope;
    }
    
    /**
     * Write the body of the XFixesGetCursorNameReplyEnvelope to an outStream.
     * 
     * @param response The X-related object representing the fields in the reply being written.
     * @param outStream The data output stream to which this reply must be serialized.
     */
    public static void writeBody(RawXFixesGetCursorNameReply response, XByteBuffer outStream)
    {
        // Writes the atom value, nbytes, the 18 pad bytes and then the name, in the same order
        // readBody reads them.
        outStream.putCARD32asInt(response.atom.value);
        outStream.putCARD16(response.nbytes);
        outStream.putPAD8(18);
        outStream.putSTRING8(response.name, true);
    }                

    /**
     * This static method allows to decode the reply from the bytestream shared with a client and sequenceNumberQueueEntry the corresponding request entry.
     * 
     * @param serversIndex a server index Implicit in the dataChannel.
     * @param request The SequenceNumberQueueEntry object corresponding to the request that generated this reply.
     * @param requestingClient The ForwarderClientState for the client that issued the request that generated this reply.
     * @param source The XDecodeBuffer that provides access to the bitstream that the client and the server use to exchange data.
     * @return An XFixesGetCursorNameReplyEnvelope instance fully decoded from the data available in the source bitstream.
     */
    public static XFixesGetCursorNameReplyEnvelope decode(int serversIndex, SequenceNumberQueueEntry request, ForwarderClientState requestingClient, XDecodeBuffer source)
    {
        // The atom value is decoded through an int cache fetched from requestingClient's
        // responseCache under this string key. encode uses the identical key and the identical
        // numeric arguments, and both must stay identical for the decoded value to match what was
        // encoded.
        int atomValue = source.decodeCARD32asInt(requestingClient.responseCache.getIntCache("RawXFixesGetCursorNameReply.atom.value", 0, 7), 32, 7);
        RawATOM atom = new RawATOM(atomValue);
        // nbytes is decoded before the name because it supplies the name's length.
        int nbytes = source.decodeCARD16();
        // The name is decoded using the nbytes value just read as its length.
        String name = source.decodeString(nbytes);
        // The client index and sequence number come from the client state and the queued request.
        RawXFixesGetCursorNameReply response = new RawXFixesGetCursorNameReply(requestingClient.index, request.sequenceNumber, atom, nbytes, name);
        XFixesGetCursorNameReplyEnvelope envelope = new XFixesGetCursorNameReplyEnvelope(response, serversIndex); 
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
    public static void encode(RawXFixesGetCursorNameReply response, SequenceNumberQueueEntry request, ForwarderClientState requestingClient, XEncodeBuffer target)
    {
        // The order must match decode: the atom through the shared cache, then nbytes, then the
        // name. No pad bytes are encoded.
        target.encodeCARD32asInt(response.atom.value, requestingClient.responseCache.getIntCache("RawXFixesGetCursorNameReply.atom.value", 0, 7), 32, 7);
        target.encodeCARD16(response.nbytes);
        target.encodeString(response.name);
    }
        
    /**
     * This is the only constructor of this class.
     * 
     * @param response The X-related object holding the real data this class represent.
     * @param serversIndex the server index of the server that generated this reply.
     */
    public XFixesGetCursorNameReplyEnvelope(RawXFixesGetCursorNameReply response, int serversIndex) 
    {
        super(response, serversIndex);
    }
                
    /**
     * Delegates to the static getSize, so the reserved length follows the current name.
     */
    @Override
    public int getSize()
    {
        return getSize(response);    
    }

    /**
     * Subtracting the 8-byte header leaves the body length. The buffer returned by need is
     * expected to hold exactly what the static writeBody puts.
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
