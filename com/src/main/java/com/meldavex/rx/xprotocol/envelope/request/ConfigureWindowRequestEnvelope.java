package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawConfigureWindowRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xevent.StackMode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope for CONFIGURE_WINDOW. Optional values follow the fixed part in mask bit order, from
 * 0x01 up to 0x40, and any higher mask bits carry extra raw words.
 */
public final class ConfigureWindowRequestEnvelope
    extends XRequestEnvelope<RawConfigureWindowRequest>
{
    public static final IRequestFactory<RawConfigureWindowRequest> factory = new IRequestFactory<RawConfigureWindowRequest>()
    {
        public OpCode getMajorOpCode()
        {
            return OpCode.CONFIGURE_WINDOW;
        }

        public boolean isSynchronous()
        {
            return false;
        }

        public boolean hasSequenceNumber()
        {
            return true;
        }

        public Enum getMinorOpCode()
        {
            return null; //No minor op code
        }

        public ConfigureWindowRequestEnvelope create(RawConfigureWindowRequest request)
        {
            return new ConfigureWindowRequestEnvelope(request);
        }

        public ConfigureWindowRequestEnvelope readBody(int clientIndex, long sequence, byte detail, int requestLength, XByteBuffer buffer)
            throws ErrorException
        {
            return ConfigureWindowRequestEnvelope.readBody(clientIndex, sequence, requestLength, buffer);
        }

        public ConfigureWindowRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return ConfigureWindowRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        public RawConfigureWindowRequest translate(RawConfigureWindowRequest request, ITranslator translator)
        {
            int rawWindowId = translator.translateXID(request.window.xid);
            RawWINDOW window = new RawWINDOW(rawWindowId);
            RawWINDOW sibling = null;
            // The sibling exists only when bit 0x20 is set. Without that bit it is null and must
            // not be translated.
            if ((request.valueMask & 0x20) != 0)
            {
                int rawSiblingId = translator.translateXID(request.sibling.xid);
                sibling = new RawWINDOW(rawSiblingId);
            }
            return new RawConfigureWindowRequest(translator.getClientIndex(),
                translator.getSequenceNumber(), window, request.valueMask, request.x,
                request.y, request.width, request.height, request.borderWidth, sibling, request.stackMode, request.pad);
        }
    };

    //region static int getSize(RawConfigureWindowRequest)
    /**
     * Gets the size, in bytes, required to store the provided request as a X protocol packet.
     * @param request Request to get size for.
     * @return Total size, in bytes.
     */
    public static int getSize(RawConfigureWindowRequest request)
    {
        // The fixed part is 12 bytes: 4 header, 4 window, 2 mask and 2 padding. Each of the seven
        // low mask bits adds one 4-byte value slot. For example, mask 0x03 (x and y) gives 12 + 8
        // = 20 bytes.
        int size = 12;
        if ((request.valueMask & 1) != 0)
            size += 4;
        if ((request.valueMask & 2) != 0)
            size += 4;
        if ((request.valueMask & 4) != 0)
            size += 4;
        if ((request.valueMask & 8) != 0)
            size += 4;
        if ((request.valueMask & 0x10) != 0)
            size += 4;
        if ((request.valueMask & 0x20) != 0)
            size += 4;
        if ((request.valueMask & 0x40) != 0)
            size += 4;
        // Bits above 0x7f mean the request carries extra words kept in pad, so pad must be
        // non-null whenever such a bit is set.
        if ((request.valueMask & ~0x7f) != 0)
            size += 4 * request.pad.length;
        return size;
    }
    //endregion

    //region static ConfigureWindowRequestEnvelope create(int, long, RawWINDOW, int, short, short, int, int, int, RawWINDOW, int, int[])
    /**
     * Creates a new ConfigureWindowRequestEnvelope, fully populated with the specified data.
     * @param clientIndex Client.
     * @param sequenceNumber Sequence number
     * @param window Window
     * @param valueMask ValueMask
     * @param x Value.
     * @param y Value.
     * @param width Value.
     * @param height Value.
     * @param borderWidth Value.
     * @param sibling Sibling
     * @param stackMode StackMode
     * @param pad Padding
     * @return ConfigureWindowRequestEnvelope
     */
    public static ConfigureWindowRequestEnvelope create(int clientIndex, long sequenceNumber,
        RawWINDOW window, int valueMask, short x, short y, int width, int height, int borderWidth,
        RawWINDOW sibling, int stackMode, int[] pad)
    {
        RawConfigureWindowRequest request = new RawConfigureWindowRequest(
            clientIndex, sequenceNumber, window, valueMask, x, y, width, height, borderWidth, sibling, stackMode, pad);
        ConfigureWindowRequestEnvelope result = new ConfigureWindowRequestEnvelope(request);
        return result;
    }
    //endregion

    //region Static Body Reader
    /**
     * Reads in the body of the request from the input buffer and returns a constructed ConfigureWindowRequestEnvelope.
     * This routine does not read in the client, majorCode, minorCode, sequenceNumber or requestLength or subsequent padding.
     * This routine for internal use only.
     * @param clientIndex Client index.
     * @param sequenceNumber Sequence number obtained from packet header.
     * @param requestLength Request length obtained from packet header.
     * @param buffer Buffer to read from.
     * @return Deserialized packet.
     * @throws ErrorException If the packet on the wire has an invalid format.
     */
    public static ConfigureWindowRequestEnvelope readBody(int clientIndex, long sequenceNumber, int requestLength, XByteBuffer buffer)
        throws ErrorException
    {
        int rawWindowId = buffer.getCARD32asInt();
        RawWINDOW window = new RawWINDOW(rawWindowId);
        // The mask decides which of the optional fields below are present. The reader, writer,
        // encoder and decoder must all walk them in the same order.
        int valueMask = buffer.getCARD16();
        buffer.skipPAD8(2);
        short x = ((valueMask & 1) != 0) ?
            buffer.getINT16(true) : 0;
        short y = ((valueMask & 2) != 0) ?
            buffer.getINT16(true) : 0;
        int width = ((valueMask & 4) != 0) ?
            buffer.getCARD16(true) : 0;
        int height = ((valueMask & 8) != 0) ?
            buffer.getCARD16(true) : 0;
        int borderWidth = ((valueMask & 0x10) != 0) ?
            buffer.getCARD16(true) : 0;
        RawWINDOW sibling = null;
        if ((valueMask & 0x20) != 0)
        {
            int rawSiblingId = buffer.getCARD32asInt();
            sibling = new RawWINDOW(rawSiblingId);
        }
        int stackMode = ((valueMask & 0x40) != 0) ?
            buffer.getCARD32asInt() : 0;
        int[] pad = null;
        // For unrecognised mask bits the rest of the request is kept as raw words, so it can be
        // written back or forwarded unchanged. Their count comes from the header length and the
        // mask.
        if ((valueMask & ~0x7f) != 0)
        {
            int length = RawConfigureWindowRequest.getPadLength(requestLength, valueMask);
            pad = new int[length];
            buffer.getLISTofINT32(pad);
        }
        RawConfigureWindowRequest request = new RawConfigureWindowRequest(
            clientIndex, sequenceNumber, window, valueMask, x, y, width, height, borderWidth, sibling, stackMode, pad);
        ConfigureWindowRequestEnvelope result = new ConfigureWindowRequestEnvelope(request);
        return result;
    }
    //endregion

    //region static void writeBody(RawConfigureWindowRequest, XByteBuffer)
    /**
     * Serializes the contents of the given packet into the target buffer in the format specified by X Windows.
     * <b>Note:</b> The client, major op code, minor op code, sequence number, length and any subsequent padding are not
     * written during the course of this operation.
     * @param request The packet to serialize.
     * @param buffer Buffer that should be written into.
     */
    public static void writeBody(RawConfigureWindowRequest request, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(request.window.xid);
        buffer.putCARD16(request.valueMask);
        buffer.putPAD8(2);
        if ((request.valueMask & 1) != 0)
        {
            buffer.putINT16(request.x, true);
        }
        if ((request.valueMask & 2) != 0)
        {
            buffer.putINT16(request.y, true);
        }
        if ((request.valueMask & 4) != 0)
        {
            buffer.putCARD16(request.width, true);
        }
        if ((request.valueMask & 8) != 0)
        {
            buffer.putCARD16(request.height, true);
        }
        if ((request.valueMask & 0x10) != 0)
        {
            buffer.putCARD16(request.borderWidth, true);
        }
        if ((request.valueMask & 0x20) != 0)
        {
            buffer.putCARD32asInt(request.sibling.xid);
        }
        if ((request.valueMask & 0x40) != 0)
        {
            buffer.putCARD32asInt(request.stackMode);
        }
        if ((request.valueMask & ~0x7f) != 0)
        {
            buffer.putLISTofINT32(request.pad);
        }
    }
    //endregion

    //region Static Decoder
    public static ConfigureWindowRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        // The length is decoded first because the pad word count depends on it. It must stay first
        // to match encode, which writes it before everything else.
        int requestLength = buffer.decodeLength();
        int rawWindowId;
        // A single flag bit picks the window ID width: 1 means a full 32 bits, 0 means 29 bits.
        // The encoder sets the flag whenever any of the top three bits is set.
        if (buffer.readLowOrderNBits(1) == 1)
        {
            rawWindowId = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        }
        else
        {
            rawWindowId = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        }
        RawWINDOW window = new RawWINDOW(rawWindowId);
        // The cache key strings and sizes must match the encoder's exactly, or the per-field
        // caches on the two sides drift apart.
        int valueMask = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawConfigureWindowRequest.valueMask", 8), 16);
        short x = ((valueMask & 1) != 0) ?
            buffer.decodeINT16(clientCache.requestCache.getShortCache("RawConfigureWindowRequest.x", 8), 16) : 0;
        short y = ((valueMask & 2) != 0) ?
            buffer.decodeINT16(clientCache.requestCache.getShortCache("RawConfigureWindowRequest.y", 8), 16) : 0;
        int width = ((valueMask & 4) != 0) ?
            buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawConfigureWindowRequest.width", 8), 16) : 0;
        int height = ((valueMask & 8) != 0) ?
            buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawConfigureWindowRequest.height", 8), 16) : 0;
        int borderWidth = ((valueMask & 0x10) != 0) ?
            buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawConfigureWindowRequest.borderWidth", 8), 16) : 0;
        RawWINDOW sibling = null;
        // The sibling uses the same flag-bit and 29/32-bit scheme as the window, and it shares the
        // window cache.
        if ((valueMask & 0x20) != 0)
        {
            int rawSiblingId;
            if (buffer.readLowOrderNBits(1) == 1)
            {
                rawSiblingId = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
            }
            else
            {
                rawSiblingId = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
            }
            sibling = new RawWINDOW(rawSiblingId);
        }
        // The stack mode is carried as a StackMode enum value rather than a raw 32-bit number.
        int stackMode = ((valueMask & 0x40) != 0) ?
            buffer.decodeENUMasInt(StackMode.class) : 0;
        // The pad words are decoded only when a bit above 0x7f is set, which mirrors readBody.
        int[] pad =  ((valueMask & ~0x7f) != 0) ?
            buffer.decodeLISTofINT32(RawConfigureWindowRequest.getPadLength(requestLength, valueMask)) : null;
        RawConfigureWindowRequest request = new RawConfigureWindowRequest(clientCache.index, sequenceNumber,
            window, valueMask, x, y, width, height, borderWidth, sibling, stackMode, pad);
        ConfigureWindowRequestEnvelope result = new ConfigureWindowRequestEnvelope(request);
        return result;
    }
    //endregion

    //region Static Encoder
    public static void encode(RawConfigureWindowRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        // Request length is in 4-byte units. For example, mask 0x03 gives 20 bytes, so the length
        // is 5.
        int requestLength = ConfigureWindowRequestEnvelope.getSize(request) >> 2;
        buffer.encodeLength(requestLength);
        // IDs with any of the top three bits set need all 32 bits. Others fit in 29 bits; for
        // example, 0x00400001 gets flag 0.
        if ((request.window.xid & 0xE0000000) != 0)
        {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 32);
        }
        else
        {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 29);
        }
        buffer.encodeCARD16(request.valueMask, clientCache.requestCache.getShortCache("RawConfigureWindowRequest.valueMask", 8), 16);
        if ((request.valueMask & 1) != 0)
        {
            buffer.encodeINT16(request.x, clientCache.requestCache.getShortCache("RawConfigureWindowRequest.x", 8), 16);
        }
        if ((request.valueMask & 2) != 0)
        {
            buffer.encodeINT16(request.y, clientCache.requestCache.getShortCache("RawConfigureWindowRequest.y", 8), 16);
        }
        if ((request.valueMask & 4) != 0)
        {
            buffer.encodeCARD16(request.width, clientCache.requestCache.getShortCache("RawConfigureWindowRequest.width", 8), 16);
        }
        if ((request.valueMask & 8) != 0)
        {
            buffer.encodeCARD16(request.height, clientCache.requestCache.getShortCache("RawConfigureWindowRequest.height", 8), 16);
        }
        if ((request.valueMask & 0x10) != 0)
        {
            buffer.encodeCARD16(request.borderWidth, clientCache.requestCache.getShortCache("RawConfigureWindowRequest.borderWidth", 8), 16);
        }
        if ((request.valueMask & 0x20) != 0)
        {
            // The sibling follows the same width rule as the window, so the decoder's flag check
            // gives the right width.
            if ((request.sibling.xid & 0xE0000000) != 0)
            {
                buffer.writeLowOrderNBits(1, 1);
                buffer.encodeCARD32asInt(request.sibling.xid, clientCache.requestCache.windowCache, 32);
            }
            else
            {
                buffer.writeLowOrderNBits(0, 1);
                buffer.encodeCARD32asInt(request.sibling.xid, clientCache.requestCache.windowCache, 29);
            }
        }
        if ((request.valueMask & 0x40) != 0)
        {
            buffer.encodeENUMasInt(request.stackMode, StackMode.class);
        }
        if ((request.valueMask & ~0x7f) != 0)
        {
            buffer.encodeLISTofINT32(request.pad);
        }
    }
    //endregion

    /**
     * Initializes a new instance of ConfigureWindowRequestEnvelope.
     * @param request Request to serialize.
     */
    public ConfigureWindowRequestEnvelope(RawConfigureWindowRequest request)
    {
        super(request);
    }

    //region int getSize()
    /**
     * Gets the size, in bytes, required to store this packet in X protocol format.
     * @return Total packet size, in bytes.
     */
    public int getSize()
    {
        return ConfigureWindowRequestEnvelope.getSize(request);
    }
    //endregion

    //region void writeBody(OutputBuffer)
    public void writeBody(OutputBuffer<XByteBuffer> buffer)
    {
        // The 4 header bytes are written elsewhere, so only the body is reserved. For mask 0x03
        // that is 20 - 4 = 16 bytes.
        int size = getSize() - 4;
        XByteBuffer pos = buffer.need(size);
        ConfigureWindowRequestEnvelope.writeBody(request, pos);
    }
    //endregion

    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        ConfigureWindowRequestEnvelope.encode(request, clientCache, requestCache, buffer);
    }
}
