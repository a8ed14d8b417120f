/*
 * Carries one shared-memory PutImage request between four forms: the fixed 36-byte X wire body,
 * the compressed bit stream, a replay copy with remapped XIDs, and a freshly built envelope. The
 * static factory ties the opcodes to these static readers. The instance methods delegate to the
 * static writers using the wrapped request. Field order is the contract shared by readBody and
 * writeBody, and separately by decode and encode; swapping two reads or writes in one method
 * without the other corrupts every later field.
 */
package com.meldavex.rx.xprotocol.envelope.request.MIT_SHM;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.MIT_SHM.RawSHMSEGMENT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.MIT_SHM.RawMIT_SHMPutImageRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.MIT_SHM.protocol.MITSharedMemoryOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class MIT_SHMPutImageRequestEnvelope extends XRequestEnvelope<RawMIT_SHMPutImageRequest>
{
	/**
	 * Registers the MIT_SHM major opcode with the PutImage minor opcode and forwards parsing,
	 * decoding and translation to the static methods.
	 */
	public static final IRequestFactory<RawMIT_SHMPutImageRequest> factory = new IRequestFactory<RawMIT_SHMPutImageRequest>()
	{
		public OpCode getMajorOpCode()
		{
			return OpCode.MIT_SHM;
		}

		public Enum<?> getMinorOpCode()
		{
			return MITSharedMemoryOpCode.MIT_SHMPutImage;
		}

		public boolean hasSequenceNumber()
		{
			return true;
		}

		// This factory marks the request as not synchronous, unlike the GetImage factory, which
		// returns true.
		public boolean isSynchronous()
		{
			return false;
		}

		public MIT_SHMPutImageRequestEnvelope create(final RawMIT_SHMPutImageRequest request)
		{
			return new MIT_SHMPutImageRequestEnvelope(request);
		}

		// The layout is fixed, so the detail byte and the body length play no part in reading it.
		public MIT_SHMPutImageRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail, final int bodyLength, final XByteBuffer buffer) throws ErrorException
		{
			return MIT_SHMPutImageRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		public MIT_SHMPutImageRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer)
		{
			return MIT_SHMPutImageRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		// Three XIDs are remapped through the translator: drawable, graphics context and segment.
		// Client index and sequence number are taken from the translator, and every size,
		// position, depth, format, sendEvent and offset value is copied as is.
		public RawMIT_SHMPutImageRequest translate(final RawMIT_SHMPutImageRequest request, final ITranslator translator)
		{
			final int didXid = translator.translateXID(request.did.xid);
			final RawDRAWABLE did = new RawDRAWABLE(didXid);
			final int gcXid = translator.translateXID(request.gcid.xid);
			final RawGCONTEXT gcid = new RawGCONTEXT(gcXid);
			final int shmSegXid = translator.translateXID(request.shmSeg.xid);
			final RawSHMSEGMENT shmSeg = new RawSHMSEGMENT(shmSegXid);
			return new RawMIT_SHMPutImageRequest(translator.getClientIndex(), translator.getSequenceNumber(), did, gcid, request.totalWidth, request.totalHeight, request.srcx, request.srcy, request.srcWidth,
					request.srcHeight, request.dstx, request.dsty, request.depth, request.format, request.sendEvent, shmSeg, request.offset);
		}
	};

	/**
	 * Builds the raw request from loose field values and wraps it, without touching any buffer.
	 */
	public static MIT_SHMPutImageRequestEnvelope create(final int clientIndex, final long sequenceNumber, final RawDRAWABLE did, final RawGCONTEXT gcid, final short totalWidth, final short totalHeight,
			final short srcx, final short srcy, final short srcWidth, final short srcHeight, final short dstx, final short dsty, final byte depth, final byte format, final byte sendEvent,
			final RawSHMSEGMENT shmSeg, final int offset)
	{
		final RawMIT_SHMPutImageRequest request = new RawMIT_SHMPutImageRequest(clientIndex, sequenceNumber, did, gcid, totalWidth, totalHeight, srcx, srcy, srcWidth, srcHeight, dstx, dsty, depth, format,
				sendEvent, shmSeg, offset);
		return new MIT_SHMPutImageRequestEnvelope(request);
	}

	/**
	 * Reads the 36 body bytes after the 4-byte header. The six source and size fields are unsigned
	 * 16-bit values, and only the destination coordinates are signed.
	 */
	public static MIT_SHMPutImageRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final XByteBuffer buffer) throws ErrorException
	{
		final int didXid = buffer.getCARD32asInt();
		final RawDRAWABLE did = new RawDRAWABLE(didXid);
		final int gcXid = buffer.getCARD32asInt();
		final RawGCONTEXT gcid = new RawGCONTEXT(gcXid);
		final short totalWidth = buffer.getCARD16asShort();
		final short totalHeight = buffer.getCARD16asShort();
		final short srcx = buffer.getCARD16asShort();
		final short srcy = buffer.getCARD16asShort();
		final short srcWidth = buffer.getCARD16asShort();
		final short srcHeight = buffer.getCARD16asShort();
		final short dstx = buffer.getINT16();
		final short dsty = buffer.getINT16();
		final byte depth = buffer.getCARD8asByte();
		final byte format = buffer.getCARD8asByte();
		final byte sendEvent = buffer.getCARD8asByte();
		// One pad byte after the three 1-byte fields moves the body offset from 27 to 28, so the
		// segment XID is 4-byte aligned.
		buffer.skipPAD8(1);
		final int shmSegXid = buffer.getCARD32asInt();
		final RawSHMSEGMENT shmSeg = new RawSHMSEGMENT(shmSegXid);
		final int offset = buffer.getCARD32asInt();
		final RawMIT_SHMPutImageRequest request = new RawMIT_SHMPutImageRequest(clientIndex, sequenceNumber, did, gcid, totalWidth, totalHeight, srcx, srcy, srcWidth, srcHeight, dstx, dsty, depth, format,
				sendEvent, shmSeg, offset);
		return new MIT_SHMPutImageRequestEnvelope(request);
	}

	/**
	 * Mirror of readBody, writing the same 36 bytes in the same order, pad included.
	 */
	public static void writeBody(final RawMIT_SHMPutImageRequest request, final XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.did.xid);
		buffer.putCARD32asInt(request.gcid.xid);
		buffer.putCARD16asShort(request.totalWidth);
		buffer.putCARD16asShort(request.totalHeight);
		buffer.putCARD16asShort(request.srcx);
		buffer.putCARD16asShort(request.srcy);
		buffer.putCARD16asShort(request.srcWidth);
		buffer.putCARD16asShort(request.srcHeight);
		buffer.putINT16(request.dstx);
		buffer.putINT16(request.dsty);
		buffer.putCARD8asByte(request.depth);
		buffer.putCARD8asByte(request.format);
		buffer.putCARD8asByte(request.sendEvent);
		buffer.putPAD8(1);
		buffer.putCARD32asInt(request.shmSeg.xid);
		buffer.putCARD32asInt(request.offset);
	}

	/**
	 * Follows encode step for step: the drawable, GC and segment XIDs each start with a one-bit
	 * width flag, and the remaining fields use the buffer's plain decoders.
	 */
	public static MIT_SHMPutImageRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer)
	{
		final int didXid;
		// Flag 1 means the full 32-bit drawable XID was sent; flag 0 means 29 bits. Both go
		// through the per-client drawable cache, so decoder and encoder caches stay in step only
		// if every such request is handled in order.
		if (buffer.readLowOrderNBits(1) == 1)
		{
			didXid = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32);
		}
		else
		{
			didXid = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
		}
		final RawDRAWABLE did = new RawDRAWABLE(didXid);

		final int gcXid;
		// The graphics context XID uses its own gcCache, separate from the drawable cache, with
		// the same flag rule.
		if (buffer.readLowOrderNBits(1) == 1)
		{
			gcXid = buffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 32);
		}
		else
		{
			gcXid = buffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 29);
		}
		final RawGCONTEXT gcid = new RawGCONTEXT(gcXid);
		final short totalWidth = buffer.decodeCARD16asShort();
		final short totalHeight = buffer.decodeCARD16asShort();
		final short srcx = buffer.decodeCARD16asShort();
		final short srcy = buffer.decodeCARD16asShort();
		final short srcWidth = buffer.decodeCARD16asShort();
		final short srcHeight = buffer.decodeCARD16asShort();
		final short dstx = buffer.decodeINT16();
		final short dsty = buffer.decodeINT16();
		final byte depth = buffer.decodeCARD8asByte();
		final byte format = buffer.decodeCARD8asByte();
		final byte sendEvent = buffer.decodeCARD8asByte();

		final int shmSegXid;
		// The segment XID carries a width flag but no cache.
		if (buffer.readLowOrderNBits(1) == 1)
		{
			shmSegXid = buffer.decodeCARD32asInt(32);
		}
		else
		{
			shmSegXid = buffer.decodeCARD32asInt(29);
		}
		final RawSHMSEGMENT shmSeg = new RawSHMSEGMENT(shmSegXid);
		final int offset = buffer.decodeCARD32asInt();

		// The client index is taken from the forwarder client state, since the compressed stream
		// does not carry it.
		final RawMIT_SHMPutImageRequest request = new RawMIT_SHMPutImageRequest(clientCache.index, sequenceNumber, did, gcid, totalWidth, totalHeight, srcx, srcy, srcWidth, srcHeight, dstx, dsty, depth,
				format, sendEvent, shmSeg, offset);

		return new MIT_SHMPutImageRequestEnvelope(request);
	}

	/**
	 * Writes the width flag before each XID, then the fields in the exact order decode expects.
	 */
	public static void encode(final RawMIT_SHMPutImageRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer)
	{
		// Example: drawable 0x00400010 has bits 29 to 31 clear, so flag 0 is written and 29 bits
		// are sent; 0xE0000001 has them set, so flag 1 and 32 bits are sent. Sending 29 bits when
		// any top bit is set would lose those bits.
		if ((request.did.xid & 0xe0000000) != 0)
		{
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.did.xid, clientCache.requestCache.drawableCache, 32);
		}
		else
		{
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.did.xid, clientCache.requestCache.drawableCache, 29);
		}

		// Same rule for the GC, cached in gcCache so repeated contexts can be sent cheaply.
		if ((request.gcid.xid & 0xe0000000) != 0)
		{
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.gcid.xid, clientCache.requestCache.gcCache, 32);
		}
		else
		{
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.gcid.xid, clientCache.requestCache.gcCache, 29);
		}
		buffer.encodeCARD16asShort(request.totalWidth);
		buffer.encodeCARD16asShort(request.totalHeight);
		buffer.encodeCARD16asShort(request.srcx);
		buffer.encodeCARD16asShort(request.srcy);
		buffer.encodeCARD16asShort(request.srcWidth);
		buffer.encodeCARD16asShort(request.srcHeight);
		buffer.encodeINT16(request.dstx);
		buffer.encodeINT16(request.dsty);
		buffer.encodeCARD8asByte(request.depth);
		buffer.encodeCARD8asByte(request.format);
		buffer.encodeCARD8asByte(request.sendEvent);

		// Segment XID: flag and width as above, with no cache.
		if ((request.shmSeg.xid & 0xe0000000) != 0)
		{
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.shmSeg.xid, 32);
		}
		else
		{
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.shmSeg.xid, 29);
		}
		buffer.encodeCARD32asInt(request.offset);
	}

	public MIT_SHMPutImageRequestEnvelope(final RawMIT_SHMPutImageRequest request)
	{
		super(request);
	}

	public int getSize()
	{
		// 4-byte header plus the 36-byte body.
		return 40;
	}

	@Override
	public void writeBody(final OutputBuffer<XByteBuffer> output)
	{
		// Reserves exactly the 36 body bytes that the static writeBody writes.
		final XByteBuffer buffer = output.need(36);
		writeBody(request, buffer);
	}

	@Override
	public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer)
	{
		encode(request, clientCache, requestCache, buffer);
	}
}
