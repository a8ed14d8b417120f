/*
 * Converts an XFixes InvertRegion request between its raw form and two byte formats: a plain
 * 16-byte body and a compressed bit stream. The body holds the source region XID, then the bounds
 * rectangle as INT16 x, INT16 y, CARD16 width and CARD16 height, then the destination region XID.
 * The shared factory ties the XFIXES major opcode and the XFixesInvertRegion minor opcode to the
 * static readBody, decode and create methods, and remaps XIDs for playback through translate. The
 * instance methods pass the wrapped request to the static writeBody and encode. In the compressed
 * form, encode and decode must visit the fields in the same order, because both region XIDs and
 * each bounds field are coded against caches held in ForwarderClientState.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesInvertRegionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Represents XFixesInvertRegionRequest.
 */
public final class XFixesInvertRegionRequestEnvelope extends XRequestEnvelope<RawXFixesInvertRegionRequest> {
	/**
	 * Factory instance for this envelope and request.
	 */
	public static final IRequestFactory<RawXFixesInvertRegionRequest> factory = new IRequestFactory<RawXFixesInvertRegionRequest>() {

		// The XFIXES major opcode and the XFixesInvertRegion minor opcode below together select
		// this factory.
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.XFIXES;
		}

		@Override
		public Enum getMinorOpCode() {
			return XFixesOpCode.XFixesInvertRegion;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		// Reported as not synchronous, whereas the QueryVersion factory returns true here.
		@Override
		public boolean isSynchronous() {
			return false;
		}

		@Override
		public XFixesInvertRegionRequestEnvelope create(RawXFixesInvertRegionRequest request) {
			return new XFixesInvertRegionRequestEnvelope(request);
		}

		// Only the client index, sequence number and buffer are handed on to the static reader,
		// which parses the fixed fields.
		@Override
		public XFixesInvertRegionRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int bodyLengthInBytes, XByteBuffer buffer) throws ErrorException {
			return XFixesInvertRegionRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		// The forwarder's sequence number becomes the request's sequence number; the static decode
		// takes the client index from clientCache.index.
		@Override
		public XFixesInvertRegionRequestEnvelope decode(long forwarderSequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return XFixesInvertRegionRequestEnvelope.decode(forwarderSequenceNumber, requestCache, clientCache, buffer);
		}

		@Override
		public RawXFixesInvertRegionRequest translate(RawXFixesInvertRegionRequest request, ITranslator translator) {
			// Only the two region XIDs are remapped through the translator. The same bounds object
			// is reused, and the client index and sequence number are replaced by the translator's
			// current values.
			RawREGION source = new RawREGION(translator.translateXID(request.source.xid));
			RawREGION destination = new RawREGION(translator.translateXID(request.destination.xid));
			return new RawXFixesInvertRegionRequest(translator.getClientIndex(), translator.getSequenceNumber(), source, request.bounds, destination);
		}
	};

	/**
	 * Create the envelope.
	 * @param source
	 * @param bounds
	 * @param destination
	 * @return The envelope.
	 */
	public static XFixesInvertRegionRequestEnvelope create(int clientIndex, long sequenceNumber, RawREGION source, RawRECTANGLE bounds, RawREGION destination) {
		// create request
		RawXFixesInvertRegionRequest request = new RawXFixesInvertRegionRequest(clientIndex, sequenceNumber, source, bounds, destination);
		// create envelope
		return new XFixesInvertRegionRequestEnvelope(request);
	}

