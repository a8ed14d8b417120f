/*
 * Carries an XFixes SetPictureClipRegion request between three forms: the 12-byte wire body after
 * the 4-byte header, a bit-packed form for XEncodeBuffer and XDecodeBuffer, and translated copies
 * for replay. The request sets a Render picture's clip to a region id placed at an x/y origin. The
 * static factory supplies the XFIXES major and SetPictureClipRegion minor opcodes. It also sends
 * readBody, decode and translate to the static code here, and the instance writeBody and encode
 * forward the wrapped request. The region id goes through the per-client regionCache in
 * ForwarderClientState, but the picture id is packed with no cache argument. Encode and decode
 * must therefore agree both on field order and on which calls take a cache.
 */
package com.meldavex.rx.xprotocol.envelope.request.xfixes;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesSetPictureClipRegionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XFixesSetPictureClipRegionRequestEnvelope extends XRequestEnvelope<RawXFixesSetPictureClipRegionRequest> {
	/**
	 * Wraps a new raw request built from the given values, the same as calling the constructor
	 * directly.
	 */
	public static XFixesSetPictureClipRegionRequestEnvelope create(int clientIndex, long sequenceNumber, RawPICTURE picture, RawREGION region, int xOrigin, int yOrigin) {
		RawXFixesSetPictureClipRegionRequest request = new RawXFixesSetPictureClipRegionRequest(clientIndex, sequenceNumber, picture, region, xOrigin, yOrigin);
		XFixesSetPictureClipRegionRequestEnvelope env = new XFixesSetPictureClipRegionRequestEnvelope(request);
		return env;
	}
	
	public static final IRequestFactory<RawXFixesSetPictureClipRegionRequest> factory =
		new IRequestFactory<RawXFixesSetPictureClipRegionRequest>() {
			@Override
			public OpCode getMajorOpCode() 								 		{ return OpCode.XFIXES; }

			@Override
			public Enum getMinorOpCode() 								 		{ return XFixesOpCode.XFixesSetPictureClipRegion; }

			@Override
			public boolean hasSequenceNumber() 							 		{ return true; }

			@Override
			public boolean isSynchronous() 								 		{ return false; }

			@Override
			public XFixesSetPictureClipRegionRequestEnvelope create(RawXFixesSetPictureClipRegionRequest request) { return new XFixesSetPictureClipRegionRequestEnvelope(request); }
			
			// The body has a fixed size, so formatData and length are ignored and only the client
			// index and sequence number are passed on.
			@Override
			public XFixesSetPictureClipRegionRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte formatData, int length, XByteBuffer in) throws ErrorException {
				return XFixesSetPictureClipRegionRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
			}

			@Override
			public XFixesSetPictureClipRegionRequestEnvelope decode(long sn, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer in) {
				return XFixesSetPictureClipRegionRequestEnvelope.decode(sn, requestCache, clientCache, in);
			}

			// Returns a fresh request. The picture id (field value) and the region id (field xid)
			// are both mapped through the translator, and the client index and sequence number
			// come from it too. The origins pass through unchanged.
			@Override
			public RawXFixesSetPictureClipRegionRequest translate(RawXFixesSetPictureClipRegionRequest in, ITranslator translator) {
				int xid;

				xid = translator.translateXID(in.picture.value);
				RawPICTURE picture = new RawPICTURE(xid);

				xid = translator.translateXID(in.region.xid);
				RawREGION region = new RawREGION(xid);

				RawXFixesSetPictureClipRegionRequest out =
					new RawXFixesSetPictureClipRegionRequest(
						translator.getClientIndex(),
						translator.getSequenceNumber(), 
						picture,
						region,
						in.xOrigin,
						in.yOrigin
					);

				return out;
			}
		};

	/**
	 * Reads the picture id, then the region id, as 4 bytes each. Then it reads the signed 16-bit x
	 * and y origins, for 12 bytes in all.
	 */
	public static XFixesSetPictureClipRegionRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer in) throws ErrorException {
		int xid;

		xid = in.getCARD32asInt();
		RawPICTURE picture = new RawPICTURE(xid);

		xid = in.getCARD32asInt();
		RawREGION region = new RawREGION(xid);

		int xOrigin = in.getINT16asInt();
		int yOrigin = in.getINT16asInt();

		RawXFixesSetPictureClipRegionRequest msg = new RawXFixesSetPictureClipRegionRequest(clientIndex, sequenceNumber, picture, region, xOrigin, yOrigin);
		XFixesSetPictureClipRegionRequestEnvelope env = new XFixesSetPictureClipRegionRequestEnvelope(msg);

		return env;
	}
	
	/**
	 * Writes the same fields in the same order that readBody reads them, into a buffer with 12
	 * free bytes.
	 */
	public static void writeBody(RawXFixesSetPictureClipRegionRequest msg, final XByteBuffer out) {
		out.putCARD32asInt(msg.picture.value);
		out.putCARD32asInt(msg.region.xid);

		out.putINT16asInt(msg.xOrigin);
		out.putINT16asInt(msg.yOrigin);
	}
	
	
	static public XFixesSetPictureClipRegionRequestEnvelope decode(long sn, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer in) {
		int xid;
		// A flag bit of 1 means a full 32-bit picture id follows, and 0 means 29 bits. Unlike the
		// region below, the picture id is read without a cache, so this must match encode's calls
		// that also take no cache.
		if(in.readLowOrderNBits(1) == 0x1) xid = in.decodeCARD32asInt(32);
		else xid = in.decodeCARD32asInt(29);
		RawPICTURE picture = new RawPICTURE(xid);
		
		// The region id is read with the same flag scheme through regionCache. It must come after
		// the picture id, as encode writes it.
		if(in.readLowOrderNBits(1) == 0x1) xid = in.decodeCARD32asInt(clientCache.requestCache.regionCache, 32);
		else xid = in.decodeCARD32asInt(clientCache.requestCache.regionCache, 29);
		RawREGION region = new RawREGION(xid);
		
		int xOrigin = in.decodeINT16asInt();
		int yOrigin = in.decodeINT16asInt();
		// The client index comes from the client state, and the sequence number from the caller.
		RawXFixesSetPictureClipRegionRequest msg = new RawXFixesSetPictureClipRegionRequest(clientCache.index, sn, picture, region, xOrigin, yOrigin);
		XFixesSetPictureClipRegionRequestEnvelope env = new XFixesSetPictureClipRegionRequestEnvelope(msg);
		return env;
	}

	static public void encode(RawXFixesSetPictureClipRegionRequest msg, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		// Ids whose top three bits are all zero fit in 29 bits. For example, 0x01C00002 &
		// 0xE0000000 is 0, so it writes flag 0 and 29 bits. 0xA0000002 gives 0xA0000000, so it
		// writes flag 1 and 32 bits.
		if((msg.picture.value & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(0x1, 1);
			buffer.encodeCARD32asInt(msg.picture.value, 32);
		} else {
			buffer.writeLowOrderNBits(0x0, 1);
			buffer.encodeCARD32asInt(msg.picture.value, 29);
		}

		// The region id uses the same test but is passed through regionCache, which is shared
		// across this client's requests.
		if((msg.region.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(0x1, 1);
			buffer.encodeCARD32asInt(msg.region.xid, clientCache.requestCache.regionCache, 32);
		} else {
			buffer.writeLowOrderNBits(0x0, 1);
			buffer.encodeCARD32asInt(msg.region.xid, clientCache.requestCache.regionCache, 29);
		}
		
		// The origins are written last, with no cache.
		buffer.encodeINT16asInt(msg.xOrigin);
		buffer.encodeINT16asInt(msg.yOrigin);
	}
	
	public XFixesSetPictureClipRegionRequestEnvelope(RawXFixesSetPictureClipRegionRequest msg) {
		super(msg);
	}
	
	/**
	 * This is the 4-byte request header plus the 12-byte body.
	 */
	@Override public int getSize() { return 16; }
	
	@Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Reserves exactly the 12 bytes that the static writeBody fills.
        XByteBuffer data = out.need(12);
        writeBody(request, data);
	}
	
	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer out) {
		encode(request, clientCache, requestCache, out);
	}
}
