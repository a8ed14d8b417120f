/*
 * Converts the reply to a RandR SetCrtcConfig request between three forms: the raw 32-byte X11
 * wire reply, a compressed stream form, and a RawRRSetCrtcConfigReply held by this envelope. The
 * factory is keyed by the RANDR major opcode and the RRSetCrtcConfig minor opcode, and it forwards
 * readBody and decode to the static methods here. readBody and writeBody handle the 24 bytes that
 * follow the reply header. decode and encode must handle the status and then the timestamp in the
 * same order, and they must use the same timestamp cache, so that both ends of the stream stay in
 * step.
 */
package com.meldavex.rx.xprotocol.envelope.reply.randr;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.ConfigStatusType;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRSetCrtcConfigReply;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RRSetCrtcConfigReplyEnvelope extends XReplyEnvelope<RawRRSetCrtcConfigReply>
{
	public static final IReplyFactory<RawRRSetCrtcConfigReply> factory = new IReplyFactory<RawRRSetCrtcConfigReply>()
	{
		@Override
		public OpCode getMajorOpCode() { return OpCode.RANDR; }
		
		@Override
		public Enum getMinorOpCode() { return RandROpCode.RRSetCrtcConfig; }
		
		@Override
		public RRSetCrtcConfigReplyEnvelope create(final int serverIndex, final RawRRSetCrtcConfigReply reply)
		{
			return new RRSetCrtcConfigReplyEnvelope(reply, serverIndex);
		}
		
		// The length argument is not passed on because this reply's body always has a fixed size
		// of 24 bytes.
		@Override
		public RRSetCrtcConfigReplyEnvelope readBody(final int serverIndex, final int clientIndex, final byte detail, final long sequenceNumber, final int length, final XByteBuffer buffer)
		{
			return RRSetCrtcConfigReplyEnvelope.readBody(serverIndex, clientIndex, detail, sequenceNumber, buffer);
		}
		
		@Override
		public RRSetCrtcConfigReplyEnvelope decode(final int serverIndex, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer)
		{
			return RRSetCrtcConfigReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}
	};
	
	/**
	 * Builds the envelope from separate field values rather than from a buffer.
	 */
	public static RRSetCrtcConfigReplyEnvelope create(
			final int serverIndex,
			final int clientIndex,
			final long sequenceNumber,
			final int status,
			final RawTIMESTAMP newTimestamp)
	{
		final RawRRSetCrtcConfigReply reply = new RawRRSetCrtcConfigReply(clientIndex, sequenceNumber, status, newTimestamp);
		
		return new RRSetCrtcConfigReplyEnvelope(reply, serverIndex);
	}
	
	public static RRSetCrtcConfigReplyEnvelope readBody(final int serverIndex, final int clientIndex, final byte detail, final long sequenceNumber, final XByteBuffer buffer)
	{
		// The status travels in the header's detail byte, not in the body; masking turns the
		// signed byte into 0..255, so a byte of -1 becomes status 255.
		final int status = detail & 0xFF;
		final int timestamp = buffer.getCARD32asInt();
		final RawTIMESTAMP newTimestamp = new RawTIMESTAMP(timestamp);
		
		// The 4 timestamp bytes plus these 20 pad bytes make up the full 24-byte body, so the
		// buffer ends at the end of the reply.
		buffer.skipPAD8(20);
		
		final RawRRSetCrtcConfigReply reply = new RawRRSetCrtcConfigReply(clientIndex, sequenceNumber, status, newTimestamp);
		
		return new RRSetCrtcConfigReplyEnvelope(reply, serverIndex);
	}
	
	/**
	 * Writes only the body; the status is not written here, matching readBody, which takes it from
	 * the detail byte.
	 */
	public static void writeBody(final RawRRSetCrtcConfigReply response, final XByteBuffer buffer)
	{
		buffer.putCARD32asInt(response.newTimestamp.value);
		
		buffer.putPAD8(20);
	}
	
	/**
	 * The client index and sequence number are not in the compressed data; they come from the
	 * client and request caches passed in.
	 */
	public static RRSetCrtcConfigReplyEnvelope decode(final int serverIndex, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer)
	{
		final int status = buffer.decodeENUMasInt(ConfigStatusType.class);
		// This read goes through the same timestamp cache that encode writes through, so any
		// change to the field order or cache choice must be made in both methods.
		final int timestamp = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
		final RawTIMESTAMP newTimestamp = new RawTIMESTAMP(timestamp);
		
		final RawRRSetCrtcConfigReply reply = new RawRRSetCrtcConfigReply(clientCache.index, requestCache.sequenceNumber, status, newTimestamp);
		
		return new RRSetCrtcConfigReplyEnvelope(reply, serverIndex);
	}
	
	public static void encode(final RawRRSetCrtcConfigReply response, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer)
	{
		buffer.encodeENUMasInt(response.status, ConfigStatusType.class);
		buffer.encodeCARD32asInt(response.newTimestamp.value, clientCache.responseCache.commonCache.timestampCache, 32);
	}
	
	public RRSetCrtcConfigReplyEnvelope(final RawRRSetCrtcConfigReply reply, final int serverIndex)
	{
		super(reply, serverIndex);
	}

	/**
	 * 8 header bytes plus the 24-byte body give the 32 bytes of a fixed-size X11 reply.
	 */
	@Override
	public int getSize() { return 32; }
	
	@Override
	public void writeBody(final OutputBuffer<XByteBuffer> output)
	{
		// Reserves exactly the 24 body bytes that the static writeBody fills.
		final XByteBuffer buffer = output.need(24);
		
		RRSetCrtcConfigReplyEnvelope.writeBody(response, buffer);
	}

	@Override
	public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer)
	{
		RRSetCrtcConfigReplyEnvelope.encode(response, requestCache, clientCache, buffer);
	}
}
