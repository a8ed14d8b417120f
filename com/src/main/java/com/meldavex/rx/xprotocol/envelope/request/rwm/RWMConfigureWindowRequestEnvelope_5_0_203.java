/*
 * Carries one ConfigureWindow request of the Reflection Window Manager extension in its older
 * layout and moves it between four forms: the raw request object, the plain 24-byte body read and
 * written through XByteBuffer, the compressed form handled by the decode and encode buffers, and a
 * copy rebuilt for playback by a translator. Callers reach the type through the static factory,
 * chosen by major and minor opcode, which forwards to the static create, readBody and decode
 * methods. Each reader must visit the nine fields in the same order as its writer, and decode must
 * mirror encode bit for bit, including the one-bit flag before each window XID.
 */
package com.meldavex.rx.xprotocol.envelope.request.rwm;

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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMConfigureWindowRequest_5_0_203;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * The historical rendition of the Reflection Window Manager (RWM) ConfigureWindow message.
 *
 * @see RawRWMConfigureWindowRequest_5_0_203
 */
@Historical
public final class RWMConfigureWindowRequestEnvelope_5_0_203 extends XRequestEnvelope<RawRWMConfigureWindowRequest_5_0_203>
{
    /**
     * Handle for this message: it reports the major and minor opcodes, says the request carries a
     * sequence number and is not synchronous, and builds envelopes from each input form.
     */
    public static final IRequestFactory<RawRWMConfigureWindowRequest_5_0_203> factory = new IRequestFactory<RawRWMConfigureWindowRequest_5_0_203>() {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.REFLECTION_WINDOW_MANAGER;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return ReflectionWindowManagerOpCode.RWMConfigureWindow;
        }

        @Override
        public boolean hasSequenceNumber()
        {
            return true;
        }

        @Override
        public boolean isSynchronous()
        {
            return false;
        }

        @Override
        public RWMConfigureWindowRequestEnvelope_5_0_203 create(RawRWMConfigureWindowRequest_5_0_203 request)
        {
            return new RWMConfigureWindowRequestEnvelope_5_0_203(request);
        }

        // The detail byte and dataLength are not passed on, because the body has a fixed layout,
        // so the static readBody needs only the client index, sequence number and buffer.
        @Override
        public RWMConfigureWindowRequestEnvelope_5_0_203 readBody(int clientIndex, long sequenceNumber, byte detail, int dataLength, XByteBuffer buffer) throws ErrorException
        {
            return RWMConfigureWindowRequestEnvelope_5_0_203.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public RWMConfigureWindowRequestEnvelope_5_0_203 decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return RWMConfigureWindowRequestEnvelope_5_0_203.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Builds a fresh request for playback: the client index and sequence number come from the
        // translator, the source server index is set to -1, and both window XIDs are remapped
        // through translateXID, while screen, changeNum and the geometry are copied unchanged.
        @Override
        public RawRWMConfigureWindowRequest_5_0_203 translate(RawRWMConfigureWindowRequest_5_0_203 request, ITranslator translator)
        {
            int dixClientID = translator.getClientIndex();
            long sequenceNumber = translator.getSequenceNumber();
            int sourceServerIndex = -1;
            // The same local is reused for the sibling two lines down, so the window object must
            // be built before the value is overwritten.
            int translatedXID = translator.translateXID(request.window.xid);
            RawWINDOW translatedWindow = new RawWINDOW(translatedXID);
            translatedXID = translator.translateXID(request.aboveSibling.xid);
            RawWINDOW translatedAboveSibling = new RawWINDOW(translatedXID);
            return new RawRWMConfigureWindowRequest_5_0_203(dixClientID,
                                                            sequenceNumber,
                                                            sourceServerIndex,
                                                            request.screen,
                                                            request.changeNum,
                                                            translatedWindow,
                                                            translatedAboveSibling,
                                                            request.x,
                                                            request.y,
                                                            request.width,
                                                            request.height);
        }
    };

    /**
     * Wraps the given field values in a raw request and an envelope without reading or writing any
     * buffer.
     */
    public static RWMConfigureWindowRequestEnvelope_5_0_203 create(int dixClientID, long sequenceNumber, int sourceServerIndex, int screen, int changeNum, RawWINDOW window, RawWINDOW aboveSibling, int x, int y, int width, int height)
    {
        RawRWMConfigureWindowRequest_5_0_203 request = new RawRWMConfigureWindowRequest_5_0_203(dixClientID, sequenceNumber, sourceServerIndex, screen, changeNum, window, aboveSibling, x, y, width, height);
        return new RWMConfigureWindowRequestEnvelope_5_0_203(request);
    }

