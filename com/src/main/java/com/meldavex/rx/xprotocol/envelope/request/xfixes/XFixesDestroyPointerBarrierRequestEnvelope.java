/*
 * Converts XFixes DestroyPointerBarrier requests, whose body is a single barrier id, between raw
 * bytes, the compressed bit stream and the in-memory request this envelope wraps. The factory
 * reports the opcode pair and forwards readBody, decode and translate to the static methods here,
 * and translate remaps the barrier id. encode and decode carry no length field because the size is
 * fixed at 8 bytes. They code the id without any cache, so this request keeps no state from one
 * call to the next.
 */
package com.meldavex.rx.xprotocol.envelope.request.xfixes;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawBARRIER;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesDestroyPointerBarrierRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final
class XFixesDestroyPointerBarrierRequestEnvelope extends XRequestEnvelope<RawXFixesDestroyPointerBarrierRequest>
{

    /**
     * Descriptor for this request type: it reports a sequence number, is not synchronous, and
     * routes each operation to the matching static method.
     */
    public static final IRequestFactory<RawXFixesDestroyPointerBarrierRequest> factory = new IRequestFactory<RawXFixesDestroyPointerBarrierRequest>()
    {

        @Override
        public
        OpCode getMajorOpCode()
        {
            return OpCode.XFIXES;
        }

        @Override
        public
        Enum getMinorOpCode()
        {
            return XFixesOpCode.XFixesDestroyPointerBarrier;
        }

        @Override
        public
        boolean hasSequenceNumber()
        {
            return true;
        }

        @Override
        public
        boolean isSynchronous()
        {
            return false;
        }

        @Override
        public
        XFixesDestroyPointerBarrierRequestEnvelope create(RawXFixesDestroyPointerBarrierRequest req)
        {
            return new XFixesDestroyPointerBarrierRequestEnvelope(req);
        }

        @Override
        public
        XFixesDestroyPointerBarrierRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer in) throws ErrorException
        {
            // Both detail and length are dropped, since the body is always one 32-bit id.
            return XFixesDestroyPointerBarrierRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
        }

        @Override
        public
        XFixesDestroyPointerBarrierRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return XFixesDestroyPointerBarrierRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public
        RawXFixesDestroyPointerBarrierRequest translate(RawXFixesDestroyPointerBarrierRequest req, ITranslator translator)
        {
            // Only the barrier id is remapped. The client index and sequence number come from the
            // translator, not from the original request.
            int regionTranslated = translator.translateXID(req.barrier.xid);
            RawBARRIER barrierVal = new RawBARRIER(regionTranslated);
            return new RawXFixesDestroyPointerBarrierRequest(translator.getClientIndex(),translator.getSequenceNumber(),barrierVal);
        }

    };


    public static
    XFixesDestroyPointerBarrierRequestEnvelope create(int clientIndex, long sequenceNumber, RawBARRIER barrier)
    {
        RawXFixesDestroyPointerBarrierRequest request = new RawXFixesDestroyPointerBarrierRequest(clientIndex,sequenceNumber,barrier);
        return new XFixesDestroyPointerBarrierRequestEnvelope(request);
    }

    public static
    XFixesDestroyPointerBarrierRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer in ) throws ErrorException
    {

        // Reads the only body field; the caller must already have consumed the header.
        int barrierInt = in.getCARD32asInt();
        RawBARRIER barrier = new RawBARRIER(barrierInt);


        RawXFixesDestroyPointerBarrierRequest request = new RawXFixesDestroyPointerBarrierRequest(clientIndex,sequenceNumber, barrier);
        return new XFixesDestroyPointerBarrierRequestEnvelope(request);
    }

    public
    static
    void writeBody(RawXFixesDestroyPointerBarrierRequest r, XByteBuffer out)
    {

        // Writes the 4 bytes that the instance writeBody reserves.
        out.putCARD32asInt(r.barrier.xid);
    }

    public static
    XFixesDestroyPointerBarrierRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        int barrierInt;
        // The flag bit written by encode selects a 32-bit or 29-bit read of the id. No cache is
        // passed here, unlike for region ids, so each id is coded on its own.
        if(buffer.readLowOrderNBits(1) == 1)
        {
            barrierInt = buffer.decodeCARD32asInt(32);
        }
        else
        {
            barrierInt = buffer.decodeCARD32asInt(29);
        }
        RawBARRIER barrier = new RawBARRIER(barrierInt);


        RawXFixesDestroyPointerBarrierRequest request = new RawXFixesDestroyPointerBarrierRequest(clientCache.index,sequenceNumber, barrier);
        return new XFixesDestroyPointerBarrierRequestEnvelope(request);
    }


    public static
    void encode(RawXFixesDestroyPointerBarrierRequest r, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer out)
    {

        // a flag bit tells whether the xid needs all 32 bits or fits in 29
        if((r.barrier.xid & 0xe0000000) != 0)
        {
            // An id with any of its top three bits set, such as 0x40000001, needs the full 32
            // bits; an id such as 0x00600002 fits in 29.
            out.writeLowOrderNBits(1, 1);
            out.encodeCARD32asInt(r.barrier.xid, 32);
        }
        else
        {
            out.writeLowOrderNBits(0, 1);
            out.encodeCARD32asInt(r.barrier.xid, 29);
        }


    }

    public
    XFixesDestroyPointerBarrierRequestEnvelope(RawXFixesDestroyPointerBarrierRequest req)
    {
        super(req);
    }

    @Override
    public
    int getSize()
    {
        // Always 8 bytes: a 4-byte header plus the 4-byte barrier id.
        return 8;
    }

    @Override
    public
    void writeBody(OutputBuffer<XByteBuffer> result)
    {
        // Only the 4-byte body is reserved, because the header is not counted here.
        XByteBuffer buffer = result.need(4);
        writeBody(request, buffer);
    }

    @Override
    public
    void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        encode(request,clientCache,requestCache,buffer);
    }


}
