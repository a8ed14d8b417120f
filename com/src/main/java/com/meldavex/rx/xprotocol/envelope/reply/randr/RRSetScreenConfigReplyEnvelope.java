/*
 * Converts the reply to a RandR SetScreenConfig request between the raw 32-byte X11 wire reply, a
 * compressed stream form, and a RawRRSetScreenConfigReply held by this envelope. The factory is
 * keyed by the RANDR major opcode and the RRSetScreenConfig minor opcode, and it routes readBody
 * and decode to the static methods here. The wire body holds two timestamps, the root window, a
 * subpixel order and padding, while the status comes from the header's detail byte. decode and
 * encode must handle the fields in the same order and use the same caches, and the root window id
 * is preceded by one flag bit that chooses its bit width.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.ConfigStatusType;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawRR_CONFIG_STATUS;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRSetScreenConfigReply;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RRSetScreenConfigReplyEnvelope extends XReplyEnvelope<RawRRSetScreenConfigReply>
{
	public static final IReplyFactory<RawRRSetScreenConfigReply> factory = new IReplyFactory<RawRRSetScreenConfigReply>()
	{
		@Override
		public OpCode getMajorOpCode() { return OpCode.RANDR; }
		
		@Override
		public Enum getMinorOpCode() { return RandROpCode.RRSetScreenConfig; }
		
		@Override
		public RRSetScreenConfigReplyEnvelope create(final int serverIndex, final RawRRSetScreenConfigReply reply)
		{
			return new RRSetScreenConfigReplyEnvelope(reply, serverIndex);
		}
		
		@Override
		public RRSetScreenConfigReplyEnvelope readBody(final int serverIndex, final int clientIndex, final byte detail, final long sequenceNumber, final int length, final XByteBuffer buffer)
		{
			return RRSetScreenConfigReplyEnvelope.readBody(serverIndex, clientIndex, detail, sequenceNumber, buffer);
		}
		
		@Override
		public RRSetScreenConfigReplyEnvelope decode(final int serverIndex, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer)
		{
			return RRSetScreenConfigReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}
	};
	
	/**
	 * Builds the envelope from separate field values, with the status already wrapped in its
	 * RawRR_CONFIG_STATUS type.
	 */
	public static RRSetScreenConfigReplyEnvelope create(
			final int serverIndex,
			final int clientIndex,
			final long sequenceNumber,
			final RawRR_CONFIG_STATUS status,
			final RawTIMESTAMP newTimestamp,
			final RawTIMESTAMP newConfigurationTimestamp,
			final RawWINDOW root,
			final int subPixelOrder)
	{
		final RawRRSetScreenConfigReply reply = new RawRRSetScreenConfigReply(clientIndex, sequenceNumber, status, newTimestamp, newConfigurationTimestamp, root, subPixelOrder);
		
		return new RRSetScreenConfigReplyEnvelope(reply, serverIndex);
	}
	
	public static RRSetScreenConfigReplyEnvelope readBody(final int serverIndex, final int clientIndex, final byte detail, final long sequenceNumber, final XByteBuffer buffer)
	{
		// The status comes from the header's detail byte; the mask maps the signed byte into
		// 0..255 before it is wrapped.
		final RawRR_CONFIG_STATUS status = new RawRR_CONFIG_STATUS(detail & 0xFF);
		final int timestamp = buffer.getCARD32asInt();
		final RawTIMESTAMP newTimestamp = new RawTIMESTAMP(timestamp);
		final int configTimestamp = buffer.getCARD32asInt();
		final RawTIMESTAMP newConfigurationTimestamp = new RawTIMESTAMP(configTimestamp);
		final int rootXid = buffer.getCARD32asInt();
		final RawWINDOW root = new RawWINDOW(rootXid);
		// The subpixel order is the only 16-bit field in this body.
		final int subPixelOrder = buffer.getCARD16();
		
		// These pad sizes must match those in writeBody: 4+4+4+2 bytes of fields plus 2 and 8
		// bytes of padding make up the 24-byte body.
		buffer.skipPAD8(2);
		buffer.skipPAD8(8);
		
		final RawRRSetScreenConfigReply reply = new RawRRSetScreenConfigReply(clientIndex, sequenceNumber, status, newTimestamp, newConfigurationTimestamp, root, subPixelOrder);
		
		return new RRSetScreenConfigReplyEnvelope(reply, serverIndex);
	}
	
	/**
	 * Writes the fields in the same order that readBody reads them; the status is not written
	 * here.
	 */
	public static void writeBody(final RawRRSetScreenConfigReply response, final XByteBuffer buffer)
	{
		buffer.putCARD32asInt(response.newTimestamp.value);
		buffer.putCARD32asInt(response.newConfigurationTimestamp.value);
		buffer.putCARD32asInt(response.root.xid);
		buffer.putCARD16(response.subPixelOrder);
		
		buffer.putPAD8(2);
		buffer.putPAD8(8);
	}
	
	/**
	 * Reads the fields in exactly the order that encode writes them, and takes the client index
	 * and sequence number from the caches rather than from the stream.
	 */
	public static RRSetScreenConfigReplyEnvelope decode(final int serverIndex, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer)
	{
		final int configStatus = buffer.decodeENUMasInt(ConfigStatusType.class);
		final RawRR_CONFIG_STATUS status = new RawRR_CONFIG_STATUS(configStatus);
		
		final int timestamp = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
		final RawTIMESTAMP newTimestamp = new RawTIMESTAMP(timestamp);
		
		// Both timestamps go through the one shared timestamp cache, so the first decode leaves
		// the cache in the state that the second expects.
		final int configTimestamp = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
		final RawTIMESTAMP newConfigurationTimestamp = new RawTIMESTAMP(configTimestamp);
		
		final int rootXid;
		// A flag bit of 1 means the id has a bit set among its top three bits and needs all 32
		// bits; a flag of 0 means 29 bits are enough.
		if(buffer.readLowOrderNBits(1) == 1)
			rootXid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
		else
			rootXid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
		final RawWINDOW root = new RawWINDOW(rootXid);
		
		// The subpixel order is coded with no cache, matching encodeCARD16 in encode.
		final int subPixelOrder = buffer.decodeCARD16();
		
		final RawRRSetScreenConfigReply reply = new RawRRSetScreenConfigReply(clientCache.index, requestCache.sequenceNumber, status, newTimestamp, newConfigurationTimestamp, root, subPixelOrder);
		
		return new RRSetScreenConfigReplyEnvelope(reply, serverIndex);
	}
	
	/**
	 * Compresses the fields in the order that decode reads them; the request cache is accepted but
	 * not used here.
	 */
	public static void encode(final RawRRSetScreenConfigReply response, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer)
	{
		buffer.encodeENUMasInt(response.status.configStatus, ConfigStatusType.class);
		buffer.encodeCARD32asInt(response.newTimestamp.value, clientCache.responseCache.commonCache.timestampCache, 32);
		buffer.encodeCARD32asInt(response.newConfigurationTimestamp.value, clientCache.responseCache.commonCache.timestampCache, 32);
		
		// The mask tests bits 29 to 31 of the id. For example, 0x00400001 gives 0, so the flag is
		// 0 and the id is sent in 29 bits, while 0xE0000001 gives a nonzero result, so the flag is
		// 1 and all 32 bits are sent.
		if((response.root.xid & 0xE0000000)!= 0)
		{
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(response.root.xid, clientCache.responseCache.windowCache, 32);
		}
		else
		{
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(response.root.xid, clientCache.responseCache.windowCache, 29);
		}
		
		buffer.encodeCARD16(response.subPixelOrder);
	}
	
	public RRSetScreenConfigReplyEnvelope(final RawRRSetScreenConfigReply reply, final int serverIndex)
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
		
		RRSetScreenConfigReplyEnvelope.writeBody(response, buffer);
	}

	@Override
	public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer)
	{
		RRSetScreenConfigReplyEnvelope.encode(response, requestCache, clientCache, buffer);
	}
}
