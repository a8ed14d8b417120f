/*
 * Wraps a Render CreatePicture request and converts it between three forms: raw wire bytes
 * (readBody/writeBody), a bit-packed stream (decode/encode), and a translated copy whose resource
 * IDs and atom are remapped for playback. Attribute words appear only for set bits of valueMask,
 * in fixed order from bit 0x1 up to bit 0x1000, and any higher bit means trailing pad words
 * follow. The factory dispatches to the static methods, and the instance methods delegate to those
 * same statics with the wrapped request. decode must read fields in exactly the order and widths
 * encode writes them, and both use the client state's drawable cache and a named int cache, so the
 * two sides' caches stay in step only if every field goes through them identically.
 */
package com.meldavex.rx.xprotocol.envelope.request.render;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMAT;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPictureAttributes;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderCreatePictureRequest;
import com.meldavex.rx.xserver.dix.gc.SubwindowMode;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.extensions.render.structures.PolyEdge;
import com.meldavex.rx.xserver.extensions.render.structures.PolyMode;
import com.meldavex.rx.xserver.extensions.render.structures.Repeat;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Every static method here keeps one attribute order keyed by valueMask bits 0x1 through 0x1000;
 * changing the order or a bit in one method without the others desynchronises size, raw I/O and
 * the compressed stream.
 */
public final class RenderCreatePictureRequestEnvelope extends XRequestEnvelope<RawRenderCreatePictureRequest> {
	
