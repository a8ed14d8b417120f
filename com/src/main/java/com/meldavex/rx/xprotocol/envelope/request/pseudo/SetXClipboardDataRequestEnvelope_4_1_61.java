/*
 * Carries a clipboard string as a pseudo request without a sequence number, in two wire forms. The
 * plain form (getSize, readBody, writeBody) writes a length, the bytes and padding to a multiple
 * of 4. The compressed form (decode, encode) goes through the encode and decode buffers without
 * padding. Both forms send the string as bytes serialized by CompressionUtility and read them back
 * through the clipboard filter of SetXClipboardDataRequestEnvelope. An envelope built from a plain
 * request serializes the string once, on first use, and keeps the bytes; one read from the wire
 * keeps the bytes it received.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.CompressionUtility;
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
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetXClipboardDataRequest_4_1_61;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

@Historical
public final class SetXClipboardDataRequestEnvelope_4_1_61 extends XRequestEnvelope<RawSetXClipboardDataRequest_4_1_61>
{
    /**
     * The total is 4 header bytes, a 4-byte length field, the payload and its padding, so a
     * 10-byte payload gives 18 plus whatever XByteBuffer.pad returns for 10.
     */
    public static int getSize(RawSetXClipboardDataRequest_4_1_61 in, byte[] serializedClipboardString)
    {
        int size = 4;
        size += 4 + serializedClipboardString.length;
        size += XByteBuffer.pad(serializedClipboardString.length);
        return size;
    }

    public static SetXClipboardDataRequestEnvelope_4_1_61 create(String clipboardString)
    {
        RawSetXClipboardDataRequest_4_1_61 request = new RawSetXClipboardDataRequest_4_1_61(clipboardString);
        return new SetXClipboardDataRequestEnvelope_4_1_61(request);
    }

    /**
     * Reads the 4-byte length and then that many bytes, and rebuilds the string from them; the
     * received bytes are kept, so writing this envelope again reuses them instead of serializing a
     * second time.
     */
    public static SetXClipboardDataRequestEnvelope_4_1_61 readBody(int length, XByteBuffer buf) throws ErrorException
    {
        int clipboardStringLength = (int)buf.getCARD32();
        byte[] serializedClipboardString = new byte[clipboardStringLength];
        buf.get(serializedClipboardString);
        String clipboardString = (String)CompressionUtility.deserialize(serializedClipboardString, false, SetXClipboardDataRequestEnvelope.CLIPBOARD_STRING_FILTER);
        // The padding is skipped only after the payload is consumed, which leaves the buffer at
        // the start of the next request.
        buf.skipPad(clipboardStringLength, 4);

        RawSetXClipboardDataRequest_4_1_61 request = new RawSetXClipboardDataRequest_4_1_61(clipboardString);
        return new SetXClipboardDataRequestEnvelope_4_1_61(request, serializedClipboardString);
    }

    /**
     * Writes the same layout that readBody consumes; the 4-byte header is not written here.
     */
    public static void writeBody( RawSetXClipboardDataRequest_4_1_61 in, XByteBuffer buf, byte[] serializedClipboardString )
    {
        buf.putCARD32(serializedClipboardString.length);
        buf.put(serializedClipboardString);
        buf.putPad(serializedClipboardString.length, 4);
    }

    public static SetXClipboardDataRequestEnvelope_4_1_61 decode(ForwarderClientState servercache, XDecodeBuffer buf)
    {
        // The width arguments must match the ones encode passes, or the compressed stream falls
        // out of step.
        int clipboardStringLength = buf.decodeCARD32asInt(32, 8);
        // This form has no padding, so nothing is skipped after the list.
        byte[] serializedClipboardString = buf.decodeLISTofINT8(clipboardStringLength);
        String clipboardString = (String)CompressionUtility.deserialize(serializedClipboardString, false, SetXClipboardDataRequestEnvelope.CLIPBOARD_STRING_FILTER);

        RawSetXClipboardDataRequest_4_1_61 request = new RawSetXClipboardDataRequest_4_1_61(clipboardString);
        return new SetXClipboardDataRequestEnvelope_4_1_61(request, serializedClipboardString);
    }

    public static void encode(
        RawSetXClipboardDataRequest_4_1_61 in,
        ForwarderClientState servercache,
        SequenceNumberQueueEntry requestcache,
        XEncodeBuffer buf,
        byte[] serializedClipboardString)
    {
        // Mirrors decode: the same 32 and 8 arguments, then the raw bytes with no padding.
        buf.encodeCARD32asInt(serializedClipboardString.length, 32, 8);
        buf.encodeLISTofINT8(serializedClipboardString);
    }

    /**
     * Stays null until getSerializedClipboardString fills it, unless the two-argument constructor
     * supplied the bytes read from the wire.
     */
    private byte[] serializedClipboardString = null;

    public SetXClipboardDataRequestEnvelope_4_1_61(RawSetXClipboardDataRequest_4_1_61 request)
    {
        super(request);
    }

    public SetXClipboardDataRequestEnvelope_4_1_61( RawSetXClipboardDataRequest_4_1_61 request, byte[] serializedClipboardString )
    {
        super( request );
        this.serializedClipboardString = serializedClipboardString;
    }

    /**
     * Agrees with the factory below: the pseudo request does not take a sequence number.
     */
    @Override
    public boolean hasSequenceNumber() {
        return false;
    }

    @Override
    public int getSize()
    {
        return getSize(request, getSerializedClipboardString());
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> service)
    {
        byte[] serializedClipboardString = getSerializedClipboardString();
        int writeSize = getSize(request, serializedClipboardString) - 4; // body size without the 4-byte header
        // The space reserved here comes from the same cached array that writeBody then writes, so
        // the reserved size and the written size match.
        XByteBuffer buf = service.need(writeSize);
        writeBody(request, buf, serializedClipboardString);
    }

    @Override
    public void encode(ForwarderClientState servercache, SequenceNumberQueueEntry requestcache, XEncodeBuffer buf)
    {
        byte[] serializedClipboardString = getSerializedClipboardString();
        encode(request, servercache, requestcache, buf, serializedClipboardString);
    }

    /**
     * Synchronized so that concurrent calls to getSize, writeBody and encode serialize the string
     * at most once and all see the same array, which keeps the computed size equal to the bytes
     * written.
     */
    private synchronized byte[] getSerializedClipboardString()
    {
        if( serializedClipboardString == null )
            serializedClipboardString = CompressionUtility.serialize(request.clipboardString, false).getBuf();
        return serializedClipboardString;
    }

    /**
     * Links the pseudo-request major opcode and the clipboard minor opcode to this envelope's
     * readers; readBody passes only the data length and buffer on and ignores the connection,
     * sequence number and detail.
     */
    public final static IRequestFactory<RawSetXClipboardDataRequest_4_1_61> factory =
        new IRequestFactory<RawSetXClipboardDataRequest_4_1_61>()
    {
        public OpCode getMajorOpCode()
        {
            return OpCode.PSEUDO_REQUEST;
        }

        public Enum getMinorOpCode()
        {
            return PseudoRequestsOpCode.PSEUDOSetXClipboardData;
        }

        public boolean hasSequenceNumber() {
            return false;
        }
        public boolean isSynchronous() {
            return false;
        }

        public SetXClipboardDataRequestEnvelope_4_1_61 create(RawSetXClipboardDataRequest_4_1_61 request)
        {
            return new SetXClipboardDataRequestEnvelope_4_1_61(request);
        }

        public SetXClipboardDataRequestEnvelope_4_1_61 readBody
            (int connectionIdx, long sequenceNumber, byte detail, int dataLength, XByteBuffer buf) throws ErrorException
        {
            return SetXClipboardDataRequestEnvelope_4_1_61.readBody(dataLength,buf);
        }

        public SetXClipboardDataRequestEnvelope_4_1_61 decode(long sequenceNumber, SequenceNumberQueueEntry seqsessioncache, ForwarderClientState servercache, XDecodeBuffer buf)
        {
            return SetXClipboardDataRequestEnvelope_4_1_61.decode( servercache, buf );
        }

        // Returns the same request object, so playback passes the clipboard text on unchanged.
        public RawSetXClipboardDataRequest_4_1_61 translate(RawSetXClipboardDataRequest_4_1_61 in, ITranslator translator)
        {
            return in;
        }
    };
}
