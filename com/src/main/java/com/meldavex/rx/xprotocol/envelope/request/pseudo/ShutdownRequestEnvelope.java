/*
 * Carries a shutdown pseudo-request whose payload is an RXMsg reason, serialized by
 * CompressionUtility with the flag true. The plain form, written by writeBody and read by
 * readBody, is a CARD32 byte count, the serialized bytes and padding to a multiple of 4. The
 * compressed form used by encode and decode holds the same count and bytes unpadded. An envelope
 * keeps one byte array, taken from the input when read or decoded or serialized lazily on first
 * use, so getSize, writeBody and encode agree. The static factory maps the PSEUDO_REQUEST and
 * PSEUDOShutdown codes onto these methods.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.CompressionUtility;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawShutdownRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ShutdownRequestEnvelope extends XRequestEnvelope<RawShutdownRequest>
{
    /**
     * Size with the 4-byte header: header, length word, reason bytes and XByteBuffer.pad of their
     * length; e.g. 20 bytes give 4 + 4 + 20 + pad(20). The instance writeBody reserves this minus
     * the header.
     */
    public static int getSize(RawShutdownRequest in, byte[] serializedReason)
    {
        int size = 4;
        size += 4 + serializedReason.length;
        size += XByteBuffer.pad(serializedReason.length);
        return size;
    }

    /**
     * The reason is not serialized here; that waits for the first getSize, writeBody or encode.
     */
    public static ShutdownRequestEnvelope create(RXMsg reason)
    {
        RawShutdownRequest request = new RawShutdownRequest(reason);
        return new ShutdownRequestEnvelope(request);
    }

    public static ShutdownRequestEnvelope readBody(int length, XByteBuffer buf) throws ErrorException
    {
        int reasonLength = (int)buf.getCARD32();
        byte[] serializedReason = new byte[reasonLength];
        buf.get(serializedReason);
        // The cast throws ClassCastException if the bytes hold something other than an RXMsg. The
        // following skipPad leaves the buffer at the end of the padded body.
        RXMsg reason = (RXMsg)CompressionUtility.deserialize(serializedReason, true);
        buf.skipPad(reasonLength, 4);

        RawShutdownRequest request = new RawShutdownRequest(reason);
        return new ShutdownRequestEnvelope(request, serializedReason);
    }

    /**
     * Writes in the order readBody reads: count, bytes, padding.
     */
    public static void writeBody(RawShutdownRequest in, XByteBuffer buf, byte[] serializedReason)
    {
        buf.putCARD32(serializedReason.length);
        buf.put(serializedReason);
        buf.putPad(serializedReason.length, 4);
    }

    public static ShutdownRequestEnvelope decode(ForwarderClientState servercache, XDecodeBuffer buf)
    {
        // The 32 and 8 arguments must be the same as in encode for the count to round-trip.
        int reasonLength = buf.decodeCARD32asInt(32, 8);
        // No padding follows in the compressed form, so nothing is skipped after the bytes.
        byte[] serializedReason = buf.decodeLISTofINT8(reasonLength);
        RXMsg reason = (RXMsg)CompressionUtility.deserialize(serializedReason, true);

        RawShutdownRequest request = new RawShutdownRequest(reason);
        // Reusing the decoded bytes lets the request be forwarded without serializing the reason
        // again.
        return new ShutdownRequestEnvelope(request, serializedReason);
    }

    public static void encode(
        RawShutdownRequest in,
        ForwarderClientState servercache,
        SequenceNumberQueueEntry requestcache,
        XEncodeBuffer buf,
        byte[] serializedReason)
    {
        buf.encodeCARD32asInt(serializedReason.length, 32, 8);
        buf.encodeLISTofINT8(serializedReason);
    }

    /**
     * Null until set by the reading constructor or by getSerializedReason; never reset afterwards.
     */
    private byte[] serializedReason = null;

    public ShutdownRequestEnvelope(RawShutdownRequest request)
    {
        super(request);
    }

    public ShutdownRequestEnvelope(RawShutdownRequest request, byte[] serializedReason)
    {
        super(request);
        this.serializedReason = serializedReason;
    }

    public boolean hasSequenceNumber() {
        return false;
    }

    public int getSize()
    {
        return getSize(request, getSerializedReason());
    }

    public void writeBody(OutputBuffer<XByteBuffer> service)
    {
        byte[] serializedReason = getSerializedReason();
        int writeSize = getSize(request, serializedReason) - 4; // body size without the 4-byte header
        XByteBuffer buf = service.need(writeSize);
        writeBody(request, buf, serializedReason);
    }

    public void encode(ForwarderClientState servercache, SequenceNumberQueueEntry requestcache, XEncodeBuffer buf)
    {
        byte[] serializedReason = getSerializedReason();
        encode(request, servercache, requestcache, buf, serializedReason);
    }

    /**
     * Serializes request.reason once and caches it. It is synchronized so that concurrent getSize,
     * writeBody and encode calls share one array and the size matches the bytes written.
     */
    private synchronized byte[] getSerializedReason()
    {
        if( serializedReason == null )
            serializedReason = CompressionUtility.serialize(request.reason, true).getBuf();
        return serializedReason;
    }

    /**
     * Readers ignore connection index, sequence number and detail. The factory reports
     * hasSequenceNumber and isSynchronous as false, matching the envelope.
     */
    public final static IRequestFactory<RawShutdownRequest> factory =
        new IRequestFactory<RawShutdownRequest>()
    {
        public OpCode getMajorOpCode()
        {
            return OpCode.PSEUDO_REQUEST;
        }

        public Enum getMinorOpCode()
        {
            return PseudoRequestsOpCode.PSEUDOShutdown;
        }

        public boolean hasSequenceNumber() {
            return false;
        }
        public boolean isSynchronous() {
            return false;
        }

        public ShutdownRequestEnvelope create(RawShutdownRequest request)
        {
            return new ShutdownRequestEnvelope(request);
        }

        public ShutdownRequestEnvelope readBody
            (int connectionIdx, long sequenceNumber, byte detail, int dataLength, XByteBuffer buf) throws ErrorException
        {
            return ShutdownRequestEnvelope.readBody(dataLength,buf);
        }

        public ShutdownRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry seqsessioncache, ForwarderClientState servercache, XDecodeBuffer buf)
        {
            return ShutdownRequestEnvelope.decode( servercache, buf );
        }

        // The request passes through translation unchanged.
        public RawShutdownRequest translate(RawShutdownRequest in, ITranslator translator)
        {
            return in;
        }
    };
}