	/**
	 * Registers this request under major opcode RENDER and minor CreatePicture, marked as
	 * sequenced and not synchronous, and routes reading, decoding and translation to the static
	 * methods below.
	 */
	public static final IRequestFactory<RawRenderCreatePictureRequest> factory =
		new IRequestFactory<RawRenderCreatePictureRequest>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.RENDER;
		}
		
		@Override
		public Enum getMinorOpCode() {
			return RenderOpCode.CreatePicture;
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
		public RenderCreatePictureRequestEnvelope create(RawRenderCreatePictureRequest request) {
			return new RenderCreatePictureRequestEnvelope(request);
		}

		// The detail byte is dropped because the static readBody takes everything it needs from
		// length and the body.
		@Override
		public RenderCreatePictureRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer)
			throws ErrorException {
			return RenderCreatePictureRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
		}
		
		@Override
		public RenderCreatePictureRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return RenderCreatePictureRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		// Builds a new request rather than mutating the input: pid, drawable and format go through
		// translateXID, optional resource attributes are remapped only when present, and client
		// index and sequence number are taken from the translator, not the original request.
		@Override
		public RawRenderCreatePictureRequest translate(RawRenderCreatePictureRequest request, ITranslator translator) {
			RawPICTURE pid = new RawPICTURE(translator.translateXID(request.pid.value));
			RawDRAWABLE drawable = new RawDRAWABLE(translator.translateXID(request.drawable.xid));
			RawPICTFORMAT format = new RawPICTFORMAT(translator.translateXID(request.format.value));
			// A clear mask bit yields null, matching readBody, so later writers never dereference
			// the absent attribute; the same rule applies to clipMask (0x40) and dither (0x800).
			RawPICTURE alphaMap = (request.pictureAttributes.valueMask & 2) != 0 ? new RawPICTURE(translator.translateXID(request.pictureAttributes.alphaMap.value)) : null;
			RawPIXMAP clipMask = (request.pictureAttributes.valueMask & 0x40) != 0 ? new RawPIXMAP(translator.translateXID(request.pictureAttributes.clipMask.xid)) : null;
			// dither is an atom, so it goes through translateAtom instead of translateXID.
			RawATOM dither = (request.pictureAttributes.valueMask & 0x800) != 0 ? new RawATOM(translator.translateAtom(request.pictureAttributes.dither.value)) : null;

			// Non-resource attributes and the mask itself are copied unchanged, so the translated
			// request has the same wire size as the original.
			RawPictureAttributes pictureAttributes = new RawPictureAttributes(request.pictureAttributes.valueMask, request.pictureAttributes.repeat, alphaMap, request.pictureAttributes.alphaXOrigin, request.pictureAttributes.alphaYOrigin, request.pictureAttributes.clipXOrigin, request.pictureAttributes.clipYOrigin, clipMask, request.pictureAttributes.graphicsExposure, request.pictureAttributes.subwindowMode, request.pictureAttributes.polyEdge, request.pictureAttributes.polyMode, dither, request.pictureAttributes.componentAlpha);
			
			// The pad array is handed over as the same reference, not copied.
			return new RawRenderCreatePictureRequest(translator.getClientIndex(), translator.getSequenceNumber(), pid, drawable, format, pictureAttributes, request.pad); 
		}
	};

	/**
	 * Computes the full request size in bytes: 20 covers the 4-byte request header plus pid,
	 * drawable, format and valueMask, and each set known bit adds one 4-byte word. Example:
	 * valueMask 0x41 (repeat and clipMask) gives 20 + 4 + 4 = 28 bytes.
	 */
	public static int getSize(RawRenderCreatePictureRequest request) {
		int size = 20;
		if ((request.pictureAttributes.valueMask & 1) != 0) size += 4;
		if ((request.pictureAttributes.valueMask & 2) != 0) size += 4;
		if ((request.pictureAttributes.valueMask & 4) != 0) size += 4;
		if ((request.pictureAttributes.valueMask & 8) != 0) size += 4;
		if ((request.pictureAttributes.valueMask & 0x10) != 0) size += 4;
		if ((request.pictureAttributes.valueMask & 0x20) != 0) size += 4;
		if ((request.pictureAttributes.valueMask & 0x40) != 0) size += 4;
		if ((request.pictureAttributes.valueMask & 0x80) != 0) size += 4;
		if ((request.pictureAttributes.valueMask & 0x100) != 0) size += 4;
		if ((request.pictureAttributes.valueMask & 0x200) != 0) size += 4;
		if ((request.pictureAttributes.valueMask & 0x400) != 0) size += 4;
		if ((request.pictureAttributes.valueMask & 0x800) != 0) size += 4;
		if ((request.pictureAttributes.valueMask & 0x1000) != 0) size += 4;
		// Any bit above 0x1000 adds 4 bytes per pad entry, so pad must be non-null whenever such a
		// bit is set.
		if ((request.pictureAttributes.valueMask & ~0x1fff) != 0) size += 4 * request.pad.length;	// anything beyond what we know about
		
		return size;
	}
	
	/**
	 * Builds an envelope directly from values; the caller must keep valueMask consistent with
	 * which attributes are non-null and with pad, since every writer trusts the mask.
	 */
	public static RenderCreatePictureRequestEnvelope create(int clientIndex, long sequenceNumber, RawPICTURE pid, RawDRAWABLE drawable, RawPICTFORMAT format, RawPictureAttributes pictureAttributes, int[] pad) {
		RawRenderCreatePictureRequest request = new RawRenderCreatePictureRequest(clientIndex, sequenceNumber, pid, drawable, format, pictureAttributes, pad);
		return new RenderCreatePictureRequestEnvelope(request);
	}
	
	/**
	 * Reads the body after the request header, in the same order writeBody uses. Fields whose bit
	 * is clear default to 0 or null, so a default cannot be told apart from an explicit zero
	 * except through valueMask.
	 */
	public static RenderCreatePictureRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException {
		RawPICTURE pid = new RawPICTURE(buffer.getCARD32asInt());
		RawDRAWABLE drawable = new RawDRAWABLE(buffer.getCARD32asInt());
		RawPICTFORMAT format = new RawPICTFORMAT(buffer.getCARD32asInt());
		int valueMask = buffer.getCARD32asInt();
		int repeat = (valueMask & 1) != 0 ? buffer.getCARD32asInt()  : 0;
		RawPICTURE alphaMap = (valueMask & 2) != 0 ? new RawPICTURE(buffer.getCARD32asInt()) : null;
		int alphaXOrigin = (valueMask & 4) != 0 ? buffer.getCARD32asInt() : 0;
		int alphaYOrigin = (valueMask & 8) != 0 ? buffer.getCARD32asInt() : 0;
		int clipXOrigin = (valueMask & 0x10) != 0 ? buffer.getCARD32asInt() : 0;
		int clipYOrigin = (valueMask & 0x20) != 0 ? buffer.getCARD32asInt() : 0;
		RawPIXMAP clipMask = (valueMask & 0x40) != 0 ? new RawPIXMAP(buffer.getCARD32asInt()) : null;
		int graphicsExposure = (valueMask & 0x80) != 0 ? buffer.getCARD32asInt() : 0;
		int subwindowMode = (valueMask & 0x100) != 0 ? buffer.getCARD32asInt() : 0;
		int polyEdge = (valueMask & 0x200) != 0 ? buffer.getCARD32asInt() : 0;
		int polyMode = (valueMask & 0x400) != 0 ? buffer.getCARD32asInt() : 0;
		RawATOM dither = (valueMask & 0x800) != 0 ? new RawATOM(buffer.getCARD32asInt()) : null;
		int componentAlpha = (valueMask & 0x1000) != 0 ? buffer.getCARD32asInt() : 0;
		RawPictureAttributes pictureAttributes = new RawPictureAttributes(valueMask, repeat, alphaMap, alphaXOrigin, alphaYOrigin, clipXOrigin, clipYOrigin, clipMask, graphicsExposure, subwindowMode, polyEdge, polyMode, dither, componentAlpha);
		
		// pad stays null unless unknown mask bits are set; getSize, writeBody and encode touch pad
		// only under that same condition, so null is consistent.
		int[] pad = null;
		if ((pictureAttributes.valueMask & ~0x1fff) != 0) {
			// The pad count is derived from the request length and the attributes already read, so
			// it must be computed after all known fields are consumed.
			pad = new int[RawRenderCreatePictureRequest.getPadLength(length, pictureAttributes)];
			buffer.getLISTofINT32(pad);
		} 
		
		RawRenderCreatePictureRequest request = new RawRenderCreatePictureRequest(clientIndex, sequenceNumber, pid, drawable, format, pictureAttributes, pad);
		return new RenderCreatePictureRequestEnvelope(request);
	}
	
	/**
	 * Writes the body in the order readBody expects, one CARD32 per set bit; the byte count
	 * written equals getSize minus the 4-byte header.
	 */
	public static void writeBody(RawRenderCreatePictureRequest request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.pid.value);
		buffer.putCARD32asInt(request.drawable.xid);
		buffer.putCARD32asInt(request.format.value);		
		buffer.putCARD32asInt(request.pictureAttributes.valueMask);
		if ((request.pictureAttributes.valueMask & 1) != 0) buffer.putCARD32asInt(request.pictureAttributes.repeat);
		if ((request.pictureAttributes.valueMask & 2) != 0) buffer.putCARD32asInt(request.pictureAttributes.alphaMap.value);
		if ((request.pictureAttributes.valueMask & 4) != 0) buffer.putCARD32asInt(request.pictureAttributes.alphaXOrigin);
		if ((request.pictureAttributes.valueMask & 8) != 0) buffer.putCARD32asInt(request.pictureAttributes.alphaYOrigin);
		if ((request.pictureAttributes.valueMask & 0x10) != 0) buffer.putCARD32asInt(request.pictureAttributes.clipXOrigin);
		if ((request.pictureAttributes.valueMask & 0x20) != 0) buffer.putCARD32asInt(request.pictureAttributes.clipYOrigin);
		if ((request.pictureAttributes.valueMask & 0x40) != 0) buffer.putCARD32asInt(request.pictureAttributes.clipMask.xid);
		if ((request.pictureAttributes.valueMask & 0x80) != 0) buffer.putCARD32asInt(request.pictureAttributes.graphicsExposure);
		if ((request.pictureAttributes.valueMask & 0x100) != 0) buffer.putCARD32asInt(request.pictureAttributes.subwindowMode);
		if ((request.pictureAttributes.valueMask & 0x200) != 0) buffer.putCARD32asInt(request.pictureAttributes.polyEdge);
		if ((request.pictureAttributes.valueMask & 0x400) != 0) buffer.putCARD32asInt(request.pictureAttributes.polyMode);
		if ((request.pictureAttributes.valueMask & 0x800) != 0) buffer.putCARD32asInt(request.pictureAttributes.dither.value);
		if ((request.pictureAttributes.valueMask & 0x1000) != 0) buffer.putCARD32asInt(request.pictureAttributes.componentAlpha);
		if ((request.pictureAttributes.valueMask & ~0x1fff) != 0) buffer.putLISTofINT32(request.pad);
	}

	/**
	 * Mirror of encode. Each resource ID carries a 1-bit flag: 1 means a full 32-bit value
	 * follows, 0 means 29 bits suffice because encode clears the flag only when the top three bits
	 * are zero. Origins use the same flag with a 16-bit short form.
	 */
	public static RenderCreatePictureRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// The length comes first because encode writes it first; it is in 4-byte words and is
		// needed here only to size pad.
		int length = buffer.decodeLength();		
		RawPICTURE pid = new RawPICTURE(buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29));
		// drawable and clipMask share the client's drawableCache, so both must be decoded in this
		// exact order to keep the cache state equal to the encoder's.
		RawDRAWABLE drawable = new RawDRAWABLE(buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32) : buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29));
		RawPICTFORMAT format = new RawPICTFORMAT(buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29));
		int valueMask = buffer.decodeCARD32asInt();
		// Enum-valued attributes are decoded by their enum class and must name the same class
		// encode uses, or the bit widths will differ.
		int repeat = (valueMask & 1) != 0 ? buffer.decodeENUMasInt(Repeat.class)  : 0;
		RawPICTURE alphaMap = (valueMask & 2) != 0 ? new RawPICTURE(buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29)) : null;
		// A negative origin has its high bits set, so it arrives through the 32-bit branch and
		// keeps its sign; only values fitting in the low 16 bits use the short form.
		int alphaXOrigin = (valueMask & 4) != 0 ? (buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(16)) : 0;
		int alphaYOrigin = (valueMask & 8) != 0 ? (buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(16)) : 0;
		int clipXOrigin = (valueMask & 0x10) != 0 ? (buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(16)) : 0;
		int clipYOrigin = (valueMask & 0x20) != 0 ? (buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(16)) : 0;
		RawPIXMAP clipMask = (valueMask & 0x40) != 0 ? new RawPIXMAP(buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32) : buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29)) : null;
		int graphicsExposure = (valueMask & 0x80) != 0 ? buffer.decodeENUMasInt(XBoolean.class) : 0;
		int subwindowMode = (valueMask & 0x100) != 0 ? buffer.decodeENUMasInt(SubwindowMode.class) : 0;
		int polyEdge = (valueMask & 0x200) != 0 ? buffer.decodeENUMasInt(PolyEdge.class) : 0;
		int polyMode = (valueMask & 0x400) != 0 ? buffer.decodeENUMasInt(PolyMode.class) : 0;
		// The cache key string and the numeric arguments must match encode's call exactly; a
		// different key would pick a different cache and corrupt every following field.
		RawATOM dither = (valueMask & 0x800) != 0 ? new RawATOM(buffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawRenderCreatePictureRequest.pictureAttributes.dither.value", 0, 7), 32, 7)) : null;
		int componentAlpha = (valueMask & 0x1000) != 0 ? buffer.decodeENUMasInt(XBoolean.class) : 0;
		
		RawPictureAttributes pictureAttributes = new RawPictureAttributes(valueMask, repeat, alphaMap, 
				alphaXOrigin, alphaYOrigin, clipXOrigin, clipYOrigin, clipMask, graphicsExposure, subwindowMode, polyEdge, polyMode, dither, componentAlpha); 

		// only if there are padding fields
		int[] pad = null;
		// Pad is present only when unknown mask bits are set, matching encode.
		if ((pictureAttributes.valueMask & ~0x1fff) != 0) {
			pad = buffer.decodeLISTofINT32(RawRenderCreatePictureRequest.getPadLength(length, pictureAttributes));
		}
		
		// The client index comes from the client state, not from the stream.
		RawRenderCreatePictureRequest request = new RawRenderCreatePictureRequest(clientCache.index, sequenceNumber, pid, drawable, format, pictureAttributes, pad);
		return new RenderCreatePictureRequestEnvelope(request);		
	}
	
	/**
	 * Writes fields in the order decode reads them, choosing per value between a short and a
	 * full-width form, each prefixed by a 1-bit flag.
	 */
	public static void encode(RawRenderCreatePictureRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		// The length is sent in 4-byte words: a 28-byte request is written as 7.
		buffer.encodeLength(getSize(request) >> 2);

		// If any of the top three bits is set, the ID needs all 32 bits. Example: 0x00400001 has
		// them clear and is sent as flag 0 plus 29 bits; 0x20000001 is sent as flag 1 plus 32
		// bits.
		if ((request.pid.value & 0xe0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.pid.value, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.pid.value, 29);
		}

		if ((request.drawable.xid & 0xe0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			// Encoding through drawableCache updates that cache, which is why decode must pass the
			// same cache at the same point.
			buffer.encodeCARD32asInt(request.drawable.xid, clientCache.requestCache.drawableCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.drawable.xid, clientCache.requestCache.drawableCache, 29);
		}

		if ((request.format.value & 0xe0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.format.value, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.format.value, 29);
		}
		
		buffer.encodeCARD32asInt(request.pictureAttributes.valueMask);
		if ((request.pictureAttributes.valueMask & 1) != 0) {
			buffer.encodeENUMasInt(request.pictureAttributes.repeat, Repeat.class);
		}
		
		if ((request.pictureAttributes.valueMask & 2) != 0) {
			if ((request.pictureAttributes.alphaMap.value & 0xe0000000) != 0) {
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(request.pictureAttributes.alphaMap.value, 32);
			} else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(request.pictureAttributes.alphaMap.value, 29);
			}
		}
		
		if ((request.pictureAttributes.valueMask & 4) != 0) {
			// Masking with ~0xffff checks whether the value fits in 16 bits. Example: 100 goes as
			// flag 0 plus 16 bits, while -1 (0xffffffff) has upper bits set and goes as flag 1
			// plus 32 bits.
			if ((request.pictureAttributes.alphaXOrigin & ~0xffff) != 0) {
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(request.pictureAttributes.alphaXOrigin, 32);
			} else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(request.pictureAttributes.alphaXOrigin, 16);
			}
		}
		
		if ((request.pictureAttributes.valueMask & 8) != 0) {
			if ((request.pictureAttributes.alphaYOrigin & ~0xffff) != 0) {
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(request.pictureAttributes.alphaYOrigin, 32);
			} else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(request.pictureAttributes.alphaYOrigin, 16);
			}
		}
		
		if ((request.pictureAttributes.valueMask & 0x10) != 0) {
			if ((request.pictureAttributes.clipXOrigin & ~0xffff) != 0) {
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(request.pictureAttributes.clipXOrigin, 32);
			} else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(request.pictureAttributes.clipXOrigin, 16);
			}
		}
		
		if ((request.pictureAttributes.valueMask & 0x20) != 0) {
			if ((request.pictureAttributes.clipYOrigin & ~0xffff) != 0) {
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(request.pictureAttributes.clipYOrigin, 32);
			} else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(request.pictureAttributes.clipYOrigin, 16);
			}
		}
		
		if ((request.pictureAttributes.valueMask & 0x40) != 0) {
			if ((request.pictureAttributes.clipMask.xid & 0xe0000000) != 0) {
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(request.pictureAttributes.clipMask.xid, clientCache.requestCache.drawableCache, 32);
			} else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(request.pictureAttributes.clipMask.xid, clientCache.requestCache.drawableCache, 29);
			}
		}
		
		if ((request.pictureAttributes.valueMask & 0x80) != 0) {
			buffer.encodeENUMasInt(request.pictureAttributes.graphicsExposure, XBoolean.class);
		}

		if ((request.pictureAttributes.valueMask & 0x100) != 0) {
			buffer.encodeENUMasInt(request.pictureAttributes.subwindowMode, SubwindowMode.class);
		}

		if ((request.pictureAttributes.valueMask & 0x200) != 0) {
			buffer.encodeENUMasInt(request.pictureAttributes.polyEdge, PolyEdge.class);
		}
		
		if ((request.pictureAttributes.valueMask & 0x400) != 0) {
			buffer.encodeENUMasInt(request.pictureAttributes.polyMode, PolyMode.class);
		}
		
		// dither is written without a flag bit; its width and reuse are handled through the named
		// int cache shared with decode.
		if ((request.pictureAttributes.valueMask & 0x800) != 0) {
			buffer.encodeCARD32asInt(request.pictureAttributes.dither.value, clientCache.requestCache.getIntCache("RawRenderCreatePictureRequest.pictureAttributes.dither.value", 0, 7), 32, 7);
		}
		
		if ((request.pictureAttributes.valueMask & 0x1000) != 0) {
			buffer.encodeENUMasInt(request.pictureAttributes.componentAlpha, XBoolean.class);
		}

		// decode recomputes the pad count from the encoded length, so pad must have exactly the
		// length that getSize counted.
		if ((request.pictureAttributes.valueMask & ~0x1fff) != 0) buffer.encodeLISTofINT32(request.pad);

	}

	/**
	 * The request passed in is kept by the superclass and read by getSize, writeBody and encode.
	 */
	public RenderCreatePictureRequestEnvelope(RawRenderCreatePictureRequest request) {
		super(request);
	}

	@Override
	public int getSize() {
		return getSize(request);
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// The body excludes the 4-byte header, so only getSize minus 4 bytes are requested from
		// the output before the fields are written.
		int size = getSize(request) - 4;
		XByteBuffer buffer = output.need(size);
		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		// The static encode takes clientCache before requestCache, the same order as this method's
		// parameters.
		encode(request, clientCache, requestCache, buffer);
		
	}

}
