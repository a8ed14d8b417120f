/*
 * Carries a Damage extension request that names a new damage id, a drawable and a report level. It
 * converts the request between the raw 12-byte wire body (two CARD32 ids, a CARD8 level and three
 * pad bytes) and the compressed stream. In the compressed form each id sits behind its own width
 * flag: the damage id is coded without a cache, while the drawable id goes through the client's
 * drawable cache. The level follows as a DamageReportLevel enum. The factory registers the
 * routines under the DAMAGE major opcode, translate remaps both ids for playback, and instance
 * methods delegate to the static ones.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.damage.RawDAMAGE;
import com.meldavex.rx.xserver.clientconnector.request.damage.RawDamageCreateRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.damage.request.DamageOpCode;
import com.meldavex.rx.xserver.extensions.damage.structures.DamageReportLevel;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class DamageCreateRequestEnvelope extends
		XRequestEnvelope<RawDamageCreateRequest> {

	public static DamageCreateRequestEnvelope create(int clientIndex, long sequenceNumber, RawDAMAGE damage, RawDRAWABLE drawable, int level) {
		RawDamageCreateRequest request = new RawDamageCreateRequest(clientIndex, sequenceNumber, damage, drawable, level);
		return new DamageCreateRequestEnvelope(request);
	}
	
	/**
	 * Reads the damage id, drawable id and level in wire order; skipping the pad leaves the buffer
	 * just after the 12-byte body.
	 */
	public static DamageCreateRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		int xid  = buffer.getCARD32asInt();
		RawDAMAGE damage = new RawDAMAGE(xid);

		xid  = buffer.getCARD32asInt();
		RawDRAWABLE drawable = new RawDRAWABLE(xid);

		int level  = buffer.getCARD8asInt();

		//interpolated PAD(3)
		buffer.skipPAD8(3);

		RawDamageCreateRequest request = new RawDamageCreateRequest(clientIndex, sequenceNumber, damage, drawable, level);
		return new DamageCreateRequestEnvelope(request);
	}

	/**
	 * Mirrors readBody's layout, so the buffer needs 12 free bytes, which the instance writeBody
	 * reserves.
	 */
	public static void writeBody(RawDamageCreateRequest request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.damage.xid);
		buffer.putCARD32asInt(request.drawable.xid);
		buffer.putCARD8asInt(request.level);
		//interpolated PAD(3)
		buffer.putPAD8(3);
	}

	/**
	 * The damage id is read with no cache argument and the drawable id with drawableCache, so the
	 * order must match encode exactly: flag, damage id, flag, drawable id, level. The client index
	 * comes from clientCache.
	 */
	public static DamageCreateRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int xid;
		if (buffer.readLowOrderNBits(1) == 1)
			xid =  buffer.decodeCARD32asInt(32);
		else
			xid =  buffer.decodeCARD32asInt(29);
		RawDAMAGE damage = new RawDAMAGE(xid);

		if (buffer.readLowOrderNBits(1) == 1)
			xid =  buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32);
		else
			xid =  buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
		RawDRAWABLE drawable = new RawDRAWABLE(xid);

		// The level is read last, as an enum of DamageReportLevel, matching where encode writes
		// it.
		int level =  buffer.decodeENUMasInt(DamageReportLevel.class);

		RawDamageCreateRequest request = new RawDamageCreateRequest(clientCache.index, sequenceNumber, damage, drawable, level);
		return new DamageCreateRequestEnvelope(request);
	}

	/**
	 * Example: damage 0x01000002 and drawable 0x01000001 both have their top three bits clear. The
	 * output is flag 0, a 29-bit damage id, flag 0, a 29-bit drawable id, then the level enum.
	 * Only the drawable id passes through drawableCache; the damage id is given just its width.
	 */
	public static void encode(RawDamageCreateRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		// a flag bit tells whether each xid needs all 32 bits or fits in 29
		if ((request.damage.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.damage.xid, 32);
		}
		else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.damage.xid, 29);
		}
		if ((request.drawable.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.drawable.xid, clientCache.requestCache.drawableCache, 32);
		}
		else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.drawable.xid, clientCache.requestCache.drawableCache, 29);
		}
		// The level is written after both ids so that decode finds it at the end.
		buffer.encodeENUMasInt(request.level, DamageReportLevel.class);
	}

	public static final IRequestFactory<RawDamageCreateRequest> factory = new IRequestFactory<RawDamageCreateRequest>() {
		    	
			@Override
			public OpCode getMajorOpCode() {
				return OpCode.DAMAGE;
			}

		    @Override
		    public Enum getMinorOpCode() {
		        return DamageOpCode.DamageCreate;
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
			public DamageCreateRequestEnvelope create(RawDamageCreateRequest request) {
				return new DamageCreateRequestEnvelope(request);
			}
			
			@Override
			public DamageCreateRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
				return DamageCreateRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
			}

			@Override
			public DamageCreateRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
				return DamageCreateRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
			}

		    @Override
		    public RawDamageCreateRequest translate(RawDamageCreateRequest request, ITranslator translator) {

		    	int xid;
		    	xid = translator.translateXID(request.damage.xid);
				RawDAMAGE damage = new RawDAMAGE(xid);

		    	xid = translator.translateXID(request.drawable.xid);
				RawDRAWABLE drawable = new RawDRAWABLE(xid);

				return new RawDamageCreateRequest(translator.getClientIndex(), translator.getSequenceNumber(), damage, drawable, request.level);
		    }
		};

	public DamageCreateRequestEnvelope(RawDamageCreateRequest request) {
		super(request);
	}

	@Override
	public int getSize() {
		// 16 bytes is the 12-byte body plus the 4-byte X request header.
		return 16;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves exactly the 12 body bytes that the static writeBody fills.
		XByteBuffer buffer = output.need(12);
		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}
}
