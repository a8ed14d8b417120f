/*
 * Carries one Composite extension request that names a window and an update value. It converts the
 * request between the raw wire body and a compressed bit stream. readBody and writeBody handle the
 * 8-byte body: a CARD32 window id, a CARD8 update and three pad bytes. decode and encode move the
 * same two fields through the client's window cache. The static factory exposes these routines
 * under the COMPOSITE major opcode, and its translate method rewrites the window id for playback;
 * instance methods delegate to the static ones using the wrapped request.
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
import com.meldavex.rx.xserver.clientconnector.request.composite.RawCompositeUnredirectWindowRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeOpCode;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeUpdateType;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class CompositeUnredirectWindowRequestEnvelope extends
		XRequestEnvelope<RawCompositeUnredirectWindowRequest> {

	/**
	 * Builds the raw request directly from its fields and wraps it, without reading or writing any
	 * buffer.
	 */
	public static CompositeUnredirectWindowRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW window, int update) {
		RawCompositeUnredirectWindowRequest request = new RawCompositeUnredirectWindowRequest(clientIndex, sequenceNumber, window, update);
		return new CompositeUnredirectWindowRequestEnvelope(request);
	}
	
	/**
	 * Reads the fields in wire order; skipping the three pad bytes leaves the buffer positioned
	 * just after the 8-byte body.
	 */
	public static CompositeUnredirectWindowRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		int xid  = buffer.getCARD32asInt();
		RawWINDOW window = new RawWINDOW(xid);

		int update  = buffer.getCARD8asInt();

		//interpolated PAD(3)
		buffer.skipPAD8(3);

		RawCompositeUnredirectWindowRequest request = new RawCompositeUnredirectWindowRequest(clientIndex, sequenceNumber, window, update);
		return new CompositeUnredirectWindowRequestEnvelope(request);
	}

	/**
	 * Must write exactly the layout readBody expects, and the buffer must have at least 8 bytes
	 * free, which the instance writeBody reserves.
	 */
	public static void writeBody(RawCompositeUnredirectWindowRequest request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.window.xid);
		buffer.putCARD8asInt(request.update);
		//interpolated PAD(3)
		buffer.putPAD8(3);
	}

	/**
	 * Reads the width flag, then the window id at the width it selects, then the update enum,
	 * mirroring encode; reading in any other order would desynchronize the stream. The client
	 * index comes from clientCache, not from a parameter.
	 */
	public static CompositeUnredirectWindowRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int xid;
		// A flag of 1 means the id was written with 32 bits; 0 means 29 bits were enough.
		if (buffer.readLowOrderNBits(1) == 1)
			xid =  buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
		else
			xid =  buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
		RawWINDOW window = new RawWINDOW(xid);

		int update =  buffer.decodeENUMasInt(CompositeUpdateType.class);

		RawCompositeUnredirectWindowRequest request = new RawCompositeUnredirectWindowRequest(clientCache.index, sequenceNumber, window, update);
		return new CompositeUnredirectWindowRequestEnvelope(request);
	}

	/**
	 * Example: xid 0x00400005 has its top three bits clear, so a 0 flag and a 29-bit value are
	 * written; xid 0xE0400005 fails the mask test and is written with a 1 flag and 32 bits. Both
	 * paths pass the same window cache, so decode must make the matching choice from the flag.
	 */
	public static void encode(RawCompositeUnredirectWindowRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		// a flag bit tells whether the xid needs all 32 bits or fits in 29
		if ((request.window.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 32);
		}
		else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 29);
		}
		// The update value follows the window id as a CompositeUpdateType enum, in the same
		// position decode reads it.
		buffer.encodeENUMasInt(request.update, CompositeUpdateType.class);
	}

	public static final IRequestFactory<RawCompositeUnredirectWindowRequest> factory = new IRequestFactory<RawCompositeUnredirectWindowRequest>() {
	    	
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.COMPOSITE;
		}

	    @Override
	    public Enum getMinorOpCode() {
	        return CompositeOpCode.CompositeUnredirectWindow;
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
		public CompositeUnredirectWindowRequestEnvelope create(RawCompositeUnredirectWindowRequest request) {
			return new CompositeUnredirectWindowRequestEnvelope(request);
		}
		
		@Override
		public CompositeUnredirectWindowRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
			return CompositeUnredirectWindowRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		@Override
		public CompositeUnredirectWindowRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return CompositeUnredirectWindowRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

	    @Override
	    public RawCompositeUnredirectWindowRequest translate(RawCompositeUnredirectWindowRequest request, ITranslator translator) {

	    	int xid;
	    	xid = translator.translateXID(request.window.xid);
			RawWINDOW window = new RawWINDOW(xid);
			return new RawCompositeUnredirectWindowRequest(translator.getClientIndex(), translator.getSequenceNumber(), window, request.update);
	    }
	};

	public CompositeUnredirectWindowRequestEnvelope(RawCompositeUnredirectWindowRequest request) {
		super(request);
	}

	@Override
	public int getSize() {
		// 12 bytes is the 8-byte body plus the 4-byte X request header.
		return 12;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves exactly the 8 body bytes that the static writeBody fills.
		XByteBuffer buffer = output.need(8);
		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}
}
