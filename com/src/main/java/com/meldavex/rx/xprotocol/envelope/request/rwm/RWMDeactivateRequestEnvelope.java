/*
 * Carries one Deactivate request of the Reflection Window Manager extension, which names a single
 * window, and converts it between the raw request, the plain 8-byte body, the compressed stream
 * and a copy rebuilt for playback. The static factory, chosen by major and minor opcode, forwards
 * to the static create, readBody and decode methods, and the instance methods forward to the
 * static writers. The body is a signed 32-bit source server index followed by the window XID, and
 * every reader must take them in the order its writer puts them.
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
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMDeactivateRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * The rendition of the Reflection Window Manager (RWM) Deactivate message.
 *
 * @see RawRWMDeactivateRequest
 */
public final class RWMDeactivateRequestEnvelope extends XRequestEnvelope<RawRWMDeactivateRequest>
{
    /**
     * Handle for this message: it reports the opcodes, marks the request as carrying a sequence
     * number and as not synchronous, and builds envelopes from each form.
     */
    public static final IRequestFactory<RawRWMDeactivateRequest> factory = new IRequestFactory<RawRWMDeactivateRequest>() {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.REFLECTION_WINDOW_MANAGER;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return ReflectionWindowManagerOpCode.RWMDeactivate;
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
        public RWMDeactivateRequestEnvelope create(RawRWMDeactivateRequest request)
        {
            return new RWMDeactivateRequestEnvelope(request);
        }

        // detail and dataLength are not forwarded, because the body has a fixed 8-byte layout.
        @Override
        public RWMDeactivateRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int dataLength, XByteBuffer buffer) throws ErrorException
        {
            return RWMDeactivateRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public RWMDeactivateRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return RWMDeactivateRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Rebuilds the request for playback with the translator's client index and sequence
        // number, a source server index of -1, and the window XID remapped through translateXID.
        @Override
        public RawRWMDeactivateRequest translate(RawRWMDeactivateRequest request, ITranslator translator)
        {
            int dixClientID = translator.getClientIndex();
            long sequenceNumber = translator.getSequenceNumber();
            int sourceServerIndex = -1;
            int translatedXID = translator.translateXID(request.window.xid);
            RawWINDOW translatedWindow = new RawWINDOW(translatedXID);
            return new RawRWMDeactivateRequest(dixClientID,
                                               sequenceNumber,
                                               sourceServerIndex,
                                               translatedWindow);
        }
    };

    /**
     * Wraps the given values in a raw request and an envelope without touching any buffer.
     */
    public static RWMDeactivateRequestEnvelope create(int dixClientID, long sequenceNumber, int sourceServerIndex, RawWINDOW window)
    {
        RawRWMDeactivateRequest request = new RawRWMDeactivateRequest(dixClientID, sequenceNumber, sourceServerIndex, window);
        return new RWMDeactivateRequestEnvelope(request);
    }

    /**
     * Reads an INT32 source server index and then a CARD32 window XID, 4 + 4 = 8 bytes, which
     * matches writeBody and getSize.
     */
    public static RWMDeactivateRequestEnvelope readBody(int dixClientID, long sequenceNumber, XByteBuffer buffer) throws ErrorException
    {
        int sourceServerIndex = buffer.getINT32();
        int windowXID = buffer.getCARD32asInt();
        RawWINDOW window = new RawWINDOW(windowXID);
        RawRWMDeactivateRequest request = new RawRWMDeactivateRequest(dixClientID, sequenceNumber, sourceServerIndex, window);
        return new RWMDeactivateRequestEnvelope(request);
    }

    /**
     * Puts the two fields in the order readBody expects; swapping them would misread both.
     */
    public static void writeBody(RawRWMDeactivateRequest request, XByteBuffer buffer)
    {
        buffer.putINT32(request.sourceServerIndex);
        buffer.putCARD32asInt(request.window.xid);
    }

    /**
     * Decompresses in the order encode writes; the flag bit selects a 32-bit or 29-bit read from
     * windowCache, and the client index comes from clientCache.index.
     */
    public static RWMDeactivateRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        int sourceServerIndex = buffer.decodeINT32();
        int windowXID = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        RawWINDOW window = new RawWINDOW(windowXID);
        RawRWMDeactivateRequest request = new RawRWMDeactivateRequest(clientCache.index, sequenceNumber, sourceServerIndex, window);
        return new RWMDeactivateRequestEnvelope(request);
    }

    /**
     * Example: XID 0x01200003 masked with 0xE0000000 gives 0, so it takes the 0 flag and 29 bits;
     * 0x20000000 gives a nonzero result and takes the 32-bit path.
     */
    public static void encode(RawRWMDeactivateRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry cache, XEncodeBuffer buffer)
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

    public RWMDeactivateRequestEnvelope(RawRWMDeactivateRequest request)
    {
        super(request);
    }

    /**
     * Must stay equal to the 8 bytes reserved in writeBody plus the header.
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
        // Reserves only the body, since the 4-byte header is outside this buffer.
        XByteBuffer buffer = outputBuffer.need(8);
        writeBody(request, buffer);
    }

    /**
     * Forwards the wrapped request to the static encode, keeping one code path for envelopes and
     * raw requests.
     */
    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        encode(request, clientCache, requestCache, buffer);
    }
}
