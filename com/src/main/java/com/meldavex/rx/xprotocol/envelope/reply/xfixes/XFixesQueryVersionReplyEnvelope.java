/*
 * Converts the XFixes QueryVersion reply, a pair of CARD32 version numbers, between the raw X wire
 * bytes, a compact encoded form, and a RawXFixesQueryVersionReply wrapped by this envelope. The
 * static factory reports the XFIXES and QueryVersion opcodes and forwards create, readBody and
 * decode to the matching static methods. The wire body always has the same shape: two numbers
 * followed by 16 pad bytes. Because of that, readBody needs no payload length and getSize returns
 * a constant. decode and encode carry only the two numbers, and they must keep the same order.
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
import com.meldavex.rx.xserver.clientconnector.reply.xfixes.RawXFixesQueryVersionReply;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * This envelope corresponds to the reply that the server sends back to the client when the client issues an XFixesQueryVersion request over the X protocol.
 */
public final class XFixesQueryVersionReplyEnvelope extends XReplyEnvelope<RawXFixesQueryVersionReply> 
{
    /**
     * The IReplyFactory instance to which this class corresponds by implementing the make factory method.
     */
    public static final IReplyFactory<RawXFixesQueryVersionReply> factory = new IReplyFactory<RawXFixesQueryVersionReply>() 
    {
        // Together with getMinorOpCode, this identifies the request whose replies this factory
        // builds.
        public OpCode getMajorOpCode() 
        {
            return OpCode.XFIXES;        
        }

        public Enum getMinorOpCode() 
        {
            return XFixesOpCode.XFixesQueryVersion;        
        }
    
        // Wraps an existing reply object without reading any stream.
        public XFixesQueryVersionReplyEnvelope create(int serversIndex, RawXFixesQueryVersionReply response) 
        {
            return new XFixesQueryVersionReplyEnvelope(response, serversIndex);        
        }
        
        // The detail byte and payloadLength are dropped here, because readBody reads a
        // fixed-length body and needs neither.
        public XFixesQueryVersionReplyEnvelope readBody(int serversIndex, int clientsIndex, byte detail, long sequenceNumber, int payloadLength, XByteBuffer source) 
        {
            return XFixesQueryVersionReplyEnvelope.readBody(serversIndex, clientsIndex, sequenceNumber, source);
        }

        // The client index and sequence number for the decoded reply come from requestingClient
        // and request.
        public XFixesQueryVersionReplyEnvelope decode(int serversIndex, SequenceNumberQueueEntry request, ForwarderClientState requestingClient, XDecodeBuffer source) 
        {
            return XFixesQueryVersionReplyEnvelope.decode(serversIndex, request, requestingClient, source);        
        }
    };
    
    /**
     * This utility method allows to create a XProtocol X envelope starting from the data extracted from a X server reply.
     * 
     * @param serversIndex a server index Implicit in the dataChannel.
     * @param clientsIndex The index of the client in the server that shall receive this reply.
     * @param sequenceNumber The sequence number of the original request being replied.
     * @param major The major member of the data extracted from the server reply.
     * @param minor The minor member of the data extracted from the server reply.
     * @return A X-like abstraction of the XFixesQueryVersion reply built from the data extracted from a X server reply.
     */
    public static XFixesQueryVersionReplyEnvelope create(int serversIndex, int clientsIndex, long sequenceNumber, int major, int minor)
    { 
        // Builds the reply from values the caller already holds. No stream is read.
        RawXFixesQueryVersionReply response = new RawXFixesQueryVersionReply(clientsIndex, sequenceNumber, major, minor);
        XFixesQueryVersionReplyEnvelope envelope = new XFixesQueryVersionReplyEnvelope(response, serversIndex);
        return envelope;
    }
        
