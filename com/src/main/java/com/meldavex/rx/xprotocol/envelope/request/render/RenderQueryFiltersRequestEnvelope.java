/*
 * Wraps a RENDER QueryFilters request, whose single field is a drawable XID, and converts it
 * between the wire body, a compressed bit stream and a translated replay copy. The static factory
 * selects this class by opcode and forwards to the static readBody and decode, while the instance
 * methods forward the wrapped request to the static writeBody and encode. Unlike a plain
 * fixed-width id, the compressed form runs through the per-client drawableCache held in
 * clientState.requestCache. That cache is state shared with other requests of the same client, so
 * encode and decode must see values in the same order.
 */
package com.meldavex.rx.xprotocol.envelope.request.render;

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
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderQueryFiltersRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RenderQueryFiltersRequestEnvelope extends
XRequestEnvelope<RawRenderQueryFiltersRequest> {

	    /**
	     * Factory for major opcode RENDER and minor QueryFilters; it marks the request as
	     * sequenced and synchronous, in agreement with the instance override below.
	     */
	    public  static final IRequestFactory<RawRenderQueryFiltersRequest> factory = new IRequestFactory<RawRenderQueryFiltersRequest>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.RENDER;
		}

		@Override
		public Enum getMinorOpCode() {
			return RenderOpCode.QueryFilters;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		@Override
		public boolean isSynchronous() {
			return true;
		}

		@Override
		public RenderQueryFiltersRequestEnvelope create(
				RawRenderQueryFiltersRequest request) {
			return new RenderQueryFiltersRequestEnvelope(request);
		}


        @Override
        public RenderQueryFiltersRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data2Byte, int length, XByteBuffer buffer) throws ErrorException {
            return RenderQueryFiltersRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public RenderQueryFiltersRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCacheEntry, ForwarderClientState clientState, XDecodeBuffer src) {
            return RenderQueryFiltersRequestEnvelope.decode(sequenceNumber, requestCacheEntry, clientState, src);
        }

        @Override
        public RawRenderQueryFiltersRequest translate(RawRenderQueryFiltersRequest source, ITranslator translator) {
            // The drawable XID is remapped through translateXID, while the client index and
            // sequence number are taken from the translator rather than copied from source.
            RawDRAWABLE translatedDrawable = new RawDRAWABLE(translator.translateXID(source.drawable.xid));
            return new RawRenderQueryFiltersRequest(translator.getClientIndex(), translator.getSequenceNumber(), translatedDrawable);
        }
	};

	public static RenderQueryFiltersRequestEnvelope create(int clientIndex,long sequenceNumber, RawDRAWABLE drawable){
        // Assembles the request from given values without reading any buffer.
        final RawRenderQueryFiltersRequest request = new RawRenderQueryFiltersRequest(clientIndex, sequenceNumber, drawable);
		return new RenderQueryFiltersRequestEnvelope(request);
	}

    public static RenderQueryFiltersRequestEnvelope readBody(int clientIndex,long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		// Consumes exactly the 4-byte body.
		final int drawableValue = buffer.getCARD32asInt(); // CARD32
		final RawDRAWABLE drawable = new RawDRAWABLE(drawableValue);
        final RawRenderQueryFiltersRequest request = new RawRenderQueryFiltersRequest(clientIndex, sequenceNumber, drawable);
		return new RenderQueryFiltersRequestEnvelope(request);
	}

    public static void writeBody(RawRenderQueryFiltersRequest request, XByteBuffer buffer){
		buffer.putCARD32asInt(request.drawable.xid); // CARD32
	}

    public static RenderQueryFiltersRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCacheEntry, ForwarderClientState clientState, XDecodeBuffer src){
        final int drawableValue;

        // The flag bit chooses a 32-bit or 29-bit read, and the drawableCache is passed in both
        // branches. The decoder's cache must therefore hold the same history as the encoder's, or
        // the value read back will not match the one written.
        if(src.readLowOrderNBits(1) == 1){
            drawableValue = src.decodeCARD32asInt(clientState.requestCache.drawableCache, 32);
        }else{
            drawableValue = src.decodeCARD32asInt(clientState.requestCache.drawableCache, 29);
        }
        final RawDRAWABLE drawable = new RawDRAWABLE(drawableValue);
        final RawRenderQueryFiltersRequest request = new RawRenderQueryFiltersRequest(clientState.index, sequenceNumber, drawable);
        return new RenderQueryFiltersRequestEnvelope(request);
    }

    public static void encode(RawRenderQueryFiltersRequest request, ForwarderClientState clientState, SequenceNumberQueueEntry requestCacheEntry, XEncodeBuffer dst){
        // The top-three-bit mask decides the width. For example, drawable 0x01000005 has those
        // bits clear and goes out as flag 0 plus 29 bits, while 0x40000000 needs flag 1 plus 32
        // bits.
        if ((request.drawable.xid & 0xE0000000) != 0) {
            dst.writeLowOrderNBits(1, 1);
            // Encoding through the shared drawableCache updates state that later requests of this
            // client also rely on.
            dst.encodeCARD32asInt(request.drawable.xid, clientState.requestCache.drawableCache, 32);
        } else {
            dst.writeLowOrderNBits(0, 1);
            dst.encodeCARD32asInt(request.drawable.xid, clientState.requestCache.drawableCache, 29);
        }
    }

	public RenderQueryFiltersRequestEnvelope(RawRenderQueryFiltersRequest request){
		super(request);
	}

	/**
	 * The instance answer matches the factory's isSynchronous, so either lookup gives the same
	 * result.
	 */
	@Override
	public boolean isSynchronous() {
		return true;
	}

    @Override
    public int getSize() {
        // Total request length: the 4-byte header plus the 4-byte drawable id.
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Reserves exactly the 4 bytes the static writeBody fills.
        XByteBuffer out = buffer.need(4);
        writeBody(request,out);
    }

    @Override
    public void encode(ForwarderClientState clientState, SequenceNumberQueueEntry requestCacheEntry, XEncodeBuffer dst) {
        encode(request, clientState, requestCacheEntry, dst);
    }
}
