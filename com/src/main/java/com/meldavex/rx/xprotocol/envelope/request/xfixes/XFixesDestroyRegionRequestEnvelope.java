/*
 * Converts XFixes DestroyRegion requests, whose body is a single region id, between raw bytes, the
 * compressed bit stream and the in-memory request this envelope wraps; translate remaps the id.
 * The factory forwards each operation to the matching static method here. encode and decode code
 * the id through clientCache.requestCache.regionCache, the same field the CreateRegion envelope
 * uses. Region ids from both request types therefore feed one cache, and the encoder and decoder
 * must process them in the same order.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesDestroyRegionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final
class XFixesDestroyRegionRequestEnvelope extends XRequestEnvelope<RawXFixesDestroyRegionRequest>
{

    /**
     * Descriptor for this request type: it reports a sequence number, is not synchronous, and
     * routes each operation to the matching static method.
     */
    public static final IRequestFactory<RawXFixesDestroyRegionRequest> factory = new IRequestFactory<RawXFixesDestroyRegionRequest>()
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
            return XFixesOpCode.XFixesDestroyRegion;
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
        XFixesDestroyRegionRequestEnvelope create(RawXFixesDestroyRegionRequest req)
        {
            return new XFixesDestroyRegionRequestEnvelope(req);
        }

        @Override
        public
        XFixesDestroyRegionRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer in) throws ErrorException
        {
            // Detail and length are dropped, because the body is always a single 32-bit id.
            return XFixesDestroyRegionRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
        }

        @Override
        public
        XFixesDestroyRegionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return XFixesDestroyRegionRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public
        RawXFixesDestroyRegionRequest translate(RawXFixesDestroyRegionRequest req, ITranslator translator)
        {
            // Only the region id is remapped. The client index and sequence number come from the
            // translator, not from the original request.
            int regionTranslated = translator.translateXID(req.region.xid);
            RawREGION regionVal = new RawREGION(regionTranslated);
            return new RawXFixesDestroyRegionRequest(translator.getClientIndex(),translator.getSequenceNumber(),regionVal);
        }

    };


    public static
    XFixesDestroyRegionRequestEnvelope create(int clientIndex, long sequenceNumber, RawREGION region)
    {
        RawXFixesDestroyRegionRequest request = new RawXFixesDestroyRegionRequest(clientIndex,sequenceNumber,region);
        return new XFixesDestroyRegionRequestEnvelope(request);
    }

    public static
    XFixesDestroyRegionRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer in ) throws ErrorException
    {

        // Reads the only body field; the caller must already have consumed the header.
        int val = in.getCARD32asInt();
        RawREGION region = new RawREGION(val);


        RawXFixesDestroyRegionRequest request = new RawXFixesDestroyRegionRequest(clientIndex,sequenceNumber, region);
        return new XFixesDestroyRegionRequestEnvelope(request);
    }

    public
    static
    void writeBody(RawXFixesDestroyRegionRequest r, XByteBuffer out)
    {

        // Writes the 4 bytes that the instance writeBody reserves.
        out.putCARD32asInt(r.region.xid);

    }

    public static
    XFixesDestroyRegionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        int val;
        // The flag bit from encode selects a 32-bit or 29-bit read. Both paths go through
        // regionCache, so this call must line up with the matching encode call for the same
        // client.
        if(buffer.readLowOrderNBits(1) == 1)
        {
            val = buffer.decodeCARD32asInt(clientCache.requestCache.regionCache, 32);
        }
        else
        {
            val = buffer.decodeCARD32asInt(clientCache.requestCache.regionCache, 29);
        }
        RawREGION region = new RawREGION(val);


        RawXFixesDestroyRegionRequest request = new RawXFixesDestroyRegionRequest(clientCache.index,sequenceNumber, region);
        return new XFixesDestroyRegionRequestEnvelope(request);
    }


    public static
    void encode(RawXFixesDestroyRegionRequest r, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer out)
    {


        // a flag bit tells whether the xid needs all 32 bits or fits in 29
        if((r.region.xid & 0xe0000000) != 0)
        {
            // Example: 0x80000000 has a top bit set, so the flag is 1 and all 32 bits are coded;
            // 0x00200003 has them clear, so the flag is 0 and 29 bits are enough.
            out.writeLowOrderNBits(1, 1);
            out.encodeCARD32asInt(r.region.xid, clientCache.requestCache.regionCache, 32);
        }
        else
        {
            out.writeLowOrderNBits(0, 1);
            out.encodeCARD32asInt(r.region.xid, clientCache.requestCache.regionCache, 29);
        }
    }

    public
    XFixesDestroyRegionRequestEnvelope(RawXFixesDestroyRegionRequest req)
    {
        super(req);
    }

    @Override
    public
    int getSize()
    {
        // Always 8 bytes: a 4-byte header plus the 4-byte region id.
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
