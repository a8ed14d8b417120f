/*
 * Wraps an X GetGeometry request, whose body is a single 32-bit drawable ID, and converts it
 * between raw wire bytes, a compressed stream, arguments, and a translated replay copy. The static
 * factory lets dispatch code keyed on GET_GEOMETRY reach these static methods. In the compressed
 * form, the drawable ID is preceded by a one-bit width flag and is coded through the client's
 * shared drawable cache. Encode and decode must therefore agree on bit order, widths and cache
 * state.
 */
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.request.RawGetGeometryRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GetGeometryRequestEnvelope extends XRequestEnvelope<RawGetGeometryRequest> {
    /**
     * Factory for the GET_GEOMETRY opcode, with no minor opcode. readBody ignores detail and
     * length because the body is always one CARD32.
     */
    public static final IRequestFactory<RawGetGeometryRequest> factory = new IRequestFactory<RawGetGeometryRequest>(){
        public OpCode getMajorOpCode() {
            return OpCode.GET_GEOMETRY;
        }

        public Enum getMinorOpCode() {
            return null;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return true;
        }
        
        /**
         * Creates a new RequestEnvelope wrapper instance around the item.
         * @param item The request to wrap
         * @return The wrapper instance.
         */
        public GetGeometryRequestEnvelope create(RawGetGeometryRequest item) {
            return new GetGeometryRequestEnvelope(item);
        }

        /**
         * Reads the request body and returns a request envelope.
         * @param clientIndex The client offset
         * @param sequenceNumber The sequence number for the request
         * @param detail The request detail specified in the detail and length pair
         * @param length the length specified in the detail and length pair
         * @param in The input buffer.
         * @return The request envelope.
         */
        public GetGeometryRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer in) throws ErrorException {
            return GetGeometryRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
        }
        
        public GetGeometryRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry state, ForwarderClientState clientState, XDecodeBuffer in) {
            return GetGeometryRequestEnvelope.decode(sequenceNumber, state, clientState, in);
        }
        
        // The recorded drawable XID is remapped through the translator, and the client index and
        // sequence number are taken from the translator.
        public RawGetGeometryRequest translate(RawGetGeometryRequest operation, ITranslator translator) {
            int xid      = translator.translateXID(operation.drawableID.xid);
            RawDRAWABLE drawable = new RawDRAWABLE(xid);
            return new RawGetGeometryRequest(translator.getClientIndex(), translator.getSequenceNumber(), drawable);
        }
    };

    /*
     * ArgList for GetGeometry Request
     * 
     */
    public static GetGeometryRequestEnvelope create(int clientIndex, long sequenceNumber, RawDRAWABLE drawable) {
        // Builds an envelope straight from arguments, with no buffer involved.
        RawGetGeometryRequest request = new RawGetGeometryRequest(clientIndex, sequenceNumber, drawable);
        return new GetGeometryRequestEnvelope(request);
    }
    
    public static GetGeometryRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer xbuf) throws ErrorException {
        // The body holds only the drawable ID, read as one CARD32.
        int value = xbuf.getCARD32asInt();
        RawDRAWABLE drawable = new RawDRAWABLE(value);
        RawGetGeometryRequest request = new RawGetGeometryRequest(clientIndex, sequenceNumber, drawable);
        return new GetGeometryRequestEnvelope(request);
    }
    
    public static void writeBody(RawGetGeometryRequest request, XByteBuffer xbuf) {
        xbuf.putCARD32asInt(request.drawableID.xid);
    }
    
    public static GetGeometryRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry state, ForwarderClientState clientState, XDecodeBuffer in) {
        int value;
        // This first bit is the width flag written by encode: 1 means the ID was coded in 32 bits,
        // 0 means 29 bits. It must be read before the ID, since encode writes it first.
        if (in.readLowOrderNBits(1) == 1)
            value = in.decodeCARD32asInt(clientState.requestCache.drawableCache, 32);
        else
            value = in.decodeCARD32asInt(clientState.requestCache.drawableCache, 29);
        RawDRAWABLE drawable = new RawDRAWABLE(value);

        // The client index comes from the forwarder client state; the queue entry parameter is not
        // used.
        RawGetGeometryRequest request = new RawGetGeometryRequest(clientState.index, sequenceNumber, drawable);
        return new GetGeometryRequestEnvelope(request);
    }
    
    public static void encode(RawGetGeometryRequest request, ForwarderClientState clientState, SequenceNumberQueueEntry state, XEncodeBuffer out) {
        // The mask 0xE0000000 selects the top three bits, and the ID needs all 32 bits if any of
        // them is set. For example, 0x00400001 has them clear and takes the 29-bit branch, while
        // 0x20000000 sets bit 29 and takes the 32-bit branch.
        if ((request.drawableID.xid & 0xE0000000) != 0) {
            out.writeLowOrderNBits(1,1); // drawable ID needs all 32 bits
            // Both branches code through the same drawable cache that decode uses, so only the bit
            // width differs between them.
            out.encodeCARD32asInt(request.drawableID.xid, clientState.requestCache.drawableCache, 32);
        } else {
            out.writeLowOrderNBits(0,1); // drawable ID fits in 29 bits
            out.encodeCARD32asInt(request.drawableID.xid, clientState.requestCache.drawableCache, 29);
        }
    }
    
    public GetGeometryRequestEnvelope(RawGetGeometryRequest request) {
        super(request);
    }

    /**
     * Kept in step with the factory's isSynchronous, which also returns true.
     */
    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * A 4-byte request header plus the 4-byte drawable ID, an X request length of 2.
     */
    @Override
    public int getSize() {
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> obuf) {
        // Reserves exactly the 4 body bytes that the static writeBody fills.
        XByteBuffer xbuf = obuf.need(4);
        GetGeometryRequestEnvelope.writeBody(request, xbuf);
    }

    @Override
    public void encode(ForwarderClientState clientState, SequenceNumberQueueEntry state, XEncodeBuffer out) {
        GetGeometryRequestEnvelope.encode(request, clientState, state, out);
    }

}
