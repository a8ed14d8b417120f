/*
 * Carries an XFixes SetGCClipRegion request between three forms: the 12-byte wire body after the
 * 4-byte request header, a bit-packed form written to XEncodeBuffer and read from XDecodeBuffer,
 * and translated copies used in playback. The request pairs a graphics context id and a region id
 * with an x/y clip origin. The static factory is the entry point for parsing and replay. Its
 * readBody and decode hand off to the static methods here, and its translate rewrites ids through
 * an ITranslator. In the packed form both ids go through per-client caches held in
 * ForwarderClientState, so encode and decode must handle the fields in the same order.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesSetGCClipRegionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XFixesSetGCClipRegionRequestEnvelope extends XRequestEnvelope<RawXFixesSetGCClipRegionRequest> {
	/**
	 * Wraps a new raw request built from the given values. It is the same as calling the
	 * constructor with a RawXFixesSetGCClipRegionRequest.
	 */
	public static XFixesSetGCClipRegionRequestEnvelope create(int clientIndex, long sequenceNumber, RawGCONTEXT gc, RawREGION region, int xOrigin, int yOrigin) {
		RawXFixesSetGCClipRegionRequest request = new RawXFixesSetGCClipRegionRequest(clientIndex, sequenceNumber, gc, region, xOrigin, yOrigin);
		XFixesSetGCClipRegionRequestEnvelope env = new XFixesSetGCClipRegionRequestEnvelope(request);
		return env;
	}
	
	public static final IRequestFactory<RawXFixesSetGCClipRegionRequest> factory =
		new IRequestFactory<RawXFixesSetGCClipRegionRequest>() {
			@Override
			public OpCode getMajorOpCode() 								 		{ return OpCode.XFIXES; }

			@Override
			public Enum getMinorOpCode() 								 		{ return XFixesOpCode.XFixesSetGCClipRegion; }

			@Override
			public boolean hasSequenceNumber() 							 		{ return true; }

			@Override
			public boolean isSynchronous() 								 		{ return false; }

			@Override
			public XFixesSetGCClipRegionRequestEnvelope create(RawXFixesSetGCClipRegionRequest request) { return new XFixesSetGCClipRegionRequestEnvelope(request); }
			
			// The fixed 12-byte body means formatData and length are passed in but not consulted.
			@Override
			public XFixesSetGCClipRegionRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte formatData, int length, XByteBuffer in) throws ErrorException {
				return XFixesSetGCClipRegionRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
			}

			@Override
			public XFixesSetGCClipRegionRequestEnvelope decode(long sn, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer in) {
				return XFixesSetGCClipRegionRequestEnvelope.decode(sn, requestCache, clientCache, in);
			}

			// Builds a new request rather than changing the input. Only the gc and region ids are
			// mapped, and the client index and sequence number come from the translator. The
			// origins are copied as they are.
			@Override
			public RawXFixesSetGCClipRegionRequest translate(RawXFixesSetGCClipRegionRequest in, ITranslator translator) {
				int xid;

				xid = translator.translateXID(in.gc.xid);
				RawGCONTEXT gc = new RawGCONTEXT(xid);

				xid = translator.translateXID(in.region.xid);
				RawREGION region = new RawREGION(xid);

				RawXFixesSetGCClipRegionRequest out =
					new RawXFixesSetGCClipRegionRequest(
						translator.getClientIndex(),
						translator.getSequenceNumber(),
						gc,
						region,
						in.xOrigin,
						in.yOrigin
					);

				return out;
			}
		};

	/**
	 * Wire order is the gc id (4 bytes), the region id (4 bytes), then the signed 16-bit x and y
	 * origins, for 12 bytes in all.
	 */
	public static XFixesSetGCClipRegionRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer in) throws ErrorException {
		int xid;

		xid = in.getCARD32asInt();
		RawGCONTEXT gc = new RawGCONTEXT(xid);

		xid = in.getCARD32asInt();
		RawREGION region = new RawREGION(xid);

		int xOrigin = in.getINT16asInt();
		int yOrigin = in.getINT16asInt();

		RawXFixesSetGCClipRegionRequest msg = new RawXFixesSetGCClipRegionRequest(clientIndex, sequenceNumber, gc, region, xOrigin, yOrigin);
		XFixesSetGCClipRegionRequestEnvelope env = new XFixesSetGCClipRegionRequestEnvelope(msg);

		return env;
	}
	
	/**
	 * Must write in exactly the order readBody reads. The buffer needs 12 free bytes, which the
	 * instance writeBody reserves with need(12).
	 */
	public static void writeBody(RawXFixesSetGCClipRegionRequest msg, final XByteBuffer out) {
		out.putCARD32asInt(msg.gc.xid);
		out.putCARD32asInt(msg.region.xid);

		out.putINT16asInt(msg.xOrigin);
		out.putINT16asInt(msg.yOrigin);
	}
	
	
	static public XFixesSetGCClipRegionRequestEnvelope decode(long sn, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer in) {
		int xid;
		// One flag bit comes before each id. A 1 means all 32 bits follow. A 0 means only the low
		// 29 bits were sent, because the top three were zero. Both widths use gcCache.
		if(in.readLowOrderNBits(1) == 0x1) xid = in.decodeCARD32asInt(clientCache.requestCache.gcCache, 32);
		else xid = in.decodeCARD32asInt(clientCache.requestCache.gcCache, 29);
		RawGCONTEXT gc = new RawGCONTEXT(xid);
		
		if(in.readLowOrderNBits(1) == 0x1) xid = in.decodeCARD32asInt(clientCache.requestCache.regionCache, 32);
		else xid = in.decodeCARD32asInt(clientCache.requestCache.regionCache, 29);
		RawREGION region = new RawREGION(xid);
		
		int xOrigin = in.decodeINT16asInt();
		int yOrigin = in.decodeINT16asInt();
		// The client index is taken from the client state, not from the stream.
		RawXFixesSetGCClipRegionRequest msg = new RawXFixesSetGCClipRegionRequest(clientCache.index, sn, gc, region, xOrigin, yOrigin);
		XFixesSetGCClipRegionRequestEnvelope env = new XFixesSetGCClipRegionRequestEnvelope(msg);
		return env;
	}

	static public void encode(RawXFixesSetGCClipRegionRequest msg, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		// The mask tests the top three bits. For example, 0x00A00001 & 0xE0000000 is 0, so it gets
		// flag 0 and 29 bits. 0x40000001 gives 0x40000000, so it gets flag 1 and all 32 bits.
		if((msg.gc.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(0x1, 1);
			buffer.encodeCARD32asInt(msg.gc.xid, clientCache.requestCache.gcCache, 32);
		} else {
			buffer.writeLowOrderNBits(0x0, 1);
			buffer.encodeCARD32asInt(msg.gc.xid, clientCache.requestCache.gcCache, 29);
		}

		// The region id gets the same width choice, but uses regionCache instead of gcCache.
		if((msg.region.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(0x1, 1);
			buffer.encodeCARD32asInt(msg.region.xid, clientCache.requestCache.regionCache, 32);
		} else {
			buffer.writeLowOrderNBits(0x0, 1);
			buffer.encodeCARD32asInt(msg.region.xid, clientCache.requestCache.regionCache, 29);
		}
		
		// The origins come last and are passed to encodeINT16asInt with no cache, matching the
		// order decode reads them.
		buffer.encodeINT16asInt(msg.xOrigin);
		buffer.encodeINT16asInt(msg.yOrigin);
	}
	
	public XFixesSetGCClipRegionRequestEnvelope(RawXFixesSetGCClipRegionRequest msg) {
		super(msg);
	}
	
	/**
	 * This is the 4-byte request header plus the 12-byte body that writeBody reserves.
	 */
	@Override public int getSize() { return 16; }
	
	@Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        XByteBuffer data = out.need(12);
        writeBody(request, data);
	}
	
	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer out) {
		encode(request, clientCache, requestCache, out);
	}
}
