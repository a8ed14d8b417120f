/*
 * Older layout of the clipboard pseudo-request. It shares the PSEUDO_REQUEST /
 * PSEUDOSetXClipboardData opcode pair with SetXClipboardDataRequestEnvelope but carries only a
 * length and a plain string, with no chunk fields, no UUID and no serialization. Raw traffic is a
 * CARD32 stringLength followed by a STRING8. The compressed form is a CARD32 and a string written
 * through the encode buffer's cache-free helpers. The factory builds envelopes from either form,
 * and the instance methods write them back out.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetXClipboardDataRequest_2_1_246;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

@Historical
public final class SetXClipboardDataRequestEnvelope_2_1_246 extends XRequestEnvelope<RawSetXClipboardDataRequest_2_1_246> {
	/**
	 * Handler for the same opcode pair as the current clipboard envelope, with no sequence number
	 * and asynchronous handling. translate returns the request unchanged.
	 */
	public static final IRequestFactory<RawSetXClipboardDataRequest_2_1_246> factory = new IRequestFactory<RawSetXClipboardDataRequest_2_1_246>() {
		@Override
		public final OpCode getMajorOpCode() {
			return OpCode.PSEUDO_REQUEST;
		}
		
		@Override
		public final Enum<?> getMinorOpCode() {
			return PseudoRequestsOpCode.PSEUDOSetXClipboardData;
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
		public final SetXClipboardDataRequestEnvelope_2_1_246 create(final RawSetXClipboardDataRequest_2_1_246 request) {
			return new SetXClipboardDataRequestEnvelope_2_1_246(request);
		}
		
		@Override
		public final SetXClipboardDataRequestEnvelope_2_1_246 readBody(final int clientIndex,
															   final long requestSequenceNumber, 
															   final byte data, 
															   final int requestLengthFromHeader, 
															   final XByteBuffer buffer) throws ErrorException {
			
			return SetXClipboardDataRequestEnvelope_2_1_246.readBody(requestLengthFromHeader, buffer);
		}
		
		@Override
		public final SetXClipboardDataRequestEnvelope_2_1_246 decode(final long requestSequenceNumber, 
															 final SequenceNumberQueueEntry requestCache, 
															 final ForwarderClientState clientCache, 
															 final XDecodeBuffer buffer) {
			return SetXClipboardDataRequestEnvelope_2_1_246.decode(clientCache, buffer);
		}
		
		@Override
		public final RawSetXClipboardDataRequest_2_1_246 translate(final RawSetXClipboardDataRequest_2_1_246 request, 
														   final ITranslator translator) {
			
			return request;
		}
	};

	/**
	 * Counts the 4-byte header and the stringLength CARD32, then one byte per char of
	 * clipboardString plus padding, so a 5-character string gives 8 + 5 + pad(5). The size comes
	 * from clipboardString itself, not from the stringLength field.
	 */
	public static int getSize(final RawSetXClipboardDataRequest_2_1_246 request) {

		int size = 8; // 4 byte header + 1 CARD32
		size += request.clipboardString.length();
		size += XByteBuffer.pad(request.clipboardString.length());
		return size;
	}

	public static SetXClipboardDataRequestEnvelope_2_1_246 create(final int stringLength, final String clipboardString) {
		final RawSetXClipboardDataRequest_2_1_246 request = new RawSetXClipboardDataRequest_2_1_246(stringLength, clipboardString);
		return new SetXClipboardDataRequestEnvelope_2_1_246(request);
	}
	
	public static SetXClipboardDataRequestEnvelope_2_1_246 readBody(final int length, final XByteBuffer buffer) throws ErrorException {
		// stringLength from the body decides how many bytes getSTRING8 reads. The same value is
		// kept in the request and written back unchanged by writeBody.
		final int stringLength = buffer.getCARD32asInt();
		final String clipboardString = buffer.getSTRING8(stringLength, true);		
		final RawSetXClipboardDataRequest_2_1_246 request = new RawSetXClipboardDataRequest_2_1_246(stringLength, clipboardString);
		return new SetXClipboardDataRequestEnvelope_2_1_246(request);
	}

	public static void writeBody(final RawSetXClipboardDataRequest_2_1_246 request,
								 final XByteBuffer buffer) {

		buffer.putCARD32asInt(request.stringLength);
		buffer.putSTRING8(request.clipboardString, true);
	}
	
	/**
	 * Uses the cache-free decodeCARD32asInt and decodeString, so clientCache is not consulted.
	 * encode must write the same two items in the same order.
	 */
	public static SetXClipboardDataRequestEnvelope_2_1_246 decode(final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
		final int stringLength = buffer.decodeCARD32asInt();
		final String clipboardString = buffer.decodeString(stringLength);
		final RawSetXClipboardDataRequest_2_1_246 request = new RawSetXClipboardDataRequest_2_1_246(stringLength, clipboardString);
		return new SetXClipboardDataRequestEnvelope_2_1_246(request);
	}

	public static void encode(final RawSetXClipboardDataRequest_2_1_246 request,
							  final ForwarderClientState clientCache, 
							  final SequenceNumberQueueEntry requestCache,
							  final XEncodeBuffer buffer) {

		// Mirrors decode: the length first, then the string.
		buffer.encodeCARD32asInt(request.stringLength);
		buffer.encodeString(request.clipboardString);
	}

	public SetXClipboardDataRequestEnvelope_2_1_246(final RawSetXClipboardDataRequest_2_1_246 request) {
		super(request);
	}
	
    @Override
    public boolean hasSequenceNumber() {
        return false;
    }
	
    @Override
    public final int getSize() {
        return getSize(request);
    }

	@Override
	public final void writeBody(OutputBuffer<XByteBuffer> writer) {
        // Reserves the body bytes only, which is getSize minus the 4-byte header: the CARD32 plus
        // the clipboardString length plus its padding.
        final int size = getSize(request) - 4; //4 byte for opcode, data, and length
		final XByteBuffer buffer = writer.need(size);		
        SetXClipboardDataRequestEnvelope_2_1_246.writeBody(request, buffer);	
	}
	
	@Override
	public void encode(final ForwarderClientState clientCache, 
					   final SequenceNumberQueueEntry requestCache, 
					   final XEncodeBuffer buffer) {
		
		SetXClipboardDataRequestEnvelope_2_1_246.encode(request, clientCache, requestCache, buffer);
	}
}
