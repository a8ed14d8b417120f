/*
 * Carries the Composite GetOverlayWindow request, whose body is a single 32-bit window XID,
 * through the X wire format, the compressed bit stream and replay translation. writeBody and
 * readBody move the XID as one CARD32. encode and decode store a one-bit width flag and a value
 * coded against the window cache in the client's ForwarderClientState. The factory registers the
 * COMPOSITE major opcode with the GetOverlayWindow minor opcode and marks the request as
 * sequence-numbered and synchronous, a flag the envelope's own isSynchronous repeats.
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
import com.meldavex.rx.xserver.clientconnector.request.composite.RawCompositeGetOverlayWindowRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Request Envelope
 */
public final class CompositeGetOverlayWindowRequestEnvelope extends XRequestEnvelope<RawCompositeGetOverlayWindowRequest> {


	public CompositeGetOverlayWindowRequestEnvelope(RawCompositeGetOverlayWindowRequest request ) {
		super(request);
	}

	public static CompositeGetOverlayWindowRequestEnvelope create(final int clientIndex,
       final long sequenceNumber, final RawWINDOW windowId) {
		RawCompositeGetOverlayWindowRequest request
			= new RawCompositeGetOverlayWindowRequest(clientIndex,
			 sequenceNumber,
			 windowId
			);
		return new CompositeGetOverlayWindowRequestEnvelope(request);
	}
	/**
	 * Reads the window XID as the single CARD32 of the body, the same field writeBody puts.
	 */
	public static CompositeGetOverlayWindowRequestEnvelope readBody(final int clientIndex,
       final long sequenceNumber, final XByteBuffer buffer ) throws ErrorException {
			RawWINDOW windowId;
			int window = buffer.getCARD32asInt();
			windowId = new RawWINDOW(window);
		RawCompositeGetOverlayWindowRequest request
			= new RawCompositeGetOverlayWindowRequest(clientIndex,
			 sequenceNumber,
			 windowId
			);
		return new CompositeGetOverlayWindowRequestEnvelope(request);
	}


	public static void writeBody(final RawCompositeGetOverlayWindowRequest request,
	      final XByteBuffer buffer ) {
		buffer.putCARD32asInt(request.window.xid);
	}


	/**
	 * Reads a one-bit flag, then decodes the window with 32 bits when the flag is 1 and with 29
	 * bits when it is 0, using the same window cache that encode uses; the request's client index
	 * is taken from clientCache.
	 */
	public static CompositeGetOverlayWindowRequestEnvelope decode(final long sequenceNumber,
			SequenceNumberQueueEntry requestCache,
			final ForwarderClientState clientCache,
			final XDecodeBuffer buffer) {
		RawWINDOW windowId;
		int window = (((int)buffer.readLowOrderNBits(1))==1 ?  (int)buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32 ) :(int)buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29 ));
		windowId = new RawWINDOW(window);

		RawCompositeGetOverlayWindowRequest request = new RawCompositeGetOverlayWindowRequest(clientCache.index,
				sequenceNumber,
				windowId
		);
		return new CompositeGetOverlayWindowRequestEnvelope(request);
	}

	/**
	 * Writes flag 1 and a 32-bit value when any of the top three bits (mask 0xE0000000) is set,
	 * and otherwise flag 0 and 29 bits. For example, 0x1FFFFFFF is the largest XID that takes the
	 * 29-bit path, and 0x20000000 takes the 32-bit one.
	 */
	public static void encode(final RawCompositeGetOverlayWindowRequest request,
			final ForwarderClientState clientCache,
			SequenceNumberQueueEntry requestCache,
			XEncodeBuffer buffer) {
		if ((request.window.xid & (int)0xE0000000) != 0 ){
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 32 );
		}else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 29 );
		}
	}

	public static final IRequestFactory<RawCompositeGetOverlayWindowRequest> factory = new IRequestFactory<RawCompositeGetOverlayWindowRequest>(){

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.COMPOSITE;
		}

		@Override
		public Enum getMinorOpCode() {
			return CompositeOpCode.CompositeGetOverlayWindow;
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
		public CompositeGetOverlayWindowRequestEnvelope create(RawCompositeGetOverlayWindowRequest request) {
			return new CompositeGetOverlayWindowRequestEnvelope(request);
		}

		@Override
        public CompositeGetOverlayWindowRequestEnvelope readBody(final int clientIndex,
            final long sequenceNumber, final byte detail, final int length,
            final XByteBuffer buffer) throws ErrorException {
			return CompositeGetOverlayWindowRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }



		@Override
		public CompositeGetOverlayWindowRequestEnvelope decode(final long sequenceNumber,
                                                      SequenceNumberQueueEntry requestCache,
                                                      final ForwarderClientState clientCache,
                                                      final XDecodeBuffer buffer) {
			return CompositeGetOverlayWindowRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}



		// Maps the window XID through the translator and stamps the new request with the
		// translator's client index and sequence number.
		@Override
		public RawCompositeGetOverlayWindowRequest translate(
				RawCompositeGetOverlayWindowRequest request, ITranslator translator) {

	RawWINDOW windowId;
	int window = translator.translateXID(request.window.xid);
	windowId = new RawWINDOW(window);

			return new RawCompositeGetOverlayWindowRequest(translator.getClientIndex(), translator.getSequenceNumber(),
				 windowId
				);
		}






	};





	@Override
	public boolean isSynchronous() {
		return true;
	}
	/**
	 * Total size in bytes: the 4-byte header plus the 4-byte window XID, which is the 4 bytes
	 * writeBody requests from the output.
	 */
	@Override
	public int getSize() {
		return 8;
	}
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		XByteBuffer buffer = output.need(4);
		writeBody(request,buffer);
	}
	@Override
	public void encode(ForwarderClientState clientCache,
			SequenceNumberQueueEntry requestCache,
			XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}
}
