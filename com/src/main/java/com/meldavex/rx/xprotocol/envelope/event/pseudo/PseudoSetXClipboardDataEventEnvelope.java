/*
 * Carries a clipboard chunk between servers as a pseudo X event, packing the clipboard text, its
 * declared length, the chunk position and the originating server's UUID. Envelopes built by create
 * or the factory hold only the event: the text and UUID are serialized through CompressionUtility
 * the first time they are needed and then cached. Envelopes built by readBody or decode keep the
 * received bytes, so forwarding them reuses those bytes. writeBody and readBody handle the padded
 * byte-buffer layout, while encode and decode handle the compressed stream; each pair must handle
 * the same fields in the same order.
 */
package com.meldavex.rx.xprotocol.envelope.event.pseudo;

import com.meldavex.rx.compressor.jdxpc.CompressionUtility;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSetXClipboardDataEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import java.util.UUID;

public final class PseudoSetXClipboardDataEventEnvelope extends XEventEnvelope<PseudoRawSetXClipboardDataEvent>
{
    /**
     * Counts 17 fixed bytes. writeBody subtracts 5 of them before asking for buffer space, and the
     * other 12 are the three CARD32 fields (declared length, chunkN, chunkOfM). Each serialized
     * block then adds a 4-byte length, its bytes and its padding. For example, a 12-byte string
     * and a 16-byte UUID give 17 + 16 + 20, plus whatever pad returns for 12 and for 16. The event
     * argument is not read.
     */
    public static int getSize(PseudoRawSetXClipboardDataEvent event, byte[] serializedClipboardString, byte[] serializedOriginatingServerID)
    {
        int size = 17;

        size += 4 + serializedClipboardString.length;
        size += XByteBuffer.pad(serializedClipboardString.length);

        size += 4 + serializedOriginatingServerID.length;
        size += XByteBuffer.pad(serializedOriginatingServerID.length);

        return size;
    }

    /**
     * Leaves both serialized caches null, so the first getSize, writeBody or encode call
     * serializes the text and UUID.
     */
    public static PseudoSetXClipboardDataEventEnvelope create(int serverIndex, String clipboardString, int clipboardStringLength, int chunkN, int chunkOfM, UUID originatingServerID)
    {
        PseudoRawSetXClipboardDataEvent event = new PseudoRawSetXClipboardDataEvent(clipboardString, clipboardStringLength, chunkN, chunkOfM, originatingServerID);
        return new PseudoSetXClipboardDataEventEnvelope(event, null, null, serverIndex);
    }

    /**
     * Reads fields in exactly the order writeBody writes them, so a change to one must be made in
     * the other. The leading CARD32 is the serialized byte count, not the event's
     * clipboardStringLength, which arrives later as its own field.
     */
    public static PseudoSetXClipboardDataEventEnvelope readBody(int serverIndex, XByteBuffer buffer)
    {
        int clipboardStringLength = (int) buffer.getCARD32();
        byte[] serializedClipboardString = new byte[clipboardStringLength];
        buffer.get(serializedClipboardString);
        // Uses the same true flag that getSerializedClipboardString passes to serialize; the UUID
        // below pairs with false in the same way.
        String clipboardString = (String)CompressionUtility.deserialize(serializedClipboardString, true);
        // Padding is skipped only after the payload has been read, so the next CARD32 is taken
        // from where putPad left the write position.
        buffer.skipPad(clipboardStringLength, 4);

        int clipboardStringLength_2 = buffer.getCARD32asInt();
        int chunkN = buffer.getCARD32asInt();
        int chunkOfM = buffer.getCARD32asInt();

        int originatingServerIDLength = (int) buffer.getCARD32();
        byte[] serializedOriginatingServerID = new byte[originatingServerIDLength];
        buffer.get(serializedOriginatingServerID);
        UUID originatingServerID = (UUID)CompressionUtility.deserialize(serializedOriginatingServerID, false);
        buffer.skipPad(originatingServerIDLength, 4);

        PseudoRawSetXClipboardDataEvent event = new PseudoRawSetXClipboardDataEvent(clipboardString, clipboardStringLength_2, chunkN, chunkOfM, originatingServerID);
        // Because the received byte arrays are passed in, getSize and writeBody reuse them instead
        // of serializing again.
        return new PseudoSetXClipboardDataEventEnvelope(event, serializedClipboardString, serializedOriginatingServerID, serverIndex);
    }