    /**
     * Reads the body that follows the 4-byte header, in the order writeBody puts it: INT16 source
     * server index, CARD16 screen, INT32 changeNum, two CARD32 window XIDs, INT16 x and y, then
     * CARD16 width and height, which adds up to 2+2+4+4+4+2+2+2+2 = 24 bytes.
     */
    public static RWMConfigureWindowRequestEnvelope_5_0_203 readBody(int dixClientID, long sequenceNumber, XByteBuffer buffer) throws ErrorException
    {
        // Signed 16-bit field, so the -1 that translate assigns still fits.
        int sourceServerIndex = buffer.getINT16asInt();
        int screen = buffer.getCARD16();
        int changeNum = buffer.getINT32();
        int windowXID = buffer.getCARD32asInt();
        RawWINDOW window = new RawWINDOW(windowXID);
        int aboveSiblingXID = buffer.getCARD32asInt();
        RawWINDOW aboveSibling = new RawWINDOW(aboveSiblingXID);
        int x = buffer.getINT16asInt();
        int y = buffer.getINT16asInt();
        int width = buffer.getCARD16();
        int height = buffer.getCARD16();
        RawRWMConfigureWindowRequest_5_0_203 request = new RawRWMConfigureWindowRequest_5_0_203(dixClientID, sequenceNumber, sourceServerIndex, screen, changeNum, window, aboveSibling, x, y, width, height);
        return new RWMConfigureWindowRequestEnvelope_5_0_203(request);
    }

    /**
     * Writes the fields in exactly the order readBody reads them; changing one side without the
     * other shifts every later field.
     */
    public static void writeBody(RawRWMConfigureWindowRequest_5_0_203 request, XByteBuffer buffer)
    {
        buffer.putINT16asInt(request.sourceServerIndex);
        buffer.putCARD16(request.screen);
        buffer.putINT32(request.changeNum);
        buffer.putCARD32asInt (request.window.xid);
        buffer.putCARD32asInt (request.aboveSibling.xid);
        buffer.putINT16asInt(request.x);
        buffer.putINT16asInt(request.y);
        buffer.putCARD16 (request.width);
        buffer.putCARD16 (request.height);
    }

    /**
     * Decompresses in the same field order that encode writes; the client index is taken from
     * clientCache.index rather than from a parameter.
     */
    public static RWMConfigureWindowRequestEnvelope_5_0_203 decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        int sourceServerIndex = buffer.decodeINT16asInt();
        int screen = buffer.decodeCARD16();
        int changeNum = buffer.decodeINT32();
        // One flag bit picks the width: 1 means all 32 bits follow, 0 means only 29, and both read
        // against the same windowCache that encode uses.
        int windowXID = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        RawWINDOW window = new RawWINDOW(windowXID);
        // The sibling XID has its own flag bit and shares the window cache, so it must stay after
        // the window XID to keep the bit stream aligned with encode.
        int aboveSiblingXID = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        RawWINDOW aboveSibling = new RawWINDOW(aboveSiblingXID);
        int x = buffer.decodeINT16asInt();
        int y = buffer.decodeINT16asInt();
        int width = buffer.decodeCARD16();
        int height = buffer.decodeCARD16();
        RawRWMConfigureWindowRequest_5_0_203 request = new RawRWMConfigureWindowRequest_5_0_203(clientCache.index, sequenceNumber, sourceServerIndex, screen, changeNum, window, aboveSibling, x, y, width, height);
        return new RWMConfigureWindowRequestEnvelope_5_0_203(request);
    }

    /**
     * Compresses the body field by field; both XIDs go through the window cache in clientCache, so
     * encode and decode must handle them in the same order to read back the same values.
     */
    public static void encode(RawRWMConfigureWindowRequest_5_0_203 request, ForwarderClientState clientCache, SequenceNumberQueueEntry cache, XEncodeBuffer buffer)
    {
        buffer.encodeINT16asInt(request.sourceServerIndex);
        buffer.encodeCARD16(request.screen);
        buffer.encodeINT32(request.changeNum);
        // Example: 0x00400001 has none of the top three bits set, so it gets flag 0 and 29 bits;
        // 0xA0000005 & 0xE0000000 gives 0xA0000000, so it gets flag 1 and all 32 bits.
        if ((request.window.xid & 0xE0000000) != 0)
        {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt (request.window.xid, clientCache.requestCache.windowCache, 32);
        }
        else
        {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt (request.window.xid, clientCache.requestCache.windowCache, 29);
        }
        // The sibling XID gets its own test and flag, independent of the window's.
        if ((request.aboveSibling.xid & 0xE0000000) != 0)
        {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt (request.aboveSibling.xid, clientCache.requestCache.windowCache, 32);
        }
        else
        {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt (request.aboveSibling.xid, clientCache.requestCache.windowCache, 29);
        }
        buffer.encodeINT16asInt(request.x);
        buffer.encodeINT16asInt(request.y);
        buffer.encodeCARD16 (request.width);
        buffer.encodeCARD16 (request.height);
    }

    public RWMConfigureWindowRequestEnvelope_5_0_203(RawRWMConfigureWindowRequest_5_0_203 request)
    {
        super(request);
    }

    /**
     * Must stay equal to the 24 bytes reserved in writeBody plus the header, and to the fields
     * writeBody actually puts.
     */
    @Override
    public int getSize()
    {
        //Size = 28, X Request header size = 4
        return 24 + 4;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer)
    {
        // Reserves only the body; the 4-byte header is not part of this buffer, which is why 24
        // here matches 28 minus 4 in getSize.
        XByteBuffer buffer = outputBuffer.need(24);
        writeBody(request, buffer);
    }

    /**
     * Passes the wrapped request to the static encode, which callers can also use on a raw request
     * without an envelope.
     */
    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        encode(request, clientCache, requestCache, buffer);
    }
}
