/*
 * Carries clipboard text as a pseudo X event whose body is a single length-prefixed, padded block
 * holding the text serialized by CompressionUtility. Outgoing envelopes serialize lazily and cache
 * the bytes, while envelopes built by readBody or decode keep the received bytes so that
 * re-sending reuses them. The static methods define the byte-buffer and compressed layouts, and
 * the instance methods hand them the cached bytes. The serialization flag in
 * getSerializedClipboardString must therefore stay the same as the one used in readBody and
 * decode.
 */
package com.meldavex.rx.xprotocol.envelope.event.pseudo;

import com.meldavex.rx.compressor.jdxpc.CompressionUtility;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSetXClipboardDataEvent_4_1_61;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

@Historical
public final class PseudoSetXClipboardDataEventEnvelope_4_1_61
        extends XEventEnvelope<PseudoRawSetXClipboardDataEvent_4_1_61>
{
    /**
     * Counts the 5 base bytes that writeBody subtracts, then a 4-byte length, the serialized bytes
     * and their padding. With 20 serialized bytes this is 5 + 24 plus pad of 20. The event
     * argument is not read.
     */
    public static int getSize(PseudoRawSetXClipboardDataEvent_4_1_61 event, byte[] serializedClipboardString)
    {
        int size = 5;

        size += 4 + serializedClipboardString.length;
        size += XByteBuffer.pad(serializedClipboardString.length);
        return size;
    }

    /**
     * Builds an event holding only the text; its serialized form is left null and made on first
     * use.
     */
    public static PseudoSetXClipboardDataEventEnvelope_4_1_61 create(int serverIndex, String clipboardString)
    {
        PseudoRawSetXClipboardDataEvent_4_1_61 event = new PseudoRawSetXClipboardDataEvent_4_1_61(clipboardString);
        return new PseudoSetXClipboardDataEventEnvelope_4_1_61(event, null, serverIndex);
    }

    /**
     * Reads the CARD32 length and that many bytes, then skips the padding after them, the reverse
     * of writeBody.
     */
    public static PseudoSetXClipboardDataEventEnvelope_4_1_61 readBody(int serverIndex, XByteBuffer buffer)
    {
        int clipboardStringLength = (int) buffer.getCARD32();
        byte[] serializedClipboardString = new byte[clipboardStringLength];
        buffer.get(serializedClipboardString);
        // Deserialized with false, the flag that getSerializedClipboardString uses for serialize.
        String clipboardString = (String)CompressionUtility.deserialize(serializedClipboardString, false);
        buffer.skipPad(clipboardStringLength, 4);

        PseudoRawSetXClipboardDataEvent_4_1_61 event = new PseudoRawSetXClipboardDataEvent_4_1_61(clipboardString);
        // Keeping the received array means getSize, writeBody and encode send these bytes
        // unchanged, without serializing again.
        return new PseudoSetXClipboardDataEventEnvelope_4_1_61(event, serializedClipboardString, serverIndex);
    }

    public static void writeBody(PseudoRawSetXClipboardDataEvent_4_1_61 event, XByteBuffer buffer, byte[] serializedClipboardString)
    {
        buffer.putCARD32(serializedClipboardString.length);
        buffer.put(serializedClipboardString);
        buffer.putPad(serializedClipboardString.length, 4);
    }

    /**
     * Skips no padding, because the compressed stream carries only the length and the bytes as
     * encode writes them. sendEvent, sequenceNumber and clientCache are not used.
     */
    public static PseudoSetXClipboardDataEventEnvelope_4_1_61 decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        int clipboardStringLength = buffer.decodeCARD32asInt(32, 8);
        byte[] serializedClipboardString = buffer.decodeLISTofINT8(clipboardStringLength);
        String clipboardString = (String)CompressionUtility.deserialize(serializedClipboardString, false);

        PseudoRawSetXClipboardDataEvent_4_1_61 event = new PseudoRawSetXClipboardDataEvent_4_1_61(clipboardString);
        return new PseudoSetXClipboardDataEventEnvelope_4_1_61(event, serializedClipboardString, serverIndex);
    }

    /**
     * Writes the length with the same 32 and 8 arguments that decode reads it with; the two must
     * change together.
     */
    public static void encode(PseudoRawSetXClipboardDataEvent_4_1_61 event, ForwarderClientState clientCache, XEncodeBuffer buffer, byte[] serializedClipboardString)
    {
        buffer.encodeCARD32asInt(serializedClipboardString.length, 32, 8);
        buffer.encodeLISTofINT8(serializedClipboardString);
    }

    /**
     * Holds the serialized text; null means it has not been serialized yet.
     */
    private byte[] serializedClipboardString = null;

    public PseudoSetXClipboardDataEventEnvelope_4_1_61(PseudoRawSetXClipboardDataEvent_4_1_61 event, int serverIndex)
    {
        super(event, serverIndex);
    }

    public PseudoSetXClipboardDataEventEnvelope_4_1_61(PseudoRawSetXClipboardDataEvent_4_1_61 event, byte[] serializedClipboardString, int serverIndex)
    {
        super(event, serverIndex);
        this.serializedClipboardString = serializedClipboardString;
    }

    public boolean hasSequenceNumber()
    {
        return false;
    }

    public int getFixedSize()
    {
        return 0;
    }

    public int getSize()
    {
        return getSize(response, getSerializedClipboardString());
    }

    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        byte[] serializedClipboardString = getSerializedClipboardString();
        // The 5 subtracted are the base bytes in getSize that lie outside this body, so the
        // request covers the length word, the payload and the padding.
        int size = getSize(response, serializedClipboardString) - 5;

        XByteBuffer buffer = output.need(size);

        writeBody(response, buffer, serializedClipboardString);
    }

    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        byte[] serializedClipboardString = getSerializedClipboardString();

        encode(response, clientCache, buffer, serializedClipboardString);
    }

    /**
     * Synchronized so that concurrent getSize, writeBody and encode calls serialize at most once
     * and share one array. Once the array is set, response.clipboardString is not read again.
     */
    private synchronized byte[] getSerializedClipboardString()
    {
        if(serializedClipboardString == null)
        {
            serializedClipboardString = CompressionUtility.serialize(response.clipboardString, false).getBuf();
        }

        return serializedClipboardString;
    }

    /**
     * Factory under the same EventCode.RawSetXClipboardData as the other two envelopes; its
     * readBody ignores clientIndex, sendEvent, detail and sequenceNumber.
     */
    public final static IEventFactory<PseudoRawSetXClipboardDataEvent_4_1_61> factory = new IEventFactory<PseudoRawSetXClipboardDataEvent_4_1_61>()
    {
        @Override
        public EventCode getEventCode()
        {
            return EventCode.RawSetXClipboardData;
        }

        @Override
        public boolean hasSequenceNumber()
        {
            return false;
        }

        @Override
        public int getFixedSize()
        {
            return 0;
        }

        @Override
        public PseudoSetXClipboardDataEventEnvelope_4_1_61 create(int serverIndex, PseudoRawSetXClipboardDataEvent_4_1_61 event)
        {
            return new PseudoSetXClipboardDataEventEnvelope_4_1_61(event, serverIndex);
        }

        @Override
        public PseudoSetXClipboardDataEventEnvelope_4_1_61 readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer)
        {
            return PseudoSetXClipboardDataEventEnvelope_4_1_61.readBody(serverIndex, buffer);
        }

        public PseudoSetXClipboardDataEventEnvelope_4_1_61 decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return PseudoSetXClipboardDataEventEnvelope_4_1_61.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
        }
    };
}
