/*
 * Carries one MIT-SHM Detach request, whose only field is a shared-memory segment XID. The request
 * moves between a 4-byte wire body, a compressed stream and a copy remapped for replay. The static
 * factory reports the opcodes and routes incoming data to readBody or decode. The instance
 * writeBody and encode methods delegate to the static versions of the same name.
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
import com.meldavex.rx.xserver.clientconnector.request.MIT_SHM.RawMIT_SHMDetachRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.MIT_SHM.protocol.MITSharedMemoryOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class MIT_SHMDetachRequestEnvelope extends XRequestEnvelope<RawMIT_SHMDetachRequest>
{
	/**
	 * Reports the MIT_SHM major and Detach minor opcodes, declares a sequence number and a
	 * non-synchronous request, and sends every conversion to the static methods of the enclosing
	 * class.
	 */
	static final public IRequestFactory<RawMIT_SHMDetachRequest> factory = new IRequestFactory<RawMIT_SHMDetachRequest>()
	{
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.MIT_SHM;
		}

		@Override
		public Enum getMinorOpCode()
		{
			return MITSharedMemoryOpCode.MIT_SHMDetach;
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
		public MIT_SHMDetachRequestEnvelope create(final RawMIT_SHMDetachRequest request)
		{
			return new MIT_SHMDetachRequestEnvelope(request);
		}

		@Override
		public MIT_SHMDetachRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail, final int length, final XByteBuffer buffer) throws ErrorException
		{
			// detail and length are not used, because the body is always one 4-byte XID.
			return MIT_SHMDetachRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		@Override
		public MIT_SHMDetachRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer)
		{
			return MIT_SHMDetachRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		@Override
		public RawMIT_SHMDetachRequest translate(RawMIT_SHMDetachRequest request, ITranslator translator)
		{
            // The segment XID is the only field remapped; the new request takes its client index
            // and sequence number from the translator.
            int xid = translator.translateXID(request.shmSeg.xid);
            RawSHMSEGMENT shmSeg = new RawSHMSEGMENT(xid);
            return new RawMIT_SHMDetachRequest(translator.getClientIndex(), translator.getSequenceNumber(), shmSeg);
		}
	};

	static public MIT_SHMDetachRequestEnvelope create(final int clientIndex,final long sequenceNumber, RawSHMSEGMENT shmSeg)
	{
	    RawMIT_SHMDetachRequest request = new RawMIT_SHMDetachRequest(clientIndex, sequenceNumber, shmSeg);
	    return new MIT_SHMDetachRequestEnvelope(request);
	}

	static public MIT_SHMDetachRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final XByteBuffer buffer) throws ErrorException
	{
        // The body is the single CARD32 XID, which is already 4-byte aligned, so no pad is read.
        int xid = buffer.getCARD32asInt();
        RawSHMSEGMENT shmSeg = new RawSHMSEGMENT(xid);

		RawMIT_SHMDetachRequest request = new RawMIT_SHMDetachRequest(clientIndex, sequenceNumber, shmSeg);
		return new MIT_SHMDetachRequestEnvelope(request);
	}

	static public void writeBody(final RawMIT_SHMDetachRequest request, final XByteBuffer buffer) {
		buffer.putCARD32asInt(request.shmSeg.xid);
	}

	static public MIT_SHMDetachRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer)
	{
        // A leading flag bit of 1 means 32 bits of XID follow, and 0 means 29 bits, as written by
        // encode below.
        int xid = (buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29));
        RawSHMSEGMENT shmSeg = new RawSHMSEGMENT(xid);
        final RawMIT_SHMDetachRequest request = new RawMIT_SHMDetachRequest(clientCache.index, sequenceNumber, shmSeg);
		return new MIT_SHMDetachRequestEnvelope(request);
	}

	static public void encode(final RawMIT_SHMDetachRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer)
	{
        // The mask 0xe0000000 checks the top three bits. For example 0x1FFFFFFF fits in 29 bits
        // and is sent with flag 0, while 0x80000001 needs flag 1 and the full 32 bits.
        if ((request.shmSeg.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.shmSeg.xid, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.shmSeg.xid, 29);
        }
	}

	public MIT_SHMDetachRequestEnvelope(final RawMIT_SHMDetachRequest request)
	{
		super(request);
	}

	@Override
	public int getSize()
	{
		// The 4-byte header plus the 4-byte body gives 8 bytes, which is two 4-byte units.
		return 4 + 4;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// Reserves only the 4-byte body; the header included in getSize is written elsewhere.
		final XByteBuffer buffer = output.need(4);
        writeBody(request, buffer);
	}

	@Override
	public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer)
	{
	    encode(request, clientCache, requestCache, buffer);
	}
}
