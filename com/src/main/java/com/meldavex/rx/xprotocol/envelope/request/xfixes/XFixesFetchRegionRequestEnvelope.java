/*
 * Carries an XFixes FetchRegion request, whose only field is one region id, between the raw X wire
 * body, the compressed stream and a replay copy. The static factory registers it under the XFIXES
 * major opcode and passes raw and compressed input to readBody and decode. The instance methods
 * write the wrapped request through the static writeBody and encode. Both the factory and the
 * envelope report the request as synchronous.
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
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesFetchRegionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XFixesFetchRegionRequestEnvelope extends XRequestEnvelope<RawXFixesFetchRegionRequest> {
	/**
	 * hasSequenceNumber and isSynchronous both return true. The detail and length arguments are
	 * not passed on to readBody.
	 */
	public static final IRequestFactory<RawXFixesFetchRegionRequest> factory = new IRequestFactory<RawXFixesFetchRegionRequest>() {
			@Override
			public OpCode getMajorOpCode() {
				return OpCode.XFIXES;
			}
			
			@Override
			public Enum getMinorOpCode() {
				return XFixesOpCode.XFixesFetchRegion;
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
			public XFixesFetchRegionRequestEnvelope create(RawXFixesFetchRegionRequest request) {
				return new XFixesFetchRegionRequestEnvelope(request);
			}

			@Override
			public XFixesFetchRegionRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
					XByteBuffer input) throws ErrorException {
				return XFixesFetchRegionRequestEnvelope.readBody(clientIndex, sequenceNumber, input);
			}
			
			@Override
			public XFixesFetchRegionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer input) {
				return XFixesFetchRegionRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, input);
			}
			
			// Only the region id is translated. The client index and sequence number are taken
			// from the translator, not from the recorded request.
			@Override
			public RawXFixesFetchRegionRequest translate(RawXFixesFetchRegionRequest request, ITranslator translator) {
				int region_xid = translator.translateXID(request.region.xid);
				RawREGION region = new RawREGION(region_xid);
				return new RawXFixesFetchRegionRequest(translator.getClientIndex(), translator.getSequenceNumber(), region);
			}
		};
		
	public static XFixesFetchRegionRequestEnvelope create(int index, long sequenceNumber, RawREGION region) {
		RawXFixesFetchRegionRequest request = new RawXFixesFetchRegionRequest(index, sequenceNumber, region);
		return new XFixesFetchRegionRequestEnvelope(request);
	}
	
	/**
	 * The body is a single 32-bit region id, the same 4 bytes writeBody emits.
	 */
	public static XFixesFetchRegionRequestEnvelope readBody(int index, long sequenceNumber, XByteBuffer input) throws ErrorException {
		int region_xid = input.getCARD32asInt();
		RawREGION region = new RawREGION(region_xid);
		RawXFixesFetchRegionRequest request = new RawXFixesFetchRegionRequest(index, sequenceNumber, region);
		return new XFixesFetchRegionRequestEnvelope(request);
	}
	
	public static void writeBody(RawXFixesFetchRegionRequest request, XByteBuffer output) {
		output.putCARD32asInt(request.region.xid);
	}
	
	/**
	 * Reverses encode. A one-bit flag selects a 32-bit or a 29-bit decode of the id against the
	 * client's regionCache. The flag precedes the id in the stream, so it must be read first. The
	 * client index comes from clientCache.index.
	 */
	public static XFixesFetchRegionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer input) {
		int region_xid;
		
		if (input.readLowOrderNBits(1) == 1) {
			region_xid = input.decodeCARD32asInt(clientCache.requestCache.regionCache, 32);
		} else {
			region_xid = input.decodeCARD32asInt(clientCache.requestCache.regionCache, 29);
		}
		
		RawREGION region = new RawREGION(region_xid); 
		RawXFixesFetchRegionRequest request = new RawXFixesFetchRegionRequest(clientCache.index, sequenceNumber, region);
		return new XFixesFetchRegionRequestEnvelope(request);
	}
	
	public static void encode(RawXFixesFetchRegionRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer output) {
		// An id with any of its top three bits set, for example 0xe0000001, needs the full 32 bits
		// and flag 1. An id such as 0x1fffffff has them clear, so it fits in 29 bits and gets flag
		// 0.
		if ((request.region.xid & 0xe0000000) != 0) {
			output.writeLowOrderNBits(1, 1);
			output.encodeCARD32asInt(request.region.xid, clientCache.requestCache.regionCache, 32);
		} else {
			output.writeLowOrderNBits(0, 1);
			output.encodeCARD32asInt(request.region.xid, clientCache.requestCache.regionCache, 29);
		}
	}
	
	public XFixesFetchRegionRequestEnvelope(RawXFixesFetchRegionRequest request) {
		super(request);
	}
	
	/**
	 * Agrees with the factory, which also reports this request as synchronous.
	 */
	@Override
	public boolean isSynchronous() {
		return true;
	}
	
	/**
	 * 8 bytes: the 4-byte request header plus the 4-byte region id.
	 */
	@Override
	public int getSize() {
		return 8;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves the 4 bytes that the static writeBody fills with the region id.
		XByteBuffer message = output.need(4);
		XFixesFetchRegionRequestEnvelope.writeBody(request, message);
	}
	
	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer output) {
		XFixesFetchRegionRequestEnvelope.encode(request, clientCache, requestCache, output);
	}
}
