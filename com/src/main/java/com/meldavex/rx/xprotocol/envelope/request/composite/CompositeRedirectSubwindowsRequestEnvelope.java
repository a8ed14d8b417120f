/*
 * Handles the Composite extension's RedirectSubwindows request, whose body is a window id and a
 * one-byte update mode followed by three pad bytes. The factory gives the opcodes and flags, and
 * forwards parsing and decompression to the static readBody and decode. The envelope's instance
 * methods forward serialisation and compression to writeBody and encode. In the compressed stream
 * the window id is sent as a one-bit width flag followed by 29 or 32 bits through the client's
 * shared window cache. After it, the update mode is sent as an enum of CompositeUpdateType with no
 * cache. Decode has to read these pieces in exactly the order encode writes them.
 */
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.composite.RawCompositeRedirectSubwindowsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeOpCode;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeUpdateType;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * The Composite::RedirectSubwindows request body is laid out as follows:<pre>
 * window:WINDOW
 * update:CARD8[CompositeUpdate]
 * pad0:CARD8
 * pad1:CARD8
 * pad2:CARD8
 * </pre>
 */
public final class CompositeRedirectSubwindowsRequestEnvelope extends XRequestEnvelope<RawCompositeRedirectSubwindowsRequest>
{
    /**
     * Identifies the request as major opcode COMPOSITE with minor opcode
     * CompositeRedirectSubwindows. It is marked as carrying a sequence number and as not
     * synchronous.
     */
    public static final IRequestFactory<RawCompositeRedirectSubwindowsRequest> factory = new IRequestFactory<RawCompositeRedirectSubwindowsRequest>()
    {
        public OpCode getMajorOpCode()
        {
            return OpCode.COMPOSITE;
        }

        public Enum getMinorOpCode()
        {
            return CompositeOpCode.CompositeRedirectSubwindows;
        }

        public boolean hasSequenceNumber()
        {
            return true;
        }

        public boolean isSynchronous()
        {
            return false;
        }

        @Override
        public CompositeRedirectSubwindowsRequestEnvelope create(RawCompositeRedirectSubwindowsRequest request)
        {
            return new CompositeRedirectSubwindowsRequestEnvelope(request);
        }

        public CompositeRedirectSubwindowsRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data,
                                                                   int bodyLength, XByteBuffer buffer) throws ErrorException
        {
            return CompositeRedirectSubwindowsRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        public CompositeRedirectSubwindowsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                                                 ForwarderClientState clientCache, XDecodeBuffer decodeBuffer)
        {
            return CompositeRedirectSubwindowsRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decodeBuffer);
        }


        // Only the window is a resource id, so only it is mapped through the translator. The
        // update mode is copied as is. The client index and sequence number are replaced with the
        // translator's values.
        public RawCompositeRedirectSubwindowsRequest translate(RawCompositeRedirectSubwindowsRequest request, ITranslator translator)
        {
            RawWINDOW window;
            {
                int xid = translator.translateXID(request.window.xid);
                window = new RawWINDOW(xid);
            }

            return new RawCompositeRedirectSubwindowsRequest(translator.getClientIndex(), translator.getSequenceNumber(), window, request.update);
        }
    };
    public static CompositeRedirectSubwindowsRequestEnvelope create(int clientIndex, long sequenceId, RawWINDOW window, int update)
    {
        RawCompositeRedirectSubwindowsRequest request = new RawCompositeRedirectSubwindowsRequest(clientIndex, sequenceId, window, update);
        return new CompositeRedirectSubwindowsRequestEnvelope(request);
    }

    /**
     * Reads 4 bytes of window id and 1 byte of update mode, then steps past the padding. This
     * consumes the full 8-byte body.
     */
    public static CompositeRedirectSubwindowsRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer inputBuffer) throws ErrorException
    {
        // RawWINDOW window = 4 bytes
        int xidOfWindow = inputBuffer.getCARD32asInt();
        RawWINDOW window = new RawWINDOW(xidOfWindow);
        // CARD8 update = 1 byte
        int update = inputBuffer.getCARD8asInt();
        // The three pad bytes must be skipped so the buffer sits just after this request's body.
        inputBuffer.skipPAD8(3);
        RawCompositeRedirectSubwindowsRequest result = new RawCompositeRedirectSubwindowsRequest(clientIndex, sequenceNumber, window, update);
        return new CompositeRedirectSubwindowsRequestEnvelope(result);
    }

    /**
     * Mirrors readBody: 4 + 1 + 3 = 8 bytes, matching the need(8) in the instance writeBody.
     */
    public static void writeBody(RawCompositeRedirectSubwindowsRequest input, XByteBuffer outputBuffer)
    {
        // RawWINDOW window = 4 bytes
        outputBuffer.putCARD32asInt(input.window.xid);
        // CARD8 update = 1 byte
        outputBuffer.putCARD8asInt(input.update);
        // pad 3
        outputBuffer.putPAD8(3);
    }

    /**
     * Reads the flag bit first and then decodes 32 or 29 bits of xid through windowCache. The
     * NameWindowPixmap envelope uses the same window cache. Because encode writes the enum after
     * the window, the enum is read after it here.
     */
    public static CompositeRedirectSubwindowsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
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
        // get the update enum. No cache
        int update = decodeBuffer.decodeENUMasInt(CompositeUpdateType.class);
        // The client index is taken from the forwarder's per-client state, since the compressed
        // stream does not carry it.
        RawCompositeRedirectSubwindowsRequest value = new RawCompositeRedirectSubwindowsRequest(clientCache.index, sequenceNumber, window, update);
        return new CompositeRedirectSubwindowsRequestEnvelope(value);
    }

    /**
     * Example: window xid 0x00400001 has its top three bits clear, so a 0 flag and 29 bits are
     * written. Xid 0xE0000001 fails the mask test, so a 1 flag and all 32 bits are written. Either
     * way the window cache is used, and the update enum is written after the window.
     */
    public static void encode(RawCompositeRedirectSubwindowsRequest input, ForwarderClientState clientCache,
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
        // then encode the update ENUM
        encodeBuffer.encodeENUMasInt(input.update, CompositeUpdateType.class);
    }

    public CompositeRedirectSubwindowsRequestEnvelope(RawCompositeRedirectSubwindowsRequest request)
    {
        super(request);
    }


    /**
     * 12 bytes is the 4-byte X request header plus the 8-byte body.
     */
    @Override
    public int getSize()
    {
        return 12;
    }

    /**
     * Asks for exactly the 8 bytes that the static writeBody writes, pad included.
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // 8 bytes for the body
        XByteBuffer outputBuffer = output.need(8);
        writeBody(request, outputBuffer);
    }

    /**
     * Compresses this envelope's own request through the static encode, using the given client
     * state and buffer.
     */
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
