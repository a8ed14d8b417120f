/*
 * Wraps a RENDER FreePicture request, whose only field is a 32-bit picture id, and moves it
 * between three forms: the raw wire body (readBody/writeBody), a bit-packed compressed stream
 * (encode/decode) and a replay copy with remapped ids (translate). The static factory is looked up
 * by opcode, and its methods delegate to the static readers in this class. The instance overrides
 * delegate to the static writers, passing the wrapped request. encode and decode must stay mirror
 * images, because the decoder reads back exactly the flag bit and width the encoder chose.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderFreePictureRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RenderFreePictureRequestEnvelope extends
		XRequestEnvelope<RawRenderFreePictureRequest> {

	    /**
	     * Factory keyed by major opcode RENDER and minor FreePicture; it reports the request as
	     * carrying a sequence number but not as synchronous.
	     */
	    public  static final IRequestFactory<RawRenderFreePictureRequest> factory = new IRequestFactory<RawRenderFreePictureRequest>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.RENDER;
		}

		@Override
		public Enum getMinorOpCode() {
			return RenderOpCode.FreePicture;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		@Override
		public boolean isSynchronous() {
			return false;
		}

		@Override
		public RenderFreePictureRequestEnvelope create(
				RawRenderFreePictureRequest request) {
			return new RenderFreePictureRequestEnvelope(request);
		}


        @Override
        public RenderFreePictureRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data2Byte, int length, XByteBuffer buffer) throws ErrorException {
            return RenderFreePictureRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public RenderFreePictureRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCacheEntry, ForwarderClientState clientState, XDecodeBuffer src) {
            return RenderFreePictureRequestEnvelope.decode(sequenceNumber, requestCacheEntry, clientState, src);
        }

        @Override
        public RawRenderFreePictureRequest translate(RawRenderFreePictureRequest source, ITranslator translator) {
            // Builds a new request instead of changing source. The picture id is mapped through
            // translateXID, and the client index and sequence number come from the translator, not
            // from source.
            RawPICTURE translatedPid = new RawPICTURE(translator.translateXID(source.pid.value));
            return new RawRenderFreePictureRequest(translator.getClientIndex(), translator.getSequenceNumber(), translatedPid);
        }
	};

	/**
	 * Builds an envelope directly from field values, with no buffer involved.
	 */
	public static RenderFreePictureRequestEnvelope create(int clientIndex,long sequenceNumber, RawPICTURE pid){
	    final RawRenderFreePictureRequest request = new RawRenderFreePictureRequest(clientIndex, sequenceNumber, pid);
		return new RenderFreePictureRequestEnvelope(request);
	}

    public static RenderFreePictureRequestEnvelope readBody(int clientIndex,long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		// Consumes exactly 4 bytes, the whole body of this request.
		final int pidValue = buffer.getCARD32asInt(); // CARD32
		final RawPICTURE pid = new RawPICTURE(pidValue);
        final RawRenderFreePictureRequest request = new RawRenderFreePictureRequest(clientIndex, sequenceNumber, pid);
		return new RenderFreePictureRequestEnvelope(request);
	}

    public static void writeBody(RawRenderFreePictureRequest request, XByteBuffer buffer){
		// Writes the 4 bytes that the instance writeBody reserves with need(4).
		buffer.putCARD32asInt(request.pid.value); // CARD32
	}

    public static RenderFreePictureRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCacheEntry, ForwarderClientState clientState, XDecodeBuffer src){
        final int pidValue;

        // The leading bit picks the width. A 1 means the id was sent as a full 32-bit value, and a
        // 0 means it fit in 29 bits.
        if(src.readLowOrderNBits(1) == 1){
            pidValue = src.decodeCARD32asInt(32);
        }else{
            pidValue = src.decodeCARD32asInt(29);
        }
        final RawPICTURE pid = new RawPICTURE(pidValue);
        final RawRenderFreePictureRequest request = new RawRenderFreePictureRequest(clientState.index, sequenceNumber, pid);
        return new RenderFreePictureRequestEnvelope(request);
    }

    public static void encode(RawRenderFreePictureRequest request, ForwarderClientState clientState, SequenceNumberQueueEntry requestCacheEntry, XEncodeBuffer dst){
        // The mask 0xE0000000 tests the top three bits. For example, 0x00400001 has them clear, so
        // it costs 1+29 bits, while 0x20000001 has bit 29 set, so it costs 1+32 bits.
        if ((request.pid.value & 0xE0000000) != 0) {
            dst.writeLowOrderNBits(1, 1);
            dst.encodeCARD32asInt(request.pid.value, 32);
        } else {
            dst.writeLowOrderNBits(0, 1);
            dst.encodeCARD32asInt(request.pid.value, 29);
        }
    }

    public RenderFreePictureRequestEnvelope(RawRenderFreePictureRequest request) {
        super(request);
	}

    @Override
    public int getSize() {
        // Total request length in bytes: the 4-byte request header plus the 4-byte picture id.
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Reserves the 4 body bytes before the static writer fills them.
        XByteBuffer out = buffer.need(4);
        writeBody(request,out);
    }

    @Override
    public void encode(ForwarderClientState clientState, SequenceNumberQueueEntry requestCacheEntry, XEncodeBuffer dst) {
        encode(request, clientState, requestCacheEntry, dst);
    }

}
