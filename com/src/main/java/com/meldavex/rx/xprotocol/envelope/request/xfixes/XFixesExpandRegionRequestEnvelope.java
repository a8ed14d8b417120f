/*
 * Carries an XFixes ExpandRegion request, a source and a destination region id plus four 16-bit
 * extents, between three forms: the raw X wire body, read by readBody and written by writeBody;
 * the compressed stream, handled by decode and encode; and a replay copy built by translate. The
 * static factory registers the request under the XFIXES major opcode and feeds raw and compressed
 * input to readBody and decode. The instance methods write the wrapped request through the static
 * writers. Every path keeps the field order source, destination, left, right, top, bottom, and
 * each reader must stay matched to its writer.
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
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesExpandRegionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XFixesExpandRegionRequestEnvelope extends XRequestEnvelope<RawXFixesExpandRegionRequest> {
	/**
	 * Reports hasSequenceNumber true and isSynchronous false. readBody and decode forward to the
	 * static helpers of the same names, and the detail and length arguments are not consulted.
	 */
	public static final IRequestFactory<RawXFixesExpandRegionRequest> factory = new IRequestFactory<RawXFixesExpandRegionRequest>() {
			@Override
			public OpCode getMajorOpCode() {
				return OpCode.XFIXES;
			}
			
			@Override
			public Enum getMinorOpCode() {
				return XFixesOpCode.XFixesExpandRegion;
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
			public XFixesExpandRegionRequestEnvelope create(RawXFixesExpandRegionRequest request) {
				return new XFixesExpandRegionRequestEnvelope(request);
			}

			@Override
			public XFixesExpandRegionRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
					XByteBuffer input) throws ErrorException {
				return XFixesExpandRegionRequestEnvelope.readBody(clientIndex, sequenceNumber, input);
			}
			
			@Override
			public XFixesExpandRegionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer input) {
				return XFixesExpandRegionRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, input);
			}
			
			// Rebuilds the request for replay. Both region ids are mapped through the translator,
			// and the client index and sequence number come from the translator rather than from
			// the recorded request. The four extents are copied unchanged.
			@Override
			public RawXFixesExpandRegionRequest translate(RawXFixesExpandRegionRequest request, ITranslator translator) {
				int source_xid = translator.translateXID(request.source.xid);
				RawREGION source = new RawREGION(source_xid);
				
				int destination_xid = translator.translateXID(request.destination.xid);
				RawREGION destination = new RawREGION(destination_xid);
				
				return new RawXFixesExpandRegionRequest(translator.getClientIndex(), translator.getSequenceNumber(), source, destination, request.left,
						request.right, request.top, request.bottom);
			}
		};
		
	public static XFixesExpandRegionRequestEnvelope create(int index, long sequenceNumber, RawREGION source,
			RawREGION destination, int left, int right, int top, int bottom) {
		RawXFixesExpandRegionRequest request = new RawXFixesExpandRegionRequest(index, sequenceNumber, source, destination, left,
				right, top, bottom);
		return new XFixesExpandRegionRequestEnvelope(request);
	}
	
	/**
	 * Reads the body that follows the request header: two 32-bit ids, then four 16-bit values, 16
	 * bytes in all, in the same order writeBody emits them.
	 */
	public static XFixesExpandRegionRequestEnvelope readBody(int index, long sequenceNumber, XByteBuffer input) throws ErrorException {
		int source_xid = input.getCARD32asInt();
		RawREGION source = new RawREGION(source_xid);
		
		int destination_xid = input.getCARD32asInt();
		RawREGION destination = new RawREGION(destination_xid);
		
		int left = input.getCARD16();
		int right = input.getCARD16();
		int top = input.getCARD16();
		int bottom = input.getCARD16();
		
		RawXFixesExpandRegionRequest request = new RawXFixesExpandRegionRequest(index, sequenceNumber, source, destination, left, right, top, bottom);
		return new XFixesExpandRegionRequestEnvelope(request);
	}
	
	/**
	 * Must write fields in exactly the order readBody reads them, or every value after the first
	 * mismatch would be read into the wrong field.
	 */
	public static void writeBody(RawXFixesExpandRegionRequest request, XByteBuffer output) {
		output.putCARD32asInt(request.source.xid);
		output.putCARD32asInt(request.destination.xid);
		output.putCARD16(request.left);
		output.putCARD16(request.right);
		output.putCARD16(request.top);
		output.putCARD16(request.bottom);
	}
	
	/**
	 * Reverses encode. For each region id a one-bit flag picks a 32-bit or a 29-bit width. Both
	 * ids are looked up in the same regionCache of the client state, so the decoder's cache must
	 * see the ids in the same order the encoder did. The client index is taken from
	 * clientCache.index.
	 */
	public static XFixesExpandRegionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer input) {
		int source_xid;
		
		// The flag precedes the id in the stream, so it must be read before the id is decoded.
		if (input.readLowOrderNBits(1) == 1) {
			source_xid = input.decodeCARD32asInt(clientCache.requestCache.regionCache, 32);
		} else {
			source_xid = input.decodeCARD32asInt(clientCache.requestCache.regionCache, 29);
		}
		
		RawREGION source = new RawREGION(source_xid);
		
		int destination_xid; 
		
		if (input.readLowOrderNBits(1) == 1) {
			destination_xid = input.decodeCARD32asInt(clientCache.requestCache.regionCache, 32);
		} else {
			destination_xid = input.decodeCARD32asInt(clientCache.requestCache.regionCache, 29);
		}
		
		RawREGION destination = new RawREGION(destination_xid);
		
		// Extents come after both ids, matching the order encode writes them.
		int left = input.decodeCARD16();
		int right = input.decodeCARD16();
		int top = input.decodeCARD16();
		int bottom = input.decodeCARD16();
		
		RawXFixesExpandRegionRequest request = new RawXFixesExpandRegionRequest(clientCache.index, sequenceNumber, source, destination, left, right, top, bottom);
		return new XFixesExpandRegionRequestEnvelope(request);
	}
	
	public static void encode(RawXFixesExpandRegionRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer output) {
		// The mask tests the top three bits. An id such as 0x00400001 has them clear and fits in
		// 29 bits, so flag 0 is written. An id such as 0x20000000 has bit 29 set, so flag 1 and
		// the full 32 bits are used.
		if ((request.source.xid & 0xe0000000) != 0) {
			output.writeLowOrderNBits(1, 1);
			output.encodeCARD32asInt(request.source.xid, clientCache.requestCache.regionCache, 32);
		} else {
			output.writeLowOrderNBits(0, 1);
			output.encodeCARD32asInt(request.source.xid, clientCache.requestCache.regionCache, 29);
		}
		
		// Destination uses the same rule and the same cache, and it must follow source to stay in
		// step with decode.
		if ((request.destination.xid & 0xe0000000) != 0) {
			output.writeLowOrderNBits(1, 1);
			output.encodeCARD32asInt(request.destination.xid, clientCache.requestCache.regionCache, 32);
		} else {
			output.writeLowOrderNBits(0, 1);
			output.encodeCARD32asInt(request.destination.xid, clientCache.requestCache.regionCache, 29);
		}
		
		output.encodeCARD16(request.left);
		output.encodeCARD16(request.right);
		output.encodeCARD16(request.top);
		output.encodeCARD16(request.bottom);
	}
	
	public XFixesExpandRegionRequestEnvelope(RawXFixesExpandRegionRequest request) {
		super(request);
	}
	
	/**
	 * 20 bytes: the 4-byte request header plus the 16-byte body reserved in writeBody.
	 */
	@Override
	public int getSize() {
		return 20;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves exactly the 16 bytes that the static writeBody fills: two 4-byte ids and four
		// 2-byte extents.
		XByteBuffer message = output.need(16);
		XFixesExpandRegionRequestEnvelope.writeBody(request, message);
	}
	
	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer output) {
		XFixesExpandRegionRequestEnvelope.encode(request, clientCache, requestCache, output);
	}
}
