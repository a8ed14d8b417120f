/*
 * Carries one Deiconify request of the Reflection Window Manager extension, which names a single
 * window, and converts it between the raw request, the plain 8-byte body, the compressed stream
 * and a copy rebuilt for playback. The static factory, selected by major and minor opcode,
 * forwards to the static create, readBody and decode methods, and the instance methods forward to
 * the static writers. The body holds a signed 32-bit source server index followed by the window
 * XID, and readers and writers must agree on that order.
 */
package com.meldavex.rx.xprotocol.envelope.request.rwm;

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
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMDeiconifyRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * The rendition of the Reflection Window Manager (RWM) Deiconify message.
 *
 * @see RawRWMDeiconifyRequest
 */
public final class RWMDeiconifyRequestEnvelope extends XRequestEnvelope<RawRWMDeiconifyRequest>
{
    /**
     * Handle for this message: it reports the opcodes, says the request has a sequence number and
     * is not synchronous, and builds envelopes from raw, plain or compressed input.
     */
    public static final IRequestFactory<RawRWMDeiconifyRequest> factory = new IRequestFactory<RawRWMDeiconifyRequest>() {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.REFLECTION_WINDOW_MANAGER;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return ReflectionWindowManagerOpCode.RWMDeiconify;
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
        public RWMDeiconifyRequestEnvelope create(RawRWMDeiconifyRequest request)
        {
            return new RWMDeiconifyRequestEnvelope(request);
        }

        // detail and dataLength are dropped, because the body length never varies.
        @Override
        public RWMDeiconifyRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int dataLength, XByteBuffer buffer) throws ErrorException
        {
            return RWMDeiconifyRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public RWMDeiconifyRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return RWMDeiconifyRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Builds the playback copy from the translator's client index and sequence number, sets
        // the source server index to -1 and remaps the window XID through translateXID.
        @Override
        public RawRWMDeiconifyRequest translate(RawRWMDeiconifyRequest request, ITranslator translator)
        {
            int dixClientID = translator.getClientIndex();
            long sequenceNumber = translator.getSequenceNumber();
            int sourceServerIndex = -1;
            int translatedXID = translator.translateXID(request.window.xid);
            RawWINDOW translatedWindow = new RawWINDOW(translatedXID);
            return new RawRWMDeiconifyRequest(dixClientID,
                                              sequenceNumber,
                                              sourceServerIndex,
                                              translatedWindow);
        }
    };

    /**
     * Builds a raw request and its envelope straight from the given values.
     */
    public static RWMDeiconifyRequestEnvelope create(int dixClientID, long sequenceNumber, int sourceServerIndex, RawWINDOW window)
    {
        RawRWMDeiconifyRequest request = new RawRWMDeiconifyRequest(dixClientID, sequenceNumber, sourceServerIndex, window);
        return new RWMDeiconifyRequestEnvelope(request);
    }

    /**
     * Takes the 4-byte INT32 source server index and then the 4-byte CARD32 window XID, 8 bytes in
     * all, matching writeBody and getSize.
     */
    public static RWMDeiconifyRequestEnvelope readBody(int dixClientID, long sequenceNumber, XByteBuffer buffer) throws ErrorException
    {
        int sourceServerIndex = buffer.getINT32();
        int windowXID = buffer.getCARD32asInt();
        RawWINDOW window = new RawWINDOW(windowXID);
        RawRWMDeiconifyRequest request = new RawRWMDeiconifyRequest(dixClientID, sequenceNumber, sourceServerIndex, window);
        return new RWMDeiconifyRequestEnvelope(request);
    }

    /**
     * Field order must match readBody, or both values are misread.
     */
    public static void writeBody(RawRWMDeiconifyRequest request, XByteBuffer buffer)
    {
        buffer.putINT32(request.sourceServerIndex);
        buffer.putCARD32asInt(request.window.xid);
    }

    /**
     * Mirrors encode: the flag bit decides between 32 and 29 bits read against windowCache, and
     * the client index is taken from clientCache.index.
     */
    public static RWMDeiconifyRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        int sourceServerIndex = buffer.decodeINT32();
        int windowXID = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        RawWINDOW window = new RawWINDOW(windowXID);
        RawRWMDeiconifyRequest request = new RawRWMDeiconifyRequest(clientCache.index, sequenceNumber, sourceServerIndex, window);
        return new RWMDeiconifyRequestEnvelope(request);
    }

    /**
     * Example: XID 0x00E00010 has its top three bits clear, so it gets flag 0 and 29 bits;
     * 0x40000001 & 0xE0000000 is 0x40000000, so it gets flag 1 and 32 bits.
     */
    public static void encode(RawRWMDeiconifyRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry cache, XEncodeBuffer buffer)
    {
        buffer.encodeINT32(request.sourceServerIndex);
        /*
         * A flag bit tells whether any of the upper 3 bits of the XID are set; if so all 32 bits
         * are sent, otherwise only the lower 29 bits
         * */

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
    }

    public RWMDeiconifyRequestEnvelope(RawRWMDeiconifyRequest request)
    {
        super(request);
    }

    /**
     * 12 is the 8-byte body plus the 4-byte header, and must agree with the 8 reserved in
     * writeBody.
     */
    @Override
    public int getSize()
    {
        //Size = 12, X Request header size = 4
        return 8 + 4;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer)
    {
        // Reserves the body only; the header is handled outside this buffer.
        XByteBuffer buffer = outputBuffer.need(8);
        writeBody(request, buffer);
    }

    /**
     * Forwards the wrapped request to the static encode so that envelopes and raw requests share
     * one code path.
     */
    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        encode(request, clientCache, requestCache, buffer);
    }
}
