/*
 * Wraps a RENDER QueryPictIndexValues request, whose one field is a PICTFORMAT id, and carries it
 * between the raw wire body, a compressed bit stream and a translated replay copy. The static
 * factory is chosen by opcode and forwards wire reads to readBody and compressed reads to decode.
 * The instance getSize, writeBody and encode serve the outgoing direction, using the wrapped
 * request. The compressed form is a one-bit width flag followed by the value in 29 or 32 bits,
 * with no cache. The decoder relies on reading the flag first and then exactly the width that
 * encode wrote.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMAT;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderQueryPictIndexValuesRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RenderQueryPictIndexValuesRequestEnvelope extends
	XRequestEnvelope<RawRenderQueryPictIndexValuesRequest> {

    /**
     * Factory for major opcode RENDER and minor QueryPictIndexValues; it marks the request as
     * sequenced and synchronous.
     */
    public final static IRequestFactory<RawRenderQueryPictIndexValuesRequest> factory = new IRequestFactory<RawRenderQueryPictIndexValuesRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.RENDER;
        }

        @Override
        public Enum getMinorOpCode() {
            return RenderOpCode.QueryPictIndexValues;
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
        public RenderQueryPictIndexValuesRequestEnvelope create(
                RawRenderQueryPictIndexValuesRequest request) {
            return new RenderQueryPictIndexValuesRequestEnvelope(request);
        }


        @Override
        public RenderQueryPictIndexValuesRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data2Byte, int length, XByteBuffer buffer) throws ErrorException {
            return RenderQueryPictIndexValuesRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public RenderQueryPictIndexValuesRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCacheEntry, ForwarderClientState clientState, XDecodeBuffer src) {
            return RenderQueryPictIndexValuesRequestEnvelope.decode(sequenceNumber, requestCacheEntry, clientState, src);
        }

        @Override
        public RawRenderQueryPictIndexValuesRequest translate(RawRenderQueryPictIndexValuesRequest source, ITranslator translator) {
            // The format id goes through translateXID like any other XID, and the client index and
            // sequence number come from the translator, not from source.
            RawPICTFORMAT translatedFormat = new RawPICTFORMAT(translator.translateXID(source.format.value));
            return new RawRenderQueryPictIndexValuesRequest(translator.getClientIndex(), translator.getSequenceNumber(), translatedFormat);
        }
    };

    /**
     * Builds the envelope from an already-typed PICTFORMAT, with no parsing.
     */
    public static RenderQueryPictIndexValuesRequestEnvelope create(int clientIndex, long sequenceNumber, RawPICTFORMAT formatValue){
		final RawRenderQueryPictIndexValuesRequest request = new RawRenderQueryPictIndexValuesRequest(clientIndex, sequenceNumber, formatValue);
		return new RenderQueryPictIndexValuesRequestEnvelope(request);
	}
    public static RenderQueryPictIndexValuesRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		// Consumes exactly 4 bytes, the entire body, as an int.
		final int formatValue = buffer.getCARD32asInt(); // CARD32
		final RawPICTFORMAT format = new RawPICTFORMAT(formatValue);
		final RawRenderQueryPictIndexValuesRequest request = new RawRenderQueryPictIndexValuesRequest(clientIndex, sequenceNumber, format);
		return new RenderQueryPictIndexValuesRequestEnvelope(request);
	}

    public static void writeBody(RawRenderQueryPictIndexValuesRequest request, XByteBuffer buffer){
		// Produces the same 4 bytes that readBody consumes, so writing and then reading the body
		// returns the same format id.
		buffer.putCARD32asInt(request.format.value); // CARD32
	}

    public static RenderQueryPictIndexValuesRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCacheEntry, ForwarderClientState clientState, XDecodeBuffer src){
        final int formatValue;

        // A flag of 1 means the format id needed all 32 bits, and a flag of 0 means the encoder
        // found it fit in 29 bits.
        if(src.readLowOrderNBits(1) == 1){
            formatValue = src.decodeCARD32asInt(32);
        }else{
            formatValue = src.decodeCARD32asInt(29);
        }
        final RawPICTFORMAT format = new RawPICTFORMAT(formatValue);
        final RawRenderQueryPictIndexValuesRequest request = new RawRenderQueryPictIndexValuesRequest(clientState.index, sequenceNumber, format);
        return new RenderQueryPictIndexValuesRequestEnvelope(request);
    }

    public static void encode(RawRenderQueryPictIndexValuesRequest request, ForwarderClientState clientState, SequenceNumberQueueEntry requestCacheEntry, XEncodeBuffer dst){
        // 0xE0000000 covers bits 29 to 31. For example, format 0x0000002A has none of them set, so
        // it is sent as 0 plus 29 bits. Format 0x80000000 sets bit 31, so it is sent as 1 plus 32
        // bits.
        if ((request.format.value & 0xE0000000) != 0) {
            dst.writeLowOrderNBits(1, 1);
            dst.encodeCARD32asInt(request.format.value, 32);
        } else {
            dst.writeLowOrderNBits(0, 1);
            // The 29-bit path is taken only after the mask check proves the top three bits are
            // zero, so the shorter width drops no set bits.
            dst.encodeCARD32asInt(request.format.value, 29);
        }
    }

	public RenderQueryPictIndexValuesRequestEnvelope(RawRenderQueryPictIndexValuesRequest request){
		super(request);
	}



	/**
	 * Matches the factory's isSynchronous, so either lookup gives the same answer.
	 */
	@Override
	public boolean isSynchronous() {
		return true;
	}

    @Override
    public int getSize() {
        // Total length is the 4-byte request header plus the 4-byte format id.
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Reserves the 4 body bytes before the static writeBody fills them.
        XByteBuffer out = buffer.need(4);
        writeBody(request,out);
    }

    @Override
    public void encode(ForwarderClientState clientState, SequenceNumberQueueEntry requestCacheEntry, XEncodeBuffer dst) {
        encode(request, clientState, requestCacheEntry, dst);
    }
}
