/*
 * Carries one MIT-SHM Attach request, holding a segment XID, a shmid and a read-only flag, in
 * three forms: the raw 12-byte wire body, a bit-packed compressed stream, and a copy remapped for
 * replay. The static factory reports the opcodes and routes incoming data to readBody or decode,
 * which build an envelope. The instance methods writeBody and encode send it back out through the
 * matching static methods. decode has to read fields in the same order and bit widths that encode
 * wrote them, because each side walks the stream field by field.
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
import com.meldavex.rx.xserver.clientconnector.request.MIT_SHM.RawMIT_SHMAttachRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.MIT_SHM.protocol.MITSharedMemoryOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class MIT_SHMAttachRequestEnvelope extends XRequestEnvelope<RawMIT_SHMAttachRequest>
{
	/**
	 * Reports the MIT_SHM major and Attach minor opcodes, marks the request as carrying a sequence
	 * number and not synchronous, and hands every conversion to the static methods of the
	 * enclosing class.
	 */
	static final public IRequestFactory<RawMIT_SHMAttachRequest> factory = new IRequestFactory<RawMIT_SHMAttachRequest>()
	{
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.MIT_SHM;
		}

		@Override
		public Enum getMinorOpCode()
		{
			return MITSharedMemoryOpCode.MIT_SHMAttach;
		}

		@Override
		public boolean hasSequenceNumber()
		{
			return true;
		}

		@Override
		public boolean isSynchronous()
		{
			return false;
		}

		@Override
		public MIT_SHMAttachRequestEnvelope create(final RawMIT_SHMAttachRequest request)
		{
			return new MIT_SHMAttachRequestEnvelope(request);
		}

		@Override
		public MIT_SHMAttachRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail, final int length, final XByteBuffer buffer) throws ErrorException
		{
			// detail and length are not passed on, because the Attach body always has the same
			// 12-byte layout.
			return MIT_SHMAttachRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		@Override
		public MIT_SHMAttachRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer)
		{
			return MIT_SHMAttachRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		@Override
		public RawMIT_SHMAttachRequest translate(RawMIT_SHMAttachRequest request, ITranslator translator)
		{
			// Only the segment XID is remapped; shmid and readOnly are copied unchanged, and the
			// client index and sequence number come from the translator rather than from the old
			// request.
			int xid = translator.translateXID(request.shmSeg.xid);
			RawSHMSEGMENT shmSeg = new RawSHMSEGMENT(xid);
			return new RawMIT_SHMAttachRequest(translator.getClientIndex(), translator.getSequenceNumber(), shmSeg, request.shmid, request.readOnly);
		}
	};

	static public MIT_SHMAttachRequestEnvelope create(final int clientIndex,final long sequenceNumber, RawSHMSEGMENT shmSeg, int shmid, int readOnly)
	{
	    RawMIT_SHMAttachRequest request = new RawMIT_SHMAttachRequest(clientIndex, sequenceNumber, shmSeg, shmid, readOnly);
	    return new MIT_SHMAttachRequestEnvelope(request);
	}

	static public MIT_SHMAttachRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final XByteBuffer buffer) throws ErrorException
	{
        // Wire layout: segment XID (4 bytes), shmid (4), read-only flag (1), then 3 pad bytes that
        // bring the body to 12 bytes.
        int xid = buffer.getCARD32asInt();
        RawSHMSEGMENT shmSeg = new RawSHMSEGMENT(xid);
        int shmid = buffer.getCARD32asInt();
        int readOnly = buffer.getCARD8asInt();
        buffer.skipPAD8(3);

		RawMIT_SHMAttachRequest request = new RawMIT_SHMAttachRequest(clientIndex, sequenceNumber, shmSeg, shmid, readOnly);
		return new MIT_SHMAttachRequestEnvelope(request);
	}

	static public void writeBody(final RawMIT_SHMAttachRequest request, final XByteBuffer buffer) {
		buffer.putCARD32asInt(request.shmSeg.xid);
		buffer.putCARD32asInt(request.shmid);
		buffer.putCARD8asInt(request.readOnly);
        // These pad bytes keep the bytes written equal to the 12 reserved in the instance
        // writeBody.
        buffer.putPAD8(3);
	}

	static public MIT_SHMAttachRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer)
	{
        // A single flag bit picks the width: 1 means all 32 bits of the XID follow, 0 means only
        // the low 29 bits were sent.
        int xid = (buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29));
        RawSHMSEGMENT shmSeg = new RawSHMSEGMENT(xid);
        int shmid = buffer.decodeCARD32asInt();
        // The read-only flag travels as an XBoolean enum value, not as a raw byte.
        int readOnly = buffer.decodeENUMasInt(XBoolean.class);
        final RawMIT_SHMAttachRequest request = new RawMIT_SHMAttachRequest(clientCache.index, sequenceNumber, shmSeg, shmid, readOnly);
		return new MIT_SHMAttachRequestEnvelope(request);
	}

	static public void encode(final RawMIT_SHMAttachRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer)
	{
	    // 0xe0000000 tests the top three bits. For example 0x00400001 has them clear, so flag 0
	    // and 29 bits are written, while 0x20000000 has bit 29 set, so flag 1 and the full 32 bits
	    // are written.
	    if ((request.shmSeg.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.shmSeg.xid, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.shmSeg.xid, 29);
        }
        // The compressed form has no padding; the 3 pad bytes exist only on the wire.
        buffer.encodeCARD32asInt(request.shmid);
        buffer.encodeENUMasInt(request.readOnly, XBoolean.class);
	}

	public MIT_SHMAttachRequestEnvelope(final RawMIT_SHMAttachRequest request)
	{
		super(request);
	}

	@Override
	public int getSize()
	{
		// The 4-byte request header plus the 12-byte body gives 16 bytes, which is four 4-byte
		// units.
		return 4 + 12;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// Room is reserved for the body only; the header bytes counted in getSize are not written
		// by this method.
		final XByteBuffer buffer = output.need(12);
        writeBody(request, buffer);
	}

	@Override
	public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer)
	{
	    encode(request, clientCache, requestCache, buffer);
	}

}