    public static void writeBody(PseudoRawSetXClipboardDataEvent event, XByteBuffer buffer, byte[] serializedClipboardString, byte[] serializedOriginatingServerID)
    {
        buffer.putCARD32(serializedClipboardString.length);
        buffer.put(serializedClipboardString);
        buffer.putPad(serializedClipboardString.length, 4);

        buffer.putCARD32asInt(event.clipboardStringLength);
        buffer.putCARD32asInt(event.chunkN);
        buffer.putCARD32asInt(event.chunkOfM);

        buffer.putCARD32(serializedOriginatingServerID.length);
        buffer.put(serializedOriginatingServerID);
        buffer.putPad(serializedOriginatingServerID.length, 4);
    }

    /**
     * Mirrors encode field for field and, unlike readBody, has no padding to skip. sendEvent and
     * sequenceNumber are not used.
     */
    public static PseudoSetXClipboardDataEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        int clipboardStringLength = buffer.decodeCARD32asInt(32, 8);
        byte[] serializedClipboardString = buffer.decodeLISTofINT8(clipboardStringLength);
        String clipboardString = (String)CompressionUtility.deserialize(serializedClipboardString, true);

        // The three integer fields go through named int caches in clientCache.responseCache. The
        // key strings and numeric arguments here must be identical to those in encode, because
        // each side picks its cache by that name.
        int clipboardStringLength_2 = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("PseudoRawSetXClipboardDataEvent.clipboardStringLength", 0, 19),32, 19);
        int chunkN = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("PseudoRawSetXClipboardDataEvent.chunkN", 0, 8),32, 8);
        int chunkOfM = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("PseudoRawSetXClipboardDataEvent.chunkOfM", 0, 8),32, 8);

        int originatingServerIDLength = buffer.decodeCARD32asInt(32, 8);
        byte[] serializedOriginatingServerID = buffer.decodeLISTofINT8(originatingServerIDLength);
        UUID originatingServerID = (UUID)CompressionUtility.deserialize(serializedOriginatingServerID, false);

        PseudoRawSetXClipboardDataEvent event = new PseudoRawSetXClipboardDataEvent(clipboardString, clipboardStringLength_2, chunkN, chunkOfM, originatingServerID);
        return new PseudoSetXClipboardDataEventEnvelope(event, serializedClipboardString, serializedOriginatingServerID, serverIndex);
    }

    /**
     * Writes the sequence that decode reads: serialized length and bytes, the three cached
     * integers, then the UUID length and bytes, with no padding.
     */
    public static void encode(PseudoRawSetXClipboardDataEvent event, ForwarderClientState clientCache, XEncodeBuffer buffer, byte[] serializedClipboardString, byte[] serializedOriginatingServerID)
    {
        buffer.encodeCARD32asInt(serializedClipboardString.length, 32, 8);
        buffer.encodeLISTofINT8(serializedClipboardString);
        buffer.encodeCARD32asInt(event.clipboardStringLength, clientCache.responseCache.getIntCache("PseudoRawSetXClipboardDataEvent.clipboardStringLength", 0, 19),32, 19);
        buffer.encodeCARD32asInt(event.chunkN, clientCache.responseCache.getIntCache("PseudoRawSetXClipboardDataEvent.chunkN", 0, 8),32, 8);
        buffer.encodeCARD32asInt(event.chunkOfM, clientCache.responseCache.getIntCache("PseudoRawSetXClipboardDataEvent.chunkOfM", 0, 8),32, 8);
        buffer.encodeCARD32asInt(serializedOriginatingServerID.length, 32, 8);
        buffer.encodeLISTofINT8(serializedOriginatingServerID);
    }

    /**
     * Serialized text bytes; null until getSerializedClipboardString fills it or a constructor
     * supplies received bytes.
     */
    private byte[] serializedClipboardString = null;

    /**
     * Serialized UUID bytes, filled the same way as serializedClipboardString.
     */
    private byte[] serializedOriginatingServerID = null;

    /**
     * Leaves both caches null, as the factory's create does.
     */
    public PseudoSetXClipboardDataEventEnvelope(PseudoRawSetXClipboardDataEvent event, int serverIndex)
    {
        super(event, serverIndex);
    }

    public PseudoSetXClipboardDataEventEnvelope(PseudoRawSetXClipboardDataEvent event, byte[] serializedClipboardString, byte[] serializedOriginatingServerID, int serverIndex)
    {
        super(event, serverIndex);
        this.serializedClipboardString = serializedClipboardString;
        this.serializedOriginatingServerID = serializedOriginatingServerID;
    }

    /**
     * The event carries no sequence number.
     */
    public boolean hasSequenceNumber()
    {
        return false;
    }

    /**
     * Returns 0 because the length depends on the serialized payloads, which getSize measures.
     */
    public int getFixedSize()
    {
        return 0;
    }

    public int getSize()
    {
        return getSize(response, getSerializedClipboardString(), getSerializedOriginatingServerID());
    }

    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        byte[] serializedClipboardString = getSerializedClipboardString();
        byte[] serializedOriginatingServerID = getSerializedOriginatingServerID();
        // Fetches both arrays once, so the size and the written bytes come from the same arrays.
        // The 5 subtracted are the bytes of getSize's base that this body does not write, which
        // leaves 12 bytes plus both length-prefixed, padded blocks.
        int size = getSize(response, serializedClipboardString, serializedOriginatingServerID) - 5;

        XByteBuffer buffer = output.need(size);

        writeBody(response, buffer, serializedClipboardString, serializedOriginatingServerID);
    }

    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        byte[] serializedClipboardString = getSerializedClipboardString();
        byte[] serializedOriginatingServerID = getSerializedOriginatingServerID();

        encode(response, clientCache, buffer, serializedClipboardString, serializedOriginatingServerID);
    }

    /**
     * Synchronized so that concurrent callers serialize at most once and all see the same array.
     * Once the array is set it is never rebuilt, so later changes to response.clipboardString are
     * not reflected.
     */
    private synchronized byte[] getSerializedClipboardString()
    {
        if(serializedClipboardString == null)
        {
            serializedClipboardString = CompressionUtility.serialize(response.clipboardString, true).getBuf();
        }

        return serializedClipboardString;
    }

    private synchronized byte[] getSerializedOriginatingServerID()
    {
        if(serializedOriginatingServerID == null)
        {
            // The UUID is serialized with false, matching the deserialize calls in readBody and
            // decode.
            serializedOriginatingServerID = CompressionUtility.serialize(response.originatingServerID, false).getBuf();
        }

        return serializedOriginatingServerID;
    }

    /**
     * Registers this envelope under EventCode.RawSetXClipboardData, the same code used by the
     * _2_1_246 and _4_1_61 factories.
     */
    public final static IEventFactory<PseudoRawSetXClipboardDataEvent> factory = new IEventFactory<PseudoRawSetXClipboardDataEvent>()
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
        public PseudoSetXClipboardDataEventEnvelope create(int serverIndex, PseudoRawSetXClipboardDataEvent event)
        {
            return new PseudoSetXClipboardDataEventEnvelope(event, serverIndex);
        }

        // clientIndex, sendEvent, detail and sequenceNumber are ignored; only the server index and
        // the buffer reach readBody.
        @Override
        public PseudoSetXClipboardDataEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer)
        {
            return PseudoSetXClipboardDataEventEnvelope.readBody(serverIndex, buffer);
        }

        public PseudoSetXClipboardDataEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return PseudoSetXClipboardDataEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
        }
    };
}
