/*
 * Converts an X SetDashes request (a graphics context id, a dash offset and a list of dash bytes)
 * between the raw request, its plain wire bytes, a compressed stream and a translated replay copy.
 * The list length is not derived from the request length: readBody and decode both take it from
 * the nDashes field read just before the list. The gc id is compressed with a flag bit choosing 29
 * or 32 bits against the per-client gcCache. The two 16-bit fields each use a named short cache
 * that encode and decode must name the same way.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.RawSetDashesRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SetDashesRequestEnvelope extends XRequestEnvelope<RawSetDashesRequest> {

	public static final IRequestFactory<RawSetDashesRequest> factory = new IRequestFactory<RawSetDashesRequest>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.SET_DASHES;
		}

		@Override
		public Enum<?> getMinorOpCode() {
			return null;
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
		public SetDashesRequestEnvelope create(RawSetDashesRequest request) {
			return new SetDashesRequestEnvelope(request);
		}

		@Override
		public SetDashesRequestEnvelope readBody(int clientIndex, long seqNumber, byte first, int nBytes, XByteBuffer b) throws ErrorException {
			// The header's data byte carries nothing for this request, so first is dropped.
			return SetDashesRequestEnvelope.readBody(clientIndex, seqNumber, nBytes, b);
		}

		@Override
		public SetDashesRequestEnvelope decode(long seqNumber, SequenceNumberQueueEntry sequenceItem, ForwarderClientState client, XDecodeBuffer decodeBuffer) {
			return SetDashesRequestEnvelope.decode(seqNumber, sequenceItem, client, decodeBuffer);
		}

		@Override
		public RawSetDashesRequest translate(RawSetDashesRequest request, ITranslator translator) {

			// Only the gc id is remapped. Offset, count and dash bytes carry over, and the client
			// index and sequence number come from the translator.
			int translatedResourceID = translator.translateXID(request.gcid.xid);
			RawGCONTEXT gcid = new RawGCONTEXT(translatedResourceID);

			return new RawSetDashesRequest(translator.getClientIndex(), translator.getSequenceNumber(), gcid, request.dashOffset, request.nDashes, request.dashes);
		}

	};

	public static int getSize(RawSetDashesRequest request) {
		// Twelve fixed bytes cover the header, gc id, offset and count. The dash bytes follow,
		// plus whatever padding XByteBuffer.pad gives for that length.
		int size = 12;
		size += request.dashes.length;
		size += XByteBuffer.pad(request.dashes.length);
		return size;
	}

	public static SetDashesRequestEnvelope create(int clientIndex, long seqNumber, RawGCONTEXT gcid, int dashOffset, int nDashes, byte[] dashes)
	{
		RawSetDashesRequest request = new RawSetDashesRequest(clientIndex, seqNumber, gcid, dashOffset, nDashes, dashes);
		return new SetDashesRequestEnvelope(request);
	}

	public static SetDashesRequestEnvelope readBody(int clientIndex, long seqNumber, int nBytes, XByteBuffer b) throws ErrorException
	{
		int transcoderID1 = b.getCARD32asInt();
		RawGCONTEXT gcid = new RawGCONTEXT(transcoderID1);
		int dashOffset = (int)(b.getCARD16());
		int nDashes = (int)(b.getCARD16());
		// The array is sized from the nDashes field, so the count on the wire decides how many
		// bytes are read. A count of zero gives an empty list.
		byte[] dashes = new byte[nDashes];
		b.getLISTofINT8(dashes, true);
		RawSetDashesRequest request = new RawSetDashesRequest(clientIndex, seqNumber, gcid, dashOffset, nDashes, dashes);
		return new SetDashesRequestEnvelope(request);
	}

	public static void writeBody(RawSetDashesRequest request, XByteBuffer b)
	{
		b.putCARD32asInt(request.gcid.xid);
		b.putCARD16(request.dashOffset);
		b.putCARD16(request.nDashes);
		// nDashes is written from its field while getSize counts dashes.length, so the two must
		// agree for the request length to match its body.
		b.putLISTofINT8(request.dashes, true);
	}

	public static SetDashesRequestEnvelope decode(long seqNumber, SequenceNumberQueueEntry sequenceItem, ForwarderClientState client, XDecodeBuffer decodeBuffer)
	{
		int transcoderID1;
		// This mirrors encode: one flag bit, then the id in 32 or 29 bits through gcCache.
		if (decodeBuffer.readLowOrderNBits(1) == 1)
		{
			transcoderID1 = decodeBuffer.decodeCARD32asInt(client.requestCache.gcCache, 32);
		}
		else
		{
			transcoderID1 = decodeBuffer.decodeCARD32asInt(client.requestCache.gcCache, 29);
		}
		RawGCONTEXT gcid = new RawGCONTEXT(transcoderID1);
		int dashOffset = (int)(decodeBuffer.decodeCARD16(client.requestCache.getShortCache("RawSetDashesRequest.dashOffset", 8), 16));
		int nDashes = (int)(decodeBuffer.decodeCARD16(client.requestCache.getShortCache("RawSetDashesRequest.nDashes", 8), 16));
		// The list length comes from the nDashes just decoded, so encode must have written exactly
		// nDashes bytes.
		byte[] dashes = decodeBuffer.decodeLISTofINT8(nDashes);
		RawSetDashesRequest request = new RawSetDashesRequest(client.index, seqNumber, gcid, dashOffset, nDashes, dashes);
		return new SetDashesRequestEnvelope(request);
	}

	public static void encode(RawSetDashesRequest request, ForwarderClientState client, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer)
	{
		// a flag bit tells whether the id needs the top three bits
		if ((request.gcid.xid & -536870912) != 0)
		{
			encodeBuffer.writeLowOrderNBits(1, 1);
			encodeBuffer.encodeCARD32asInt(request.gcid.xid, client.requestCache.gcCache, 32);
		}
		else
		{
			encodeBuffer.writeLowOrderNBits(0, 1);
			encodeBuffer.encodeCARD32asInt(request.gcid.xid, client.requestCache.gcCache, 29);
		}
		encodeBuffer.encodeCARD16(request.dashOffset, client.requestCache.getShortCache("RawSetDashesRequest.dashOffset", 8), 16);
		encodeBuffer.encodeCARD16(request.nDashes, client.requestCache.getShortCache("RawSetDashesRequest.nDashes", 8), 16);
		// The count is sent once, as nDashes above, and decode reads that many bytes back.
		encodeBuffer.encodeLISTofINT8(request.dashes);
	}

	public SetDashesRequestEnvelope(RawSetDashesRequest request)
	{
		super(request);
	}

	public int getSize() {
		return getSize(request);
	}

	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// Subtracting the four header bytes leaves the gc id, offset, count, dash bytes and
		// padding counted for writeBody.
		int reqLength = getSize(request) - 4;
		XByteBuffer b = buffer.need(reqLength);
		writeBody(request, b);
	}

	public void encode(ForwarderClientState client, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
		encode(request, client, requestCache, encodeBuffer);
	}

}
