/*
 * Carries a Damage extension request that names a drawable and a region. It converts the request
 * between the raw 8-byte wire body, which holds two CARD32 ids and no padding, and the compressed
 * stream. In the compressed form each id gets its own width flag and cache: the drawable id uses
 * the client's drawable cache and the region id its region cache. decode must read the fields in
 * the same order encode writes them. The factory registers these routines under the DAMAGE major
 * opcode, translate remaps both ids for playback, and instance methods delegate to the static
 * versions.
 */
package com.meldavex.rx.xprotocol.envelope.request.damage;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.damage.RawDamageAddRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.damage.request.DamageOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class DamageAddRequestEnvelope extends
		XRequestEnvelope<RawDamageAddRequest> {

	public static DamageAddRequestEnvelope create(int clientIndex, long sequenceNumber, RawDRAWABLE drawable, RawREGION region) {
		RawDamageAddRequest request = new RawDamageAddRequest(clientIndex, sequenceNumber, drawable, region);
		return new DamageAddRequestEnvelope(request);
	}
	
	/**
	 * Reads the drawable id, then the region id, reusing the local xid variable for both.
	 */
	public static DamageAddRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		int xid  = buffer.getCARD32asInt();
		RawDRAWABLE drawable = new RawDRAWABLE(xid);

		xid  = buffer.getCARD32asInt();
		RawREGION region = new RawREGION(xid);

		RawDamageAddRequest request = new RawDamageAddRequest(clientIndex, sequenceNumber, drawable, region);
		return new DamageAddRequestEnvelope(request);
	}

	/**
	 * Writes the two ids in readBody's order, so the buffer needs 8 free bytes.
	 */
	public static void writeBody(RawDamageAddRequest request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.drawable.xid);
		buffer.putCARD32asInt(request.region.xid);
	}

	/**
	 * Each id is preceded by its own flag bit, giving the stream layout: flag, drawable id, flag,
	 * region id. The client index is taken from clientCache.
	 */
	public static DamageAddRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int xid;
		if (buffer.readLowOrderNBits(1) == 1)
			xid =  buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32);
		else
			xid =  buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
		RawDRAWABLE drawable = new RawDRAWABLE(xid);

		// This second flag belongs to the region id alone, so one id may be coded in 29 bits while
		// the other takes 32.
		if (buffer.readLowOrderNBits(1) == 1)
			xid =  buffer.decodeCARD32asInt(clientCache.requestCache.regionCache, 32);
		else
			xid =  buffer.decodeCARD32asInt(clientCache.requestCache.regionCache, 29);
		RawREGION region = new RawREGION(xid);

		RawDamageAddRequest request = new RawDamageAddRequest(clientCache.index, sequenceNumber, drawable, region);
		return new DamageAddRequestEnvelope(request);
	}

	/**
	 * Example: drawable 0x00200001 and region 0x80000003 produce flag 0 with a 29-bit drawable id,
	 * then flag 1 with a 32-bit region id. Each id goes through its own cache, and decode reads
	 * them in this same order.
	 */
	public static void encode(RawDamageAddRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		// a flag bit tells whether each xid needs all 32 bits or fits in 29
		if ((request.drawable.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.drawable.xid, clientCache.requestCache.drawableCache, 32);
		}
		else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.drawable.xid, clientCache.requestCache.drawableCache, 29);
		}
		// The 0xE0000000 mask selects the top three bits, which a 29-bit value cannot hold; any of
		// them set forces the 32-bit form.
		if ((request.region.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.region.xid, clientCache.requestCache.regionCache, 32);
		}
		else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.region.xid, clientCache.requestCache.regionCache, 29);
		}
	}

	public static final IRequestFactory<RawDamageAddRequest> factory = new IRequestFactory<RawDamageAddRequest>() {
		    	
			@Override
			public OpCode getMajorOpCode() {
				return OpCode.DAMAGE;
			}

		    @Override
		    public Enum getMinorOpCode() {
		        return DamageOpCode.DamageAdd;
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
			public DamageAddRequestEnvelope create(RawDamageAddRequest request) {
				return new DamageAddRequestEnvelope(request);
			}
			
			@Override
			public DamageAddRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
				return DamageAddRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
			}

			@Override
			public DamageAddRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
				return DamageAddRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
			}

		    @Override
		    public RawDamageAddRequest translate(RawDamageAddRequest request, ITranslator translator) {

		    	int xid;
		    	xid = translator.translateXID(request.drawable.xid);
				RawDRAWABLE drawable = new RawDRAWABLE(xid);

		    	xid = translator.translateXID(request.region.xid);
				RawREGION region = new RawREGION(xid);

				return new RawDamageAddRequest(translator.getClientIndex(), translator.getSequenceNumber(), drawable, region);
		    }
		};

	public DamageAddRequestEnvelope(RawDamageAddRequest request) {
		super(request);
	}

	@Override
	public int getSize() {
		// 12 bytes is the 8-byte body plus the 4-byte X request header.
		return 12;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves exactly the 8 body bytes that the static writeBody fills.
		XByteBuffer buffer = output.need(8);
		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}
}
