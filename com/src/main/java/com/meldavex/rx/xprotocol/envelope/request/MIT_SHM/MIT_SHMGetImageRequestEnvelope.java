/*
 * Turns one shared-memory GetImage request into an envelope and back, in three forms: the fixed
 * 28-byte X wire body (readBody/writeBody), the compressed bit stream (decode/encode) and a replay
 * copy whose XIDs are remapped (factory.translate). The static factory is the entry point used to
 * build envelopes when parsing and decoding. The instance overrides hand the wrapped request to
 * the static writers. Each reader and its writer must visit the fields in the same order, since
 * neither side tags the fields.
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
import com.meldavex.rx.xserver.clientconnector.request.MIT_SHM.RawMIT_SHMGetImageRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.MIT_SHM.protocol.MITSharedMemoryOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class MIT_SHMGetImageRequestEnvelope extends XRequestEnvelope<RawMIT_SHMGetImageRequest>
{
	/**
	 * Binds this request to the MIT_SHM major opcode and the GetImage minor opcode and routes
	 * parsing, decoding and replay translation to the static methods below.
	 */
	public static final IRequestFactory<RawMIT_SHMGetImageRequest> factory = new IRequestFactory<RawMIT_SHMGetImageRequest>()
	{
		public OpCode getMajorOpCode()
		{
			return OpCode.MIT_SHM;
		}

		public Enum<?> getMinorOpCode()
		{
			return MITSharedMemoryOpCode.MIT_SHMGetImage;
		}

		public boolean hasSequenceNumber()
		{
			return true;
		}

		// Reports true, in line with the envelope's own isSynchronous override, so both views of
		// this request agree.
		@Override
		public boolean isSynchronous()
		{
			return true;
		}

		public MIT_SHMGetImageRequestEnvelope create(final RawMIT_SHMGetImageRequest request)
		{
			return new MIT_SHMGetImageRequestEnvelope(request);
		}

		// The body has a fixed layout, so it is read from its fields alone; the detail byte and
		// length are not consulted.
		public MIT_SHMGetImageRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail, final int length, final XByteBuffer buffer) throws ErrorException
		{
			return MIT_SHMGetImageRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		public MIT_SHMGetImageRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer)
		{
			return MIT_SHMGetImageRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		// Builds a new request for replay: the drawable and segment XIDs go through the
		// translator, client index and sequence number come from the translator, and all geometry,
		// plane mask, format and offset values are copied unchanged.
		public RawMIT_SHMGetImageRequest translate(final RawMIT_SHMGetImageRequest request, final ITranslator translator)
		{
			final int didXid = translator.translateXID(request.did.xid);
			final RawDRAWABLE did = new RawDRAWABLE(didXid);
			final int shmSegXid = translator.translateXID(request.shmSeg.xid);
			final RawSHMSEGMENT shmSeg = new RawSHMSEGMENT(shmSegXid);
			return new RawMIT_SHMGetImageRequest(translator.getClientIndex(), translator.getSequenceNumber(), did, request.x, request.y, request.w, request.h, request.planeMask, request.format, shmSeg,
					request.offset);
		}
	};

	public static MIT_SHMGetImageRequestEnvelope create(final int clientIndex, final long sequenceNumber, final RawDRAWABLE did, final short x, final short y, final short w, final short h, final int planeMask,
			final byte format, final RawSHMSEGMENT shmSeg, final int offset)
	{
		final RawMIT_SHMGetImageRequest request = new RawMIT_SHMGetImageRequest(clientIndex, sequenceNumber, did, x, y, w, h, planeMask, format, shmSeg, offset);
		return new MIT_SHMGetImageRequestEnvelope(request);
	}

	/**
	 * Reads the 28 body bytes in wire order; the caller must already have consumed the 4-byte
	 * request header.
	 */
	public static MIT_SHMGetImageRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final XByteBuffer buffer) throws ErrorException
	{
		final int didXid = buffer.getCARD32asInt();
		final RawDRAWABLE did = new RawDRAWABLE(didXid);
		final short x = buffer.getINT16();
		final short y = buffer.getINT16();
		final short w = buffer.getCARD16asShort();
		final short h = buffer.getCARD16asShort();
		final int planeMask = buffer.getCARD32asInt();
		final byte format = buffer.getCARD8asByte();
		// Three pad bytes follow the 1-byte format, taking the body offset from 17 to 20 so the
		// segment XID starts on a 4-byte boundary.
		buffer.skipPAD8(3);
		final int shmSegXid = buffer.getCARD32asInt();
		final RawSHMSEGMENT shmSeg = new RawSHMSEGMENT(shmSegXid);
		final int offset = buffer.getCARD32asInt();
		final RawMIT_SHMGetImageRequest request = new RawMIT_SHMGetImageRequest(clientIndex, sequenceNumber, did, x, y, w, h, planeMask, format, shmSeg, offset);
		return new MIT_SHMGetImageRequestEnvelope(request);
	}

	/**
	 * Writes exactly the bytes readBody reads, pad included, so the two stay symmetric at 28
	 * bytes.
	 */
	public static void writeBody(final RawMIT_SHMGetImageRequest request, final XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.did.xid);
		buffer.putINT16(request.x);
		buffer.putINT16(request.y);
		buffer.putCARD16asShort(request.w);
		buffer.putCARD16asShort(request.h);
		buffer.putCARD32asInt(request.planeMask);
		buffer.putCARD8asByte(request.format);
		buffer.putPAD8(3);
		buffer.putCARD32asInt(request.shmSeg.xid);
		buffer.putCARD32asInt(request.offset);
	}

	/**
	 * Reads fields in the same order encode writes them; each XID is preceded by a one-bit width
	 * flag.
	 */
	public static MIT_SHMGetImageRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer)
	{
		final int didXid;
		// A flag of 1 means the encoder saw one of the top three bits set and wrote all 32 bits; 0
		// means only the low 29 bits were sent, through the per-client drawable cache.
		if (buffer.readLowOrderNBits(1) == 1)
		{
			didXid = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32);
		}
		else
		{
			didXid = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
		}
		final RawDRAWABLE did = new RawDRAWABLE(didXid);
		final short x = buffer.decodeINT16();
		final short y = buffer.decodeINT16();
		final short w = buffer.decodeCARD16asShort();
		final short h = buffer.decodeCARD16asShort();
		final int planeMask = buffer.decodeCARD32asInt();
		final byte format = buffer.decodeCARD8asByte();

		// The segment XID uses the same 1-bit width flag, but without a cache, so it is always
		// read as a plain value.
		final int shmSegXid;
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

		// The client index comes from the forwarder's client state, not from the stream.
		final RawMIT_SHMGetImageRequest request = new RawMIT_SHMGetImageRequest(clientCache.index, sequenceNumber, did, x, y, w, h, planeMask, format, shmSeg, offset);
		return new MIT_SHMGetImageRequestEnvelope(request);
	}

	/**
	 * Each field is written in the order decode reads it; any change here must be mirrored there.
	 */
	public static void encode(final RawMIT_SHMGetImageRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer)
	{
		// Example: XID 0x04000001 has bits 29 to 31 clear, so flag 0 is written and 29 bits
		// suffice; XID 0x20000000 sets bit 29, so flag 1 and all 32 bits are written.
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
		buffer.encodeINT16(request.x);
		buffer.encodeINT16(request.y);
		buffer.encodeCARD16asShort(request.w);
		buffer.encodeCARD16asShort(request.h);
		buffer.encodeCARD32asInt(request.planeMask);
		buffer.encodeCARD8asByte(request.format);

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

	public MIT_SHMGetImageRequestEnvelope(final RawMIT_SHMGetImageRequest request)
	{
		super(request);
	}

	@Override
	public boolean isSynchronous()
	{
		return true;
	}

	@Override
	public int getSize()
	{
		// 4-byte request header plus the 28-byte body.
		return 32;
	}

	@Override
	public void writeBody(final OutputBuffer<XByteBuffer> output)
	{
		// Reserves exactly the 28 body bytes that the static writeBody fills.
		final XByteBuffer buffer = output.need(28);
		writeBody(request, buffer);
	}

	@Override
	public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer)
	{
		encode(request, clientCache, requestCache, buffer);
	}
}
