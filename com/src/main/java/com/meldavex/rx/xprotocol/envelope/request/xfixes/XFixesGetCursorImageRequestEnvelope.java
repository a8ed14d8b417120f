/*
 * Carries an XFixes GetCursorImage request, which holds only a client index and a sequence number
 * and so has an empty body in both the raw and the compressed form. The static factory registers
 * it under the XFIXES major opcode, marks it sequenced and synchronous, and creates envelopes from
 * raw input, compressed input or a translator. Each reader and writer is a no-op for the body, and
 * getSize counts only the 4-byte header.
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
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesGetCursorImageRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XFixesGetCursorImageRequestEnvelope extends XRequestEnvelope<RawXFixesGetCursorImageRequest> {
	/**
	 * readBody and decode forward to the static helpers, and the detail and length arguments go
	 * unused.
	 */
	public static final IRequestFactory<RawXFixesGetCursorImageRequest> factory = new IRequestFactory<RawXFixesGetCursorImageRequest>() {
			@Override
			public OpCode getMajorOpCode() {
				return OpCode.XFIXES;
			}
			
			@Override
			public Enum getMinorOpCode() {
				return XFixesOpCode.XFixesGetCursorImage;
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
			public XFixesGetCursorImageRequestEnvelope create(RawXFixesGetCursorImageRequest request) {
				return new XFixesGetCursorImageRequestEnvelope(request);
			}

			@Override
			public XFixesGetCursorImageRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
					XByteBuffer input) throws ErrorException {
				return XFixesGetCursorImageRequestEnvelope.readBody(clientIndex, sequenceNumber, input);
			}
			
			@Override
			public XFixesGetCursorImageRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer input) {
				return XFixesGetCursorImageRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, input);
			}
			
			// No ids to translate. The copy takes its client index and sequence number from the
			// translator.
			@Override
			public RawXFixesGetCursorImageRequest translate(RawXFixesGetCursorImageRequest request, ITranslator translator) {
				return new RawXFixesGetCursorImageRequest(translator.getClientIndex(), translator.getSequenceNumber());
			}
		};
		
	public static XFixesGetCursorImageRequestEnvelope create(int index, long sequenceNumber) {
		RawXFixesGetCursorImageRequest request = new RawXFixesGetCursorImageRequest(index, sequenceNumber);
		return new XFixesGetCursorImageRequestEnvelope(request);
	}
	
	/**
	 * Reads nothing from input, because the request has no body after its header.
	 */
	public static XFixesGetCursorImageRequestEnvelope readBody(int index, long sequenceNumber, XByteBuffer input) throws ErrorException {
		RawXFixesGetCursorImageRequest request = new RawXFixesGetCursorImageRequest(index, sequenceNumber);
		return new XFixesGetCursorImageRequestEnvelope(request);
	}
	
	public static void writeBody(RawXFixesGetCursorImageRequest request, XByteBuffer output) {
	}
	
	/**
	 * The compressed form carries no bits for this request. The client index is taken from
	 * clientCache.index.
	 */
	public static XFixesGetCursorImageRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer input) {
		RawXFixesGetCursorImageRequest request = new RawXFixesGetCursorImageRequest(clientCache.index, sequenceNumber);
		return new XFixesGetCursorImageRequestEnvelope(request);
	}
	
	/**
	 * Emits nothing, matching decode, which consumes nothing.
	 */
	public static void encode(RawXFixesGetCursorImageRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer output) {
	}
	
	public XFixesGetCursorImageRequestEnvelope(RawXFixesGetCursorImageRequest request) {
		super(request);
	}
	
	/**
	 * Agrees with the factory's isSynchronous.
	 */
	@Override
	public boolean isSynchronous() {
		return true;
	}

	/**
	 * 4 bytes, the request header alone.
	 */
	@Override
	public int getSize() {
		return 4;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves zero bytes, since the static writeBody writes no data.
		XByteBuffer message = output.need(0);
		XFixesGetCursorImageRequestEnvelope.writeBody(request, message);
	}
	
	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer output) {
		XFixesGetCursorImageRequestEnvelope.encode(request, clientCache, requestCache, output);
	}
}
