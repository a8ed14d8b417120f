/*
 * Reads, writes, compresses and replays the RandR request that asks for a CRTC's gamma ramps,
 * whose body is a single CRTC XID. The request has a sequence number and is marked synchronous
 * both by the factory and by the envelope. Its size is a fixed 8 bytes, so writeBody reserves 4
 * body bytes after the header. encode and decode carry the XID behind a 1-bit width flag, and
 * translate remaps the XID for playback.
 */
package com.meldavex.rx.xprotocol.envelope.request.randr;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawCRTC;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetCrtcGammaRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RRGetCrtcGammaRequestEnvelope extends XRequestEnvelope<RawRRGetCrtcGammaRequest> {

	/**
	 * Get the request factory for this request.
	 */
	static public final IRequestFactory<RawRRGetCrtcGammaRequest> factory = new IRequestFactory<RawRRGetCrtcGammaRequest>() {

		// Define Opcode
		public OpCode getMajorOpCode() { return OpCode.RANDR; }
		public Enum getMinorOpCode() { return RandROpCode.RRGetCrtcGamma; }
		public boolean hasSequenceNumber() { return true; }
		// This is the opposite of the change-property request, and the envelope's own
		// isSynchronous override gives the same answer.
		public boolean isSynchronous() { return true; }

		// Factory methods
		public RRGetCrtcGammaRequestEnvelope create(RawRRGetCrtcGammaRequest request) { return new RRGetCrtcGammaRequestEnvelope(request); }
		public RRGetCrtcGammaRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int remainingBytes, XByteBuffer source) throws ErrorException {
			// Only one CARD32 follows the header, so remainingBytes is not passed on.
			return RRGetCrtcGammaRequestEnvelope.readBody(clientIndex, sequenceNumber, source);
		}
		public RRGetCrtcGammaRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry request, ForwarderClientState clientCache, XDecodeBuffer source) {
			return RRGetCrtcGammaRequestEnvelope.decode(sequenceNumber, request, clientCache, source);
		}
		
		//////////////////////////////////////////////////////////
		//
		// Translation
		//
		
		public RawRRGetCrtcGammaRequest translate(RawRRGetCrtcGammaRequest request, ITranslator translator) {

			RawCRTC crtc;
			
			// Only the CRTC XID is remapped. The client index and sequence number come from the
			// translator, not from the recorded request.
			int crtcXid = translator.translateXID(request.crtc.xid);
			crtc = new RawCRTC(crtcXid);
			
			return new RawRRGetCrtcGammaRequest(translator.getClientIndex(), translator.getSequenceNumber(), crtc);
			
		}
	};

	//////////////////////////////////////////////////////////////////////
	//
	// Non static methods
	//

	public boolean isSynchronous() { return true; }

	/**
	 * Get the size of the envelope: header plus the CRTC.
	 */
	public int getSize() { return 8; }
	public void writeBody(final OutputBuffer<XByteBuffer> destination) {
		// 8 minus the 4-byte header leaves the 4 bytes of the CRTC XID.
		final int size = getSize() - 4;
		final XByteBuffer buffer = destination.need(size);
		writeBody(request, buffer);
	}
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer destination) { encode(request, clientCache, requestCache, destination); }

	//////////////////////////////////////////////////////////////////////
	//
	// Static Methods
	//

	
	
	/**
	 * Create the request from primitive values.
	 */
	static public RRGetCrtcGammaRequestEnvelope create(int clientIndex, long sequenceNumber, RawCRTC crtc) {
		return new RRGetCrtcGammaRequestEnvelope(new RawRRGetCrtcGammaRequest (clientIndex, sequenceNumber, crtc));
	}

	/**
	 * Read the body of the request from a buffer/iostream
	 * @param clientIndex client index of the client that sent the request.
	 * @param sequenceNumber sequence number assigned to the request.
	 * @param source stream to read results from
	 * @return the request.
	 * @throws ErrorException if there is an error parsing the request.
	 */
	static public RRGetCrtcGammaRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer source) throws ErrorException {

		
		RawCRTC crtc;
		// The CRTC XID is the entire body, read as one CARD32.
		int crtc_raw = source.getCARD32asInt();
		crtc = new RawCRTC(crtc_raw);
		

		return new RRGetCrtcGammaRequestEnvelope(new RawRRGetCrtcGammaRequest(clientIndex, sequenceNumber, crtc));
	}

	/**
	 * Write the body of the request to a buffer/iostream
	 * @param request the request
	 * @param destination stream to write request to
	 */
	static public void writeBody(RawRRGetCrtcGammaRequest request, XByteBuffer destination) {
		// Writes the 4 body bytes that getSize counts beyond the header.
		destination.putCARD32asInt(request.crtc.xid);
	}

	/**
	 * Read the body of the request from a buffer/iostream
	 * @param sequenceNumber sequence number assigned to the request.
	 * @param clientCache the client's compression cache.
	 * @param source stream to read results from
	 * @return the request.
	 */
	static public RRGetCrtcGammaRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer source) {

		RawCRTC crtc;
		// Reads the flag bit that encode writes first, then 32 bits when it is 1 and 29 when it is
		// 0, so the width always matches what encode chose.
		int crtc_raw = source.readLowOrderNBits(1) == 1 ? source.decodeCARD32asInt(32) : source.decodeCARD32asInt(29);
		crtc = new RawCRTC(crtc_raw);
		

		return new RRGetCrtcGammaRequestEnvelope(new RawRRGetCrtcGammaRequest(clientCache.index, sequenceNumber, crtc));
	}

	/**
	 * Write the body of the request to a buffer/iostream
	 * @param request the request
	 * @param clientCache the client's compression cache.
	 * @param destination stream to write request to
	 */
	static public void encode(RawRRGetCrtcGammaRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer destination) {
		// The mask 0xE0000000 tests the top three bits. If any is set, the XID does not fit in 29
		// bits, so the full 32 are sent behind a 1 flag. For example, 0x00A00003 is sent as flag 0
		// plus 29 bits.
		if ((request.crtc.xid & 0xE0000000) != 0) {
			destination.writeLowOrderNBits(1, 1);
			destination.encodeCARD32asInt(request.crtc.xid, 32);
		} else {
			destination.writeLowOrderNBits(0, 1);
			destination.encodeCARD32asInt(request.crtc.xid, 29);
		}
	}

	/**
	 * Create a new request header.
	 * @param request the request.
	 */
	public RRGetCrtcGammaRequestEnvelope(final RawRRGetCrtcGammaRequest request) {
		super(request);
	}
}
