/*
 * Wraps a RENDER QueryPictFormats request, which has no fields beyond the client index and
 * sequence number. Every path, including wire read and write, compressed encode and decode, and
 * translate, therefore carries no payload, and each path only rebuilds or forwards the request
 * object. The static factory finds this class by opcode and delegates to the static readBody and
 * decode. The instance overrides delegate to the static writeBody and encode. Because encode emits
 * no bits, decode must consume none, or the compressed stream would shift for the requests that
 * follow.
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
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderQueryPictFormatsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RenderQueryPictFormatsRequestEnvelope extends XRequestEnvelope<RawRenderQueryPictFormatsRequest> {

	    /**
	     * Factory for major opcode RENDER and minor QueryPictFormats; it reports the request as
	     * sequenced and synchronous.
	     */
	    public  static final IRequestFactory<RawRenderQueryPictFormatsRequest> factory = new IRequestFactory<RawRenderQueryPictFormatsRequest>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.RENDER;
		}

		@Override
		public Enum getMinorOpCode() {
			return RenderOpCode.QueryPictFormats;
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
		public RenderQueryPictFormatsRequestEnvelope create(
				RawRenderQueryPictFormatsRequest request) {
			return new RenderQueryPictFormatsRequestEnvelope(request);
		}


        @Override
        public RenderQueryPictFormatsRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data2Byte, int length, XByteBuffer buffer) throws ErrorException {
            return RenderQueryPictFormatsRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public RenderQueryPictFormatsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCacheEntry, ForwarderClientState clientState, XDecodeBuffer src) {
            return RenderQueryPictFormatsRequestEnvelope.decode(sequenceNumber, requestCacheEntry, clientState, src);
        }

        @Override
        public RawRenderQueryPictFormatsRequest translate(RawRenderQueryPictFormatsRequest source, ITranslator translator) {
            // No XIDs need remapping, so translation only takes the translator's client index and
            // sequence number and ignores the fields of source.
            return new RawRenderQueryPictFormatsRequest(translator.getClientIndex(), translator.getSequenceNumber());
        }
	};

	public static RenderQueryPictFormatsRequestEnvelope create(int clientIndex,long sequenceNumber){
		final RawRenderQueryPictFormatsRequest request = new RawRenderQueryPictFormatsRequest(clientIndex, sequenceNumber);
		return new RenderQueryPictFormatsRequestEnvelope(request);
	}

	/**
	 * Reads nothing from buffer; the envelope is built from the header values alone.
	 */
	public static RenderQueryPictFormatsRequestEnvelope readBody(int clientIndex,long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		final RawRenderQueryPictFormatsRequest request = new RawRenderQueryPictFormatsRequest(clientIndex, sequenceNumber);
		return new RenderQueryPictFormatsRequestEnvelope(request);
	}

    public static void writeBody(RawRenderQueryPictFormatsRequest request, XByteBuffer buffer){
		// empty body
	}

    /**
     * Reads no bits, in step with the static encode that writes none. Adding a field here requires
     * a matching change in encode.
     */
    public static RenderQueryPictFormatsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCacheEntry, ForwarderClientState clientState, XDecodeBuffer src){
        final RawRenderQueryPictFormatsRequest request = new RawRenderQueryPictFormatsRequest(clientState.index, sequenceNumber);
        return new RenderQueryPictFormatsRequestEnvelope(request);
    }

    public static void encode(RawRenderQueryPictFormatsRequest request, ForwarderClientState clientState, SequenceNumberQueueEntry requestCacheEntry, XEncodeBuffer dst){
        // empty body
    }

    public RenderQueryPictFormatsRequestEnvelope(RawRenderQueryPictFormatsRequest request){
		super(request);
	}


	/**
	 * Agrees with the factory's isSynchronous value.
	 */
	@Override
	public boolean isSynchronous() {
		return true;
	}

    @Override
    public int getSize() {
        // Total length is the 4-byte request header only, since the body is empty.
        return 4;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // need(0) reserves no space, which matches the empty static writeBody.
        XByteBuffer out = buffer.need(0);
        writeBody(request, out);
    }

    @Override
    public void encode(ForwarderClientState clientState, SequenceNumberQueueEntry requestCacheEntry, XEncodeBuffer dst) {
        encode(request,clientState,requestCacheEntry,dst);
    }
}