	/**
	 * Read from wire (uncompressed) format.
	 * @throws ErrorException 
	 */
	public static XFixesInvertRegionRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		// Fields are read in wire order. x and y are signed 16-bit values, while width and height
		// are unsigned and held in int, so a CARD16 of 40000 gives a width of 40000 rather than a
		// negative short.
		int xid = buffer.getCARD32asInt();
		RawREGION source = new RawREGION(xid);
		short x = buffer.getINT16();
		short y = buffer.getINT16();
		int width = buffer.getCARD16();
		int height = buffer.getCARD16();
		RawRECTANGLE bounds = new RawRECTANGLE(x, y, width, height);
		// xid is reused for the destination region, which is the last 4 bytes of the 16-byte body.
		xid = buffer.getCARD32asInt();
		RawREGION destination = new RawREGION(xid);
		RawXFixesInvertRegionRequest request = new RawXFixesInvertRegionRequest(clientIndex, sequenceNumber, source, bounds, destination);
		return new XFixesInvertRegionRequestEnvelope(request);
	}

	/**
	 * Write uncompressed request to wire.
	 * @param request
	 * @param buffer
	 */
	public static void writeBody(RawXFixesInvertRegionRequest request, XByteBuffer buffer) {
		// Mirrors readBody field for field: 4 + 2 + 2 + 2 + 2 + 4 = 16 bytes, the amount the
		// instance writeBody reserves.
		buffer.putCARD32asInt(request.source.xid);
		buffer.putINT16(request.bounds.x);
		buffer.putINT16(request.bounds.y);
		buffer.putCARD16(request.bounds.width);
		buffer.putCARD16(request.bounds.height);
		buffer.putCARD32asInt(request.destination.xid);
	}

	/**
	 * Decode from compressed format.
	 * @param sequenceNumber The sequence number assigned by the forwarder to this request.
	 * @param requestCache
	 * @param clientCache
	 * @param buffer The encoded data.
	 * @return The request envelope.
	 */
	public static XFixesInvertRegionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// A leading flag bit chooses the width of each XID: 1 means all 32 bits were sent, and 0
		// means only the low 29 bits were sent because encode found the top three bits clear.
		// Source and destination share regionCache, so their order must match encode.
		int xid;
		// @RLE=1
		// RawREGION source
		if (buffer.readLowOrderNBits(1) == 1)
			xid = buffer.decodeCARD32asInt(clientCache.requestCache.regionCache, 32);
		else
			xid = buffer.decodeCARD32asInt(clientCache.requestCache.regionCache, 29);
		RawREGION source = new RawREGION(xid);
		// RawRECTANGLE bounds
		short x = buffer.decodeINT16(clientCache.requestCache.getShortCache("RawXFixesInvertRegionRequest.bounds.x", 8), 16);
		// Each bounds field uses its own named short cache, and these name strings must be
		// identical to the ones in encode so that both sides consult the same caches.
		short y = buffer.decodeINT16(clientCache.requestCache.getShortCache("RawXFixesInvertRegionRequest.bounds.y", 8), 16);
		int width = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawXFixesInvertRegionRequest.bounds.width", 8), 16);
		int height = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawXFixesInvertRegionRequest.bounds.height", 8), 16);
		RawRECTANGLE bounds = new RawRECTANGLE(x, y, width, height);
		// @RLE=1
		// RawREGION destination
		if (buffer.readLowOrderNBits(1) == 1)
			xid = buffer.decodeCARD32asInt(clientCache.requestCache.regionCache, 32);
		else
			xid = buffer.decodeCARD32asInt(clientCache.requestCache.regionCache, 29);
		RawREGION destination = new RawREGION(xid);
		// The client index comes from clientCache.index rather than from a parameter.
		RawXFixesInvertRegionRequest request = new RawXFixesInvertRegionRequest(clientCache.index, sequenceNumber, source, bounds, destination);
		return new XFixesInvertRegionRequestEnvelope(request);
	}

	/**
	 * Encode request to compressed format.
	 * @param request
	 * @param clientCache
	 * @param requestCache
	 * @param buffer
	 */
	public static void encode(RawXFixesInvertRegionRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		// @RLE=1
		// RawREGION source
		if ((request.source.xid & 0xE0000000) != 0) {
			// Any set bit under the mask 0xE0000000 forces the 1 flag and the 32-bit form. For
			// example, 0x20000001 takes this path, while 0x00400001 takes the 29-bit path after a
			// 0 flag.
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.source.xid, clientCache.requestCache.regionCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.source.xid, clientCache.requestCache.regionCache, 29);
		}
		// RawRECTANGLE bounds
		buffer.encodeINT16(request.bounds.x, clientCache.requestCache.getShortCache("RawXFixesInvertRegionRequest.bounds.x", 8), 16);
		// The bounds fields are written in the order decode reads them: x, y, width, then height.
		buffer.encodeINT16(request.bounds.y, clientCache.requestCache.getShortCache("RawXFixesInvertRegionRequest.bounds.y", 8), 16);
		buffer.encodeCARD16(request.bounds.width, clientCache.requestCache.getShortCache("RawXFixesInvertRegionRequest.bounds.width", 8), 16);
		buffer.encodeCARD16(request.bounds.height, clientCache.requestCache.getShortCache("RawXFixesInvertRegionRequest.bounds.height", 8), 16);
		// @RLE=1
		// RawREGION destination
		if ((request.destination.xid & 0xE0000000) != 0) {
			// The destination follows the same flag-and-width rule as the source and uses the same
			// regionCache.
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.destination.xid, clientCache.requestCache.regionCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.destination.xid, clientCache.requestCache.regionCache, 29);
		}
	}

	public XFixesInvertRegionRequestEnvelope(RawXFixesInvertRegionRequest request) {
		super(request);
	}

	@Override
	public int getSize() {
		// 20 is the 16-byte body that writeBody produces plus 4 more bytes.
		return 20;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// Reserves exactly the 16 bytes that the static writeBody fills.
		XByteBuffer b = buffer.need(16);
		writeBody(request, b);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		// Uses the request held by the base envelope.
		encode(request, clientCache, requestCache, buffer);
	}
}
