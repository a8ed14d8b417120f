/*
 * Converts an XFixes RegionExtents request, which names a source and a destination region by XID,
 * between its raw form, an 8-byte plain body and a compressed bit stream. The factory ties the
 * XFIXES major opcode and the XFixesRegionExtents minor opcode to the static readBody, decode and
 * create methods, and remaps both XIDs through translate for playback. The instance writeBody and
 * encode pass the wrapped request to the static versions. In the compressed form, each XID is
 * preceded by a one-bit width flag and coded against the per-client regionCache, so encode and
 * decode must both handle the source before the destination.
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
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesRegionExtentsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Represents XFixesRegionExtentsRequest.
 */
public final class XFixesRegionExtentsRequestEnvelope extends XRequestEnvelope<RawXFixesRegionExtentsRequest> {
	/**
	 * Factory instance for this envelope and request.
	 */
	public static final IRequestFactory<RawXFixesRegionExtentsRequest> factory = new IRequestFactory<RawXFixesRegionExtentsRequest>() {

		// The XFIXES major opcode and the XFixesRegionExtents minor opcode together select this
		// factory.
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.XFIXES;
		}

		@Override
		public Enum getMinorOpCode() {
			return XFixesOpCode.XFixesRegionExtents;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		// Reported as not synchronous.
		@Override
		public boolean isSynchronous() {
			return false;
		}

		@Override
		public XFixesRegionExtentsRequestEnvelope create(RawXFixesRegionExtentsRequest request) {
			return new XFixesRegionExtentsRequestEnvelope(request);
		}

		@Override
		public XFixesRegionExtentsRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int bodyLengthInBytes, XByteBuffer buffer) throws ErrorException {
			return XFixesRegionExtentsRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		// The forwarder-assigned sequence number is stored on the request; the static decode takes
		// the client index from clientCache.index.
		@Override
		public XFixesRegionExtentsRequestEnvelope decode(long forwarderSequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return XFixesRegionExtentsRequestEnvelope.decode(forwarderSequenceNumber, requestCache, clientCache, buffer);
		}

		@Override
		public RawXFixesRegionExtentsRequest translate(RawXFixesRegionExtentsRequest request, ITranslator translator) {
			// Both region XIDs are remapped through the translator, and the client index and
			// sequence number are replaced by the translator's current values.
			RawREGION source = new RawREGION(translator.translateXID(request.source.xid));
			RawREGION destination = new RawREGION(translator.translateXID(request.destination.xid));
			return new RawXFixesRegionExtentsRequest(translator.getClientIndex(), translator.getSequenceNumber(), source, destination);
		}
	};

	/**
	 * Create the envelope.
	 * @param source
	 * @param destination
	 * @return The envelope.
	 */
	public static XFixesRegionExtentsRequestEnvelope create(int clientIndex, long sequenceNumber, RawREGION source, RawREGION destination) {
		// create request
		RawXFixesRegionExtentsRequest request = new RawXFixesRegionExtentsRequest(clientIndex, sequenceNumber, source, destination);
		// create envelope
		return new XFixesRegionExtentsRequestEnvelope(request);
	}

	/**
	 * Read from wire (uncompressed) format.
	 * @throws ErrorException 
	 */
	public static XFixesRegionExtentsRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		// The source is the first 4 bytes and the destination the next 4; xid is reused for both.
		int xid = buffer.getCARD32asInt();
		RawREGION source = new RawREGION(xid);
		xid = buffer.getCARD32asInt();
		RawREGION destination = new RawREGION(xid);
		RawXFixesRegionExtentsRequest request = new RawXFixesRegionExtentsRequest(clientIndex, sequenceNumber, source, destination);
		return new XFixesRegionExtentsRequestEnvelope(request);
	}

	/**
	 * Write uncompressed request to wire.
	 * @param request
	 * @param buffer
	 */
	public static void writeBody(RawXFixesRegionExtentsRequest request, XByteBuffer buffer) {
		// Mirrors readBody: 4 + 4 = 8 bytes, matching the 8 bytes the instance writeBody reserves.
		buffer.putCARD32asInt(request.source.xid);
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
	public static XFixesRegionExtentsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// The flag bit read first picks the width: 1 means the XID was written with all 32 bits,
		// and 0 means only its low 29 bits were written.
		int xid;
		// @RLE=1
		// RawREGION source
		if (buffer.readLowOrderNBits(1) == 1)
			xid = buffer.decodeCARD32asInt(clientCache.requestCache.regionCache, 32);
		else
			xid = buffer.decodeCARD32asInt(clientCache.requestCache.regionCache, 29);
		RawREGION source = new RawREGION(xid);
		// @RLE=1
		// RawREGION destination
		if (buffer.readLowOrderNBits(1) == 1)
			xid = buffer.decodeCARD32asInt(clientCache.requestCache.regionCache, 32);
		else
			xid = buffer.decodeCARD32asInt(clientCache.requestCache.regionCache, 29);
		// The destination is decoded after the source against the same regionCache, the same order
		// encode uses.
		RawREGION destination = new RawREGION(xid);
		// The client index comes from clientCache.index, and the sequence number is the
		// forwarder's.
		RawXFixesRegionExtentsRequest request = new RawXFixesRegionExtentsRequest(clientCache.index, sequenceNumber, source, destination);
		return new XFixesRegionExtentsRequestEnvelope(request);
	}

	/**
	 * Encode request to compressed format.
	 * @param request
	 * @param clientCache
	 * @param requestCache
	 * @param buffer
	 */
	public static void encode(RawXFixesRegionExtentsRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		// @RLE=1
		// RawREGION source
		if ((request.source.xid & 0xE0000000) != 0) {
			// Any set bit under the mask 0xE0000000 needs the full width. For example, 0x40000010
			// writes flag 1 and then 32 bits, while 0x00200010 writes flag 0 and then 29 bits,
			// which decode reads back unchanged.
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.source.xid, clientCache.requestCache.regionCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.source.xid, clientCache.requestCache.regionCache, 29);
		}
		// @RLE=1
		// RawREGION destination
		if ((request.destination.xid & 0xE0000000) != 0) {
			// The destination follows the same rule as the source and uses the shared regionCache.
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.destination.xid, clientCache.requestCache.regionCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.destination.xid, clientCache.requestCache.regionCache, 29);
		}
	}

	public XFixesRegionExtentsRequestEnvelope(RawXFixesRegionExtentsRequest request) {
		super(request);
	}

	@Override
	public int getSize() {
		// 12 is the 8-byte body that writeBody produces plus 4 more bytes.
		return 12;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// Reserves exactly the 8 bytes that the static writeBody fills.
		XByteBuffer b = buffer.need(8);
		writeBody(request, b);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		// Uses the request held by the base envelope.
		encode(request, clientCache, requestCache, buffer);
	}
}
