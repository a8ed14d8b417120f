/*
 * Carries one MIT-SHM CreatePixmap request, which names a new pixmap, a drawable, a size and
 * depth, and a shared-memory segment with an offset. The request moves between the raw 24-byte
 * wire body, a bit-packed compressed stream and a copy remapped for replay. The static factory
 * gives the opcodes and routes incoming data to readBody or decode. The instance writeBody and
 * encode methods delegate to the static versions. The compressed form codes both the pixmap and
 * drawable XIDs against the same per-client drawable cache, so encode and decode must touch that
 * cache in the same order for both sides to stay in step.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.request.MIT_SHM.RawMIT_SHMCreatePixmapRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.MIT_SHM.protocol.MITSharedMemoryOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class MIT_SHMCreatePixmapRequestEnvelope extends XRequestEnvelope<RawMIT_SHMCreatePixmapRequest>
{
	/**
	 * Reports the MIT_SHM major and CreatePixmap minor opcodes, marks the request as carrying a
	 * sequence number and not synchronous, and forwards each conversion to a static method below.
	 */
	static final public IRequestFactory<RawMIT_SHMCreatePixmapRequest> factory = new IRequestFactory<RawMIT_SHMCreatePixmapRequest>()
	{
		@Override
		public OpCode getMajorOpCode()
		{
			return OpCode.MIT_SHM;
		}

		@Override
		public Enum getMinorOpCode()
		{
			return MITSharedMemoryOpCode.MIT_SHMCreatePixmap;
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
		public MIT_SHMCreatePixmapRequestEnvelope create(final RawMIT_SHMCreatePixmapRequest request)
		{
			return new MIT_SHMCreatePixmapRequestEnvelope(request);
		}

		@Override
		public MIT_SHMCreatePixmapRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail, final int length, final XByteBuffer buffer) throws ErrorException
		{
			// detail and length are ignored here, because the body is a fixed 24-byte layout.
			return MIT_SHMCreatePixmapRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		@Override
		public MIT_SHMCreatePixmapRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer)
		{
			return MIT_SHMCreatePixmapRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		@Override
		public RawMIT_SHMCreatePixmapRequest translate(RawMIT_SHMCreatePixmapRequest request, ITranslator translator)
		{
            // Remaps three XIDs (pixmap, drawable, segment) through the translator. Width, height,
            // depth and offset are copied as they are, and the client index and sequence number
            // are taken from the translator.
            int xid = translator.translateXID(request.pixmapID.xid);
            RawPIXMAP pixmapID = new RawPIXMAP(xid);
            xid = translator.translateXID(request.drawableID.xid);
            RawDRAWABLE drawableID = new RawDRAWABLE(xid);
            xid = translator.translateXID(request.shmSeg.xid);
            RawSHMSEGMENT shmSeg = new RawSHMSEGMENT(xid);
            return new RawMIT_SHMCreatePixmapRequest(translator.getClientIndex(), translator.getSequenceNumber(),
                    pixmapID, drawableID, request.width, request.height, request.depth, shmSeg, request.offset);

		}
	};

	static public MIT_SHMCreatePixmapRequestEnvelope create(final int clientIndex, final long sequenceNumber, RawPIXMAP pixmapID,
	        RawDRAWABLE drawableID, int width, int height, int depth, RawSHMSEGMENT shmSeg, int offset)
	{
	    RawMIT_SHMCreatePixmapRequest request = new RawMIT_SHMCreatePixmapRequest(clientIndex, sequenceNumber, pixmapID, drawableID, width, height, depth, shmSeg, offset);
	    return new MIT_SHMCreatePixmapRequestEnvelope(request);
	}

	static public MIT_SHMCreatePixmapRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final XByteBuffer buffer) throws ErrorException
	{
        // Wire layout by byte offset: pixmap 0, drawable 4, width 8, height 10, depth 12, pad 13
        // to 15, segment 16, offset 20, which ends at 24.
        int xid = buffer.getCARD32asInt();
        RawPIXMAP pixmapID = new RawPIXMAP(xid);
        xid = buffer.getCARD32asInt();
        RawDRAWABLE drawableID = new RawDRAWABLE(xid);
        int width = buffer.getCARD16();
        int height = buffer.getCARD16();
        int depth = buffer.getCARD8asInt();
        // The 3 pad bytes after the 1-byte depth put the segment XID on a 4-byte boundary at
        // offset 16.
        buffer.skipPAD8(3);
        xid = buffer.getCARD32asInt();
        RawSHMSEGMENT shmSeg = new RawSHMSEGMENT(xid);
        int offset = buffer.getCARD32asInt();

        RawMIT_SHMCreatePixmapRequest request = new RawMIT_SHMCreatePixmapRequest(clientIndex, sequenceNumber, pixmapID, drawableID, width, height, depth, shmSeg, offset);
		return new MIT_SHMCreatePixmapRequestEnvelope(request);
	}
	       
	static public void writeBody(final RawMIT_SHMCreatePixmapRequest request, final XByteBuffer buffer) {
	    buffer.putCARD32asInt(request.pixmapID.xid);
	    buffer.putCARD32asInt(request.drawableID.xid);
	    buffer.putCARD16(request.width);
	    buffer.putCARD16(request.height);
	    buffer.putCARD8asInt(request.depth);
	    // Writing the pad keeps the output at exactly the 24 bytes reserved by the instance
	    // writeBody.
	    buffer.putPAD8(3);
	    buffer.putCARD32asInt(request.shmSeg.xid);
	    buffer.putCARD32asInt(request.offset);
	}

	static public MIT_SHMCreatePixmapRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer)
	{
        // The pixmap XID is decoded against the drawable cache, the same cache used for the
        // drawable XID on the next line, which mirrors the order used by encode. A flag bit
        // chooses between 32 and 29 bits.
        int xid = (buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32) : buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29));
        RawPIXMAP pixmapID = new RawPIXMAP(xid);
        xid = (buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32) : buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29));
        RawDRAWABLE drawableID = new RawDRAWABLE(xid);
        // The pad bytes are not in the compressed stream, so depth is followed directly by the
        // segment flag bit.
        int width = buffer.decodeCARD16();
        int height = buffer.decodeCARD16();
        int depth = buffer.decodeCARD8asInt();
        // The segment XID uses the same flag-bit width rule but no cache.
        xid = (buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29));
        RawSHMSEGMENT shmSeg = new RawSHMSEGMENT(xid);
        int offset = buffer.decodeCARD32asInt();
		final RawMIT_SHMCreatePixmapRequest request = new RawMIT_SHMCreatePixmapRequest(clientCache.index,sequenceNumber, pixmapID, drawableID, width, height, depth, shmSeg, offset);
		return new MIT_SHMCreatePixmapRequestEnvelope(request);
	}

	static public void encode(final RawMIT_SHMCreatePixmapRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer)
	{
        // If any of the top three bits are set (mask 0xe0000000), a flag of 1 and all 32 bits are
        // written; otherwise a flag of 0 and the low 29 bits. For example 0x04000010 takes the
        // 29-bit path.
        if ((request.pixmapID.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.pixmapID.xid, clientCache.requestCache.drawableCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.pixmapID.xid, clientCache.requestCache.drawableCache, 29);
        }
        // The drawable XID goes through the same drawable cache right after the pixmap XID.
        // Changing this order would leave the decoder's cache out of step with the encoder's.
        if ((request.drawableID.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.drawableID.xid, clientCache.requestCache.drawableCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.drawableID.xid, clientCache.requestCache.drawableCache, 29);
        }
        buffer.encodeCARD16(request.width);
        buffer.encodeCARD16(request.height);
        buffer.encodeCARD8asInt(request.depth);
        // The segment XID is coded without a cache, the same way as in the Attach and Detach
        // envelopes.
        if ((request.shmSeg.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.shmSeg.xid, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.shmSeg.xid, 29);
        }
        buffer.encodeCARD32asInt(request.offset);
	}

	public MIT_SHMCreatePixmapRequestEnvelope(final RawMIT_SHMCreatePixmapRequest request)
	{
		super(request);
	}

	@Override
	public int getSize()
	{
		// The 4-byte header plus the 24-byte body gives 28 bytes, which is seven 4-byte units.
		return 4 + 24;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// Reserves the 24 body bytes only; the header counted in getSize is not written here.
		final XByteBuffer buffer = output.need(24);
        writeBody(request, buffer);
	}

	@Override
	public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer)
	{
	    encode(request, clientCache, requestCache, buffer);
	}
}
