/*
 * Carries a pseudo-request holding two 32-bit time values, time1 and time2, between the raw X byte
 * stream and the compressed forwarder stream. The static factory builds the envelope from a raw
 * body (readBody) or from compressed input (decode), and the instance methods send it back out
 * through writeBody or encode. Both paths keep time1 before time2. The compressed path ties time1
 * to the highOrderTime cache and time2 to the lowOrderTime cache in the per-client request cache,
 * so the encoder and decoder must stay in step.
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
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetTimeRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SetTimeRequestEnvelope extends XRequestEnvelope<RawSetTimeRequest> {
	/**
	 * Handler registered for the PSEUDO_REQUEST / PSEUDOSetTime opcode pair. It reports no
	 * sequence number and asynchronous handling, and translate returns the same request object
	 * unchanged.
	 */
	public static final IRequestFactory<RawSetTimeRequest> factory = new IRequestFactory<RawSetTimeRequest>() {
		@Override
		public final OpCode getMajorOpCode() {
			return OpCode.PSEUDO_REQUEST;
		}
		
		@Override
		public final Enum<?> getMinorOpCode() {
			return PseudoRequestsOpCode.PSEUDOSetTime;
		}
		
		@Override
		public final boolean hasSequenceNumber() {
			return false;
		}
		
		@Override
		public final boolean isSynchronous() {
			return false;
		}
		
		@Override
		public final SetTimeRequestEnvelope create(final RawSetTimeRequest request) {
			return new SetTimeRequestEnvelope(request);
		}
		
		@Override
		public final SetTimeRequestEnvelope readBody(final int clientIndex,
													 final long requestSequenceNumber,
													 final byte data,
													 final int requestLengthFromHeader,
													 final XByteBuffer buffer) throws ErrorException {
			
			return SetTimeRequestEnvelope.readBody(buffer);
		}
		
		@Override
		public final SetTimeRequestEnvelope decode(final long requestSequenceNumber,
												   final SequenceNumberQueueEntry requestCache,
												   final ForwarderClientState clientCache,
												   final XDecodeBuffer buffer) {
			return SetTimeRequestEnvelope.decode(clientCache, buffer);
		}
		
		@Override
		public final RawSetTimeRequest translate(final RawSetTimeRequest request,
												 final ITranslator translator) {
			
			return request;
		}
	};

	public static SetTimeRequestEnvelope create(final int time1, final int time2) {
		final RawSetTimeRequest request = new RawSetTimeRequest(time1, time2);
		return new SetTimeRequestEnvelope(request);
	}
	
	/**
	 * Reads the eight-byte body that follows the header, time1 then time2, which is the order
	 * writeBody emits.
	 */
	public static SetTimeRequestEnvelope readBody(final XByteBuffer buffer) throws ErrorException {
		final int time1 = buffer.getINT32();
		final int time2 = buffer.getINT32();
		
		final RawSetTimeRequest request = new RawSetTimeRequest(time1, time2);
		return new SetTimeRequestEnvelope(request);
	}

	public static void writeBody(final RawSetTimeRequest request, final XByteBuffer buffer) {
		buffer.putINT32(request.time1);
		buffer.putINT32(request.time2);
	}
	
	/**
	 * Each value is decoded against its own cache in clientCache.requestCache with a 32-bit width.
	 * Reading time2 before time1, or swapping the caches, would leave the decoder out of step with
	 * encode.
	 */
	public static SetTimeRequestEnvelope decode(final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
		final int time1 = buffer.decodeINT32(clientCache.requestCache.highOrderTime, 32);
		final int time2 = buffer.decodeINT32(clientCache.requestCache.lowOrderTime, 32);

		final RawSetTimeRequest request = new RawSetTimeRequest(time1, time2);
		return new SetTimeRequestEnvelope(request);
	}

	public static void encode(final RawSetTimeRequest request,
							  final ForwarderClientState clientCache, 
							  final SequenceNumberQueueEntry requestCache,
							  final XEncodeBuffer buffer) {

		// Must mirror decode exactly, because the decoder reads these back with the same cache and
		// width in the same order.
		buffer.encodeINT32(request.time1, clientCache.requestCache.highOrderTime, 32);
		buffer.encodeINT32(request.time2, clientCache.requestCache.lowOrderTime, 32);
	}

	public SetTimeRequestEnvelope(final RawSetTimeRequest request) {
		super(request);
	}
	
    @Override
    public boolean hasSequenceNumber() {
        return false;
    }
	
    @Override
    public final int getSize() {
    	// The 4-byte header plus two 32-bit values. writeBody reserves only the 8 body bytes,
    	// which is this total minus the header.
    	return 12;
    }

	@Override
	public final void writeBody(OutputBuffer<XByteBuffer> writer) {
		final XByteBuffer buffer = writer.need(8);		
		SetTimeRequestEnvelope.writeBody(request, buffer);
	}
	
	@Override
	public void encode(final ForwarderClientState clientCache, 
					   final SequenceNumberQueueEntry requestCache, 
					   final XEncodeBuffer buffer) {
		SetTimeRequestEnvelope.encode(request, clientCache, requestCache, buffer);
	}
}