    /**
     * Read the body of the XFixesQueryVersion reply from a X server, using the X protocol.
     * 
     * @param serversIndex Server index of the server that have sent this reply.
     * @param clientsIndex The index of the client in the server that shall receive this reply.
     * @param sequenceNumber The sequence number of this reply, used to identify which request this reply corresponds to.
     * @param inBitStream A data input stream that grants access to the actual packet bytes exchanged over the socket (like a wrapper around the socket's bitstream).
     * @return A X-like abstraction of the XFixesQueryVersion reply deserialized from the bitstream.
     */
    public static XFixesQueryVersionReplyEnvelope readBody(int serversIndex, int clientsIndex, long sequenceNumber, XByteBuffer inBitStream)
    {
        // major is read before minor, each as a four-byte CARD32, which makes 8 bytes of data.
        int major = inBitStream.getCARD32asInt();
        int minor = inBitStream.getCARD32asInt();
        // 4 + 4 + 16 gives the 24-byte body that follows the 8-byte header.
        inBitStream.skipPAD8(16);
        RawXFixesQueryVersionReply response = new RawXFixesQueryVersionReply(clientsIndex, sequenceNumber, major, minor);
        XFixesQueryVersionReplyEnvelope envelope = new XFixesQueryVersionReplyEnvelope(response, serversIndex); 
        return envelope;
    }
    
    /**
     * Write the body of the XFixesQueryVersionReplyEnvelope to an outStream.
     * 
     * @param response The X-related object representing the fields in the reply being written.
     * @param outStream The data output stream to which this reply must be serialized.
     */
    public static void writeBody(RawXFixesQueryVersionReply response, XByteBuffer outStream)
    {
        // Writes major, then minor, then 16 pad bytes, the same layout readBody expects. The total
        // of 24 bytes matches what writeBody reserves.
        outStream.putCARD32asInt(response.major);
        outStream.putCARD32asInt(response.minor);
        outStream.putPAD8(16);
    }                

    /**
     * This static method allows to decode the reply from the bytestream shared with a client and sequenceNumberQueueEntry the corresponding request entry.
     * 
     * @param serversIndex a server index Implicit in the dataChannel.
     * @param request The SequenceNumberQueueEntry object corresponding to the request that generated this reply.
     * @param requestingClient The ForwarderClientState for the client that issued the request that generated this reply.
     * @param source The XDecodeBuffer that provides access to the bitstream that the client and the server use to exchange data.
     * @return An XFixesQueryVersionReplyEnvelope instance fully decoded from the data available in the source bitstream.
     */
    public static XFixesQueryVersionReplyEnvelope decode(int serversIndex, SequenceNumberQueueEntry request, ForwarderClientState requestingClient, XDecodeBuffer source)
    {
        // Only the two numbers are in the compact form, read in the order encode writes them.
        // There is no padding to skip.
        int major = source.decodeCARD32asInt();
        int minor = source.decodeCARD32asInt();
        // The client index and sequence number come from the client state and the queued request,
        // not from the stream.
        RawXFixesQueryVersionReply response = new RawXFixesQueryVersionReply(requestingClient.index, request.sequenceNumber, major, minor);
        XFixesQueryVersionReplyEnvelope envelope = new XFixesQueryVersionReplyEnvelope(response, serversIndex); 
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
    public static void encode(RawXFixesQueryVersionReply response, SequenceNumberQueueEntry request, ForwarderClientState requestingClient, XEncodeBuffer target)
    {
        // Must stay in step with decode: major first, then minor, with no padding.
        target.encodeCARD32asInt(response.major);
        target.encodeCARD32asInt(response.minor);
    }
        
    /**
     * This is the only constructor of this class.
     * 
     * @param response The X-related object holding the real data this class represent.
     * @param serversIndex the server index of the server that generated this reply.
     */
    public XFixesQueryVersionReplyEnvelope(RawXFixesQueryVersionReply response, int serversIndex) 
    {
        super(response, serversIndex);
    }
                
    @Override
    public int getSize()
    {
        // The 8-byte header plus the 24-byte body. This reply has no variable part, so its size
        // does not depend on the wrapped values.
        return 32;    
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> outStream)
    {
        // allocate bytes
        int bodyLength = getSize() - 8;
        // getSize() - 8 is always 24 here, exactly the bytes the static writeBody fills.
        XByteBuffer buffer = outStream.need(bodyLength);
        // write the body to the provided stream
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry request, ForwarderClientState requestingClient, XEncodeBuffer target)
    {
        // Hands the wrapped reply to the static encode.
        encode(response, request, requestingClient, target);        
    }
}
