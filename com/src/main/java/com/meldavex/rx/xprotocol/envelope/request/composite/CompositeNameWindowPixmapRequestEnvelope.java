package com.meldavex.rx.xprotocol.envelope.request.composite;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.composite.RawCompositeNameWindowPixmapRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * The Composite::NameWindowPixmap request body is laid out as follows:<pre>
 * window:WINDOW
 * pixmap:PIXMAP
 * </pre>
 */
public final class CompositeNameWindowPixmapRequestEnvelope extends XRequestEnvelope<RawCompositeNameWindowPixmapRequest>
{
    /**
     * Registers this envelope under the Composite major opcode and the NameWindowPixmap minor
     * opcode. The read, decode, create and translate paths all produce the same
     * RawCompositeNameWindowPixmapRequest.
     */
    public static final IRequestFactory<RawCompositeNameWindowPixmapRequest> factory = new IRequestFactory<RawCompositeNameWindowPixmapRequest>()
    {
        public OpCode getMajorOpCode()
        {
            return OpCode.COMPOSITE;
        }

        public Enum getMinorOpCode()
        {
            return CompositeOpCode.CompositeNameWindowPixmap;
        }

        public boolean hasSequenceNumber()
        {
            return true;
        }

        // Marked asynchronous here, unlike QueryVersion in this package, which reports true.
        public boolean isSynchronous()
        {
            return false;
        }

        @Override
        public CompositeNameWindowPixmapRequestEnvelope create(RawCompositeNameWindowPixmapRequest request)
        {
            return new CompositeNameWindowPixmapRequestEnvelope(request);
        }

        // The data byte and bodyLength are ignored because the body is always two 4-byte XIDs in a
        // fixed order.
        public CompositeNameWindowPixmapRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data,
                                                                 int bodyLength, XByteBuffer buffer) throws ErrorException
        {
            return CompositeNameWindowPixmapRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        public CompositeNameWindowPixmapRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                                               ForwarderClientState clientCache, XDecodeBuffer decodeBuffer)
        {
            return CompositeNameWindowPixmapRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decodeBuffer);
        }


        // Both XIDs are remapped through the translator. The client index and sequence number also
        // come from the translator, not from the incoming request.
        public RawCompositeNameWindowPixmapRequest translate(RawCompositeNameWindowPixmapRequest request, ITranslator translator)
        {
            RawWINDOW window;
            {
                int xid = translator.translateXID(request.window.xid);
                window = new RawWINDOW(xid);
            }

            RawPIXMAP pixmap;
            {
                int xid = translator.translateXID(request.pixmap.xid);
                pixmap = new RawPIXMAP(xid);
            }

            return new RawCompositeNameWindowPixmapRequest(translator.getClientIndex(), translator.getSequenceNumber(), window, pixmap);
        }
    };
    public static CompositeNameWindowPixmapRequestEnvelope create(int clientIndex, long sequenceId, RawWINDOW window, RawPIXMAP pixmap)
    {
        RawCompositeNameWindowPixmapRequest request = new RawCompositeNameWindowPixmapRequest(clientIndex, sequenceId, window, pixmap);
        return new CompositeNameWindowPixmapRequestEnvelope(request);
    }

    public static CompositeNameWindowPixmapRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer inputBuffer) throws ErrorException
    {
        // RawWINDOW window = 4 bytes
        int xidOfWindow = inputBuffer.getCARD32asInt();
        RawWINDOW window = new RawWINDOW(xidOfWindow);
        // RawPIXMAP pixmap = 4 bytes
        int xidOfPixmap = inputBuffer.getCARD32asInt();
        RawPIXMAP pixmap = new RawPIXMAP(xidOfPixmap);
        RawCompositeNameWindowPixmapRequest result = new RawCompositeNameWindowPixmapRequest(clientIndex, sequenceNumber, window, pixmap);
        return new CompositeNameWindowPixmapRequestEnvelope(result);
    }

    public static void writeBody(RawCompositeNameWindowPixmapRequest input, XByteBuffer outputBuffer)
    {
        // RawWINDOW window = 4 bytes
        outputBuffer.putCARD32asInt(input.window.xid);
        // RawPIXMAP pixmap = 4 bytes
        outputBuffer.putCARD32asInt(input.pixmap.xid);
    }

    /**
     * Must read exactly what encode wrote, in the same order: window flag, window xid, pixmap
     * flag, pixmap xid. The window uses windowCache and the pixmap uses drawableCache. Using a
     * different cache on either side leaves encoder and decoder out of step for every later
     * request.
     */
    public static CompositeNameWindowPixmapRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                                                  ForwarderClientState clientCache, XDecodeBuffer decodeBuffer)
    {
        // get the RawWINDOW xid.
        RawWINDOW window;
        // a 1-bit flag tells whether the xid uses its top three bits
        if (decodeBuffer.readLowOrderNBits(1) == 1)
        {
            // top bits in use: decode all 32 bits
            int xid = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
            window = new RawWINDOW(xid);
        }
        else
        {
            // top bits clear: only the low 29 bits were encoded
            int xid = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
            window = new RawWINDOW(xid);
        }
        // get the RawPIXMAP
        RawPIXMAP pixmap;
        // a 1-bit flag tells whether the xid uses its top three bits
        if (decodeBuffer.readLowOrderNBits(1) == 1)
        {
            // top bits in use: decode all 32 bits
            int xid = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32);
            pixmap = new RawPIXMAP(xid);
        }
        else
        {
            // top bits clear: only the low 29 bits were encoded
            int xid = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
            pixmap = new RawPIXMAP(xid);
        }
        // The client index comes from the forwarder state, since it is not carried in the encoded
        // stream.
        RawCompositeNameWindowPixmapRequest value = new RawCompositeNameWindowPixmapRequest(clientCache.index, sequenceNumber, window, pixmap);
        return new CompositeNameWindowPixmapRequestEnvelope(value);
    }


    /**
     * The mask 0xE0000000 tests the top three bits of each XID. For example, 0x00400001 has them
     * clear, so a 0 flag and 29 bits are sent. 0x20000000 has bit 29 set, so a 1 flag and all 32
     * bits follow.
     */
    public static void encode(RawCompositeNameWindowPixmapRequest input, ForwarderClientState clientCache,
                              SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer)
    {
        // first encode window.xid
        // a 1-bit flag tells the decoder whether all 32 bits or only the low 29 bits follow
        if ((input.window.xid & 0xE0000000) != 0)
        {
            // top three bits in use
            encodeBuffer.writeLowOrderNBits(1, 1);
            // encode the full 32-bit window xid
            encodeBuffer.encodeCARD32asInt(input.window.xid, clientCache.requestCache.windowCache, 32);
        }
        else
        {
            // top three bits clear
            encodeBuffer.writeLowOrderNBits(0, 1);
            // encode only the low 29 bits
            encodeBuffer.encodeCARD32asInt(input.window.xid, clientCache.requestCache.windowCache, 29);
        }
        // then encode pixmap.xid the same way, using the drawable cache
        if ((input.pixmap.xid & 0xE0000000) != 0)
        {
            // top three bits in use
            encodeBuffer.writeLowOrderNBits(1, 1);
            // encode the full 32-bit pixmap xid
            encodeBuffer.encodeCARD32asInt(input.pixmap.xid, clientCache.requestCache.drawableCache, 32);
        }
        else
        {
            // top three bits clear
            encodeBuffer.writeLowOrderNBits(0, 1);
            // encode only the low 29 bits
            encodeBuffer.encodeCARD32asInt(input.pixmap.xid, clientCache.requestCache.drawableCache, 29);
        }
    }

    public CompositeNameWindowPixmapRequestEnvelope(RawCompositeNameWindowPixmapRequest request)
    {
        super(request);
    }


    /**
     * A 4-byte request header plus the 8-byte body (window and pixmap) gives 12 bytes, or three
     * 4-byte units.
     */
    @Override
    public int getSize()
    {
        return 12;
    }

    /**
     * Only the body is written here, while getSize also counts the 4 header bytes. The 8 reserved
     * must equal what the static writeBody puts.
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // 8 bytes for the body
        XByteBuffer outputBuffer = output.need(8);
        writeBody(request, outputBuffer);
    }

    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer)
    {
        encode(request, clientCache, requestCache, encodeBuffer);
    }
}
// Local Variables:
// mode: java
// c-basic-offset: 4
// tab-width: 4
// End:
