/*
 * Carries the pseudo request that sets idle time, made of three signed 32-bit values: time1, time2
 * and timerId. The factory maps the pseudo-request major opcode and the SetIdleTime minor opcode
 * onto this envelope, and builds it from raw bytes, from compressed input or from an existing
 * request. The plain form is three INT32 words, read and written in the same order. In the
 * compressed form, time1 and time2 go through the per-client request caches for high-order and
 * low-order time, and timerId is sent without a cache. Encode and decode reach those caches
 * through ForwarderClientState, so both sides must use them in the same order.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetIdleTimeRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SetIdleTimeRequestEnvelope extends XRequestEnvelope<RawSetIdleTimeRequest>
{
    public static final IRequestFactory<RawSetIdleTimeRequest> factory = new IRequestFactory<RawSetIdleTimeRequest>()
    {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.PSEUDO_REQUEST;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return PseudoRequestsOpCode.SetIdleTime;
        }

        @Override
        public boolean hasSequenceNumber()
        {
            return false;
        }

        @Override
        public boolean isSynchronous()
        {
            return false;
        }

        @Override
        public SetIdleTimeRequestEnvelope create(RawSetIdleTimeRequest obj)
        {
            return new SetIdleTimeRequestEnvelope(obj);
        }

        @Override
        public SetIdleTimeRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte minor, int remainingLength, XByteBuffer buffer) throws ErrorException
        {
            return SetIdleTimeRequestEnvelope.readBody(buffer);
        }

        @Override
        public SetIdleTimeRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return SetIdleTimeRequestEnvelope.decode(clientCache, buffer);
        }

        // No field here is passed to the translator, so translation returns the request unchanged.
        @Override
        public RawSetIdleTimeRequest translate(RawSetIdleTimeRequest obj, ITranslator translator)
        {
            return obj;
        }
    };

    public static SetIdleTimeRequestEnvelope create(int time1, int time2, int timerId)
    {
        RawSetIdleTimeRequest obj = new RawSetIdleTimeRequest(time1, time2, timerId);
        return new SetIdleTimeRequestEnvelope(obj);
    }

    public static SetIdleTimeRequestEnvelope readBody(XByteBuffer buffer) throws ErrorException
    {
        // Field order must match writeBody: time1, then time2, then timerId. That makes twelve
        // bytes in all, with no padding.
        int time1 = buffer.getINT32();
        int time2 = buffer.getINT32();
        int timerId = buffer.getINT32();

        RawSetIdleTimeRequest obj = new RawSetIdleTimeRequest(time1, time2, timerId);
        return new SetIdleTimeRequestEnvelope(obj);
    }

    public static void writeBody(RawSetIdleTimeRequest obj, XByteBuffer buffer)
    {
        buffer.putINT32(obj.time1);
        buffer.putINT32(obj.time2);
        buffer.putINT32(obj.timerId);
    }

    public static SetIdleTimeRequestEnvelope decode(ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        // time1 goes through the highOrderTime cache and time2 through lowOrderTime, each at the
        // full 32 bits. Swapping either the caches or the widths would make decode disagree with
        // what encode wrote.
        int time1 = buffer.decodeINT32(clientCache.requestCache.highOrderTime, 32);
        int time2 = buffer.decodeINT32(clientCache.requestCache.lowOrderTime, 32);
        // timerId is read with no cache, which matches the uncached encodeINT32 call on the encode
        // side.
        int timerId = buffer.decodeINT32();

        RawSetIdleTimeRequest obj = new RawSetIdleTimeRequest(time1, time2, timerId);
        return new SetIdleTimeRequestEnvelope(obj);
    }

    public static void encode(RawSetIdleTimeRequest obj, ForwarderClientState clientCache, SequenceNumberQueueEntry sequenceCache, XEncodeBuffer buffer)
    {
        // This must follow the same order, caches and widths as decode: highOrderTime for time1,
        // lowOrderTime for time2, then timerId uncached.
        buffer.encodeINT32(obj.time1, clientCache.requestCache.highOrderTime, 32);
        buffer.encodeINT32(obj.time2, clientCache.requestCache.lowOrderTime, 32);
        buffer.encodeINT32(obj.timerId);
    }

    public SetIdleTimeRequestEnvelope(RawSetIdleTimeRequest obj)
    {
        super(obj);
    }

    @Override
    public boolean hasSequenceNumber()
    {
        return false;
    }

    @Override
    public int getSize()
    {
        // Sixteen bytes in total, which is one 4-byte word beyond the twelve bytes that writeBody
        // reserves.
        return 4 * 4;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer)
    {
        // Reserves exactly the 12-byte body before the static writeBody fills it.
        XByteBuffer _buffer = buffer.need(3 * 4);
        writeBody(request, _buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry sequenceCache, XEncodeBuffer buffer)
    {
        encode(request, clientCache, sequenceCache, buffer);
    }
}
