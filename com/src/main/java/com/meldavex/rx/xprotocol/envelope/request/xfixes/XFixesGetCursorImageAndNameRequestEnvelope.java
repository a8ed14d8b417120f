/*
 * Carries an XFixes GetCursorImageAndName request. It has no fields beyond the client index and
 * sequence number, so reading, writing, decoding and encoding its body all move no data. The
 * static factory registers it under the XFIXES major opcode and reports it as sequenced and
 * synchronous. It builds envelopes from raw input, compressed input or a replay translator. The
 * envelope also returns true from isSynchronous and sizes the request at the 4-byte header alone.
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
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesGetCursorImageAndNameRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XFixesGetCursorImageAndNameRequestEnvelope extends XRequestEnvelope<RawXFixesGetCursorImageAndNameRequest> {
	/**
	 * readBody and decode forward to the static helpers below, neither of which reads anything
	 * from its input.
	 */
	public static final IRequestFactory<RawXFixesGetCursorImageAndNameRequest> factory = new IRequestFactory<RawXFixesGetCursorImageAndNameRequest>() {
			@Override
			public OpCode getMajorOpCode() {
				return OpCode.XFIXES;
			}
			
			@Override
			public Enum getMinorOpCode() {
				return XFixesOpCode.XFixesGetCursorImageAndName;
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
			public XFixesGetCursorImageAndNameRequestEnvelope create(RawXFixesGetCursorImageAndNameRequest request) {
				return new XFixesGetCursorImageAndNameRequestEnvelope(request);
			}

			@Override
			public XFixesGetCursorImageAndNameRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
					XByteBuffer input) throws ErrorException {
				return XFixesGetCursorImageAndNameRequestEnvelope.readBody(clientIndex, sequenceNumber, input);
			}
			
			@Override
			public XFixesGetCursorImageAndNameRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer input) {
				return XFixesGetCursorImageAndNameRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, input);
			}
			
			// With no fields to map, translation only swaps in the translator's client index and
			// sequence number.
			@Override
			public RawXFixesGetCursorImageAndNameRequest translate(RawXFixesGetCursorImageAndNameRequest request, ITranslator translator) {
				return new RawXFixesGetCursorImageAndNameRequest(translator.getClientIndex(), translator.getSequenceNumber());
			}
		};
		
	public static XFixesGetCursorImageAndNameRequestEnvelope create(int index, long sequenceNumber) {
		RawXFixesGetCursorImageAndNameRequest request = new RawXFixesGetCursorImageAndNameRequest(index, sequenceNumber);
		return new XFixesGetCursorImageAndNameRequestEnvelope(request);
	}
	
	/**
	 * Consumes no bytes from input, because the request has no body after its header.
	 */
	public static XFixesGetCursorImageAndNameRequestEnvelope readBody(int index, long sequenceNumber, XByteBuffer input) throws ErrorException {
		RawXFixesGetCursorImageAndNameRequest request = new RawXFixesGetCursorImageAndNameRequest(index, sequenceNumber);
		return new XFixesGetCursorImageAndNameRequestEnvelope(request);
	}
	
	public static void writeBody(RawXFixesGetCursorImageAndNameRequest request, XByteBuffer output) {
	}
	
	/**
	 * Nothing is read from the compressed stream. The client index comes from clientCache.index.
	 */
	public static XFixesGetCursorImageAndNameRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer input) {
		RawXFixesGetCursorImageAndNameRequest request = new RawXFixesGetCursorImageAndNameRequest(clientCache.index, sequenceNumber);
		return new XFixesGetCursorImageAndNameRequestEnvelope(request);
	}
	
	/**
	 * Writes nothing, which keeps the compressed stream in step with decode, since decode reads
	 * nothing either.
	 */
	public static void encode(RawXFixesGetCursorImageAndNameRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer output) {
	}
	
	public XFixesGetCursorImageAndNameRequestEnvelope(RawXFixesGetCursorImageAndNameRequest request) {
		super(request);
	}
	
	/**
	 * Matches the factory's isSynchronous, which also returns true.
	 */
	@Override
	public boolean isSynchronous() {
		return true;
	}

	/**
	 * 4 bytes: the request header only, with no body.
	 */
	@Override
	public int getSize() {
		return 4;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// need(0) reserves no space, which matches the empty static writeBody.
		XByteBuffer message = output.need(0);
		XFixesGetCursorImageAndNameRequestEnvelope.writeBody(request, message);
	}
	
	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer output) {
		XFixesGetCursorImageAndNameRequestEnvelope.encode(request, clientCache, requestCache, output);
	}
}
