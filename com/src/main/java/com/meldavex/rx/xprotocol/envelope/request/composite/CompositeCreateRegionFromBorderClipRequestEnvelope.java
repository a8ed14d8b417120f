/*
 * Carries the Composite CreateRegionFromBorderClip request, whose body is two 32-bit XIDs, a
 * region then a window, between the X wire format, a compressed bit stream and replay. readBody
 * and writeBody read and write the two CARD32 values in that order. encode and decode write and
 * read a one-bit width flag plus a cache-coded value for each XID, using the region and window
 * caches held in the client's ForwarderClientState. The factory registers these paths under the
 * COMPOSITE major opcode and marks the request as sequence-numbered but not synchronous, and
 * translate remaps both XIDs for replay.
 */
package com.meldavex.rx.xprotocol.envelope.request.composite;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.composite.RawCompositeCreateRegionFromBorderClipRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Request Envelope
 */
public final class CompositeCreateRegionFromBorderClipRequestEnvelope extends XRequestEnvelope<RawCompositeCreateRegionFromBorderClipRequest> {


	public CompositeCreateRegionFromBorderClipRequestEnvelope(RawCompositeCreateRegionFromBorderClipRequest request ) {
		super(request);
	}

	public static CompositeCreateRegionFromBorderClipRequestEnvelope create(final int clientIndex,
       final long sequenceNumber, final RawREGION regionId, final RawWINDOW windowId) {
		RawCompositeCreateRegionFromBorderClipRequest request
			= new RawCompositeCreateRegionFromBorderClipRequest(clientIndex,
			 sequenceNumber,
			 regionId , windowId
			);
		return new CompositeCreateRegionFromBorderClipRequestEnvelope(request);
	}
	/**
	 * Reads the region XID and then the window XID as CARD32 values; this order must match
	 * writeBody, which puts them in the same order.
	 */
	public static CompositeCreateRegionFromBorderClipRequestEnvelope readBody(final int clientIndex,
       final long sequenceNumber, final XByteBuffer buffer ) throws ErrorException {
			RawREGION regionId;
			int region = buffer.getCARD32asInt();
			regionId = new RawREGION(region);
			RawWINDOW windowId;
			int window = buffer.getCARD32asInt();
			windowId = new RawWINDOW(window);
		RawCompositeCreateRegionFromBorderClipRequest request
			= new RawCompositeCreateRegionFromBorderClipRequest(clientIndex,
			 sequenceNumber,
			 regionId , windowId
			);
		return new CompositeCreateRegionFromBorderClipRequestEnvelope(request);
	}


	public static void writeBody(final RawCompositeCreateRegionFromBorderClipRequest request,
	      final XByteBuffer buffer ) {
		buffer.putCARD32asInt(request.region.xid);
		buffer.putCARD32asInt(request.window.xid);
	}


	/**
	 * Reads each field as a one-bit flag followed by a value coded against a per-client cache:
	 * flag 1 means the full 32 bits were stored, flag 0 means only 29. The region is read before
	 * the window, the same order encode writes them, so the bit positions line up.
	 */
	public static CompositeCreateRegionFromBorderClipRequestEnvelope decode(final long sequenceNumber,
			SequenceNumberQueueEntry requestCache,
			final ForwarderClientState clientCache,
			final XDecodeBuffer buffer) {
		RawREGION regionId;
		int region = (((int)buffer.readLowOrderNBits(1))==1 ?  (int)buffer.decodeCARD32asInt(clientCache.requestCache.regionCache, 32 ) :(int)buffer.decodeCARD32asInt(clientCache.requestCache.regionCache, 29 ));
		regionId = new RawREGION(region);
		RawWINDOW windowId;
		int window = (((int)buffer.readLowOrderNBits(1))==1 ?  (int)buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32 ) :(int)buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29 ));
		windowId = new RawWINDOW(window);

		RawCompositeCreateRegionFromBorderClipRequest request = new RawCompositeCreateRegionFromBorderClipRequest(clientCache.index,
				sequenceNumber,
				regionId , windowId
		);
		return new CompositeCreateRegionFromBorderClipRequestEnvelope(request);
	}

	/**
	 * Chooses a 29-bit or a 32-bit coding for each XID. The mask 0xE0000000 covers the top three
	 * bits; if any of them is set the value does not fit in 29 bits, so flag 1 and a 32-bit value
	 * are written. For example, 0x00400001 has those bits clear and is written as flag 0 with 29
	 * bits, while 0xA0000005 gets flag 1 and 32 bits.
	 */
	public static void encode(final RawCompositeCreateRegionFromBorderClipRequest request,
			final ForwarderClientState clientCache,
			SequenceNumberQueueEntry requestCache,
			XEncodeBuffer buffer) {
		if ((request.region.xid & (int)0xE0000000) != 0 ){
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.region.xid, clientCache.requestCache.regionCache, 32 );
		}else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.region.xid, clientCache.requestCache.regionCache, 29 );
		}
		// The window is coded with the window cache, not the region cache, and decode reads it
		// back with the same cache.
		if ((request.window.xid & (int)0xE0000000) != 0 ){
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 32 );
		}else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 29 );
		}
	}

	public static final IRequestFactory<RawCompositeCreateRegionFromBorderClipRequest> factory = new IRequestFactory<RawCompositeCreateRegionFromBorderClipRequest>(){

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.COMPOSITE;
		}

		@Override
		public Enum getMinorOpCode() {
			return CompositeOpCode.CompositeCreateRegionFromBorderClip;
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
		public CompositeCreateRegionFromBorderClipRequestEnvelope create(RawCompositeCreateRegionFromBorderClipRequest request) {
			return new CompositeCreateRegionFromBorderClipRequestEnvelope(request);
		}

		@Override
        public CompositeCreateRegionFromBorderClipRequestEnvelope readBody(final int clientIndex,
            final long sequenceNumber, final byte detail, final int length,
            final XByteBuffer buffer) throws ErrorException {
			return CompositeCreateRegionFromBorderClipRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }



		@Override
		public CompositeCreateRegionFromBorderClipRequestEnvelope decode(final long sequenceNumber,
                                                      SequenceNumberQueueEntry requestCache,
                                                      final ForwarderClientState clientCache,
                                                      final XDecodeBuffer buffer) {
			return CompositeCreateRegionFromBorderClipRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}



		// Maps both XIDs through the translator and takes the client index and sequence number
		// from it, producing a new request rather than changing the given one.
		@Override
		public RawCompositeCreateRegionFromBorderClipRequest translate(
				RawCompositeCreateRegionFromBorderClipRequest request, ITranslator translator) {

	RawREGION regionId;
	int region = translator.translateXID(request.region.xid);
	regionId = new RawREGION(region);
	RawWINDOW windowId;
	int window = translator.translateXID(request.window.xid);
	windowId = new RawWINDOW(window);

			return new RawCompositeCreateRegionFromBorderClipRequest(translator.getClientIndex(), translator.getSequenceNumber(),
				 regionId , windowId
				);
		}






	};





	/**
	 * Total size in bytes: the 4-byte request header plus 8 bytes for the two CARD32 XIDs,
	 * matching the 8 bytes writeBody requests from the output.
	 */
	@Override
	public int getSize() {
		return 12;
	}
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		XByteBuffer buffer = output.need(8);
		writeBody(request,buffer);
	}
	@Override
	public void encode(ForwarderClientState clientCache,
			SequenceNumberQueueEntry requestCache,
			XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}
}
