/*
 * Converts a RENDER CompositeGlyphs8 request between three forms: raw protocol bytes
 * (readBody/writeBody), the bit-level compressed stream (decode/encode), and a copy whose resource
 * IDs are remapped for playback (the factory's translate). getSize computes the byte length used
 * both for writeBody's buffer reservation and for the length field that encode emits. Each glyph
 * item is either a run of glyph bytes or, when its length byte is 255, a 4-byte id instead. All
 * four codecs branch on that same test, so they must change together. decode must read fields in
 * exactly the order encode writes them, including the one-bit width flag before each id.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPHELT;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPHITEM8;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPHSET;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMAT;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderCompositeGlyphs8Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.util.ArrayList;
import java.util.List;

/**
 * RenderCompositeGlyphs8 request envelope
 * 
 */
public final class RenderCompositeGlyphs8RequestEnvelope extends XRequestEnvelope<RawRenderCompositeGlyphs8Request> 
{
	/**
	 * Registers this request under major opcode RENDER and minor opcode CompositeGlyphs8, declares
	 * it sequenced and not synchronous, and delegates the real work to the static methods below.
	 */
	public static final IRequestFactory<RawRenderCompositeGlyphs8Request> factory = new IRequestFactory<RawRenderCompositeGlyphs8Request>() {

		public OpCode getMajorOpCode() {
			return OpCode.RENDER;
		}
		
		public Enum getMinorOpCode() {
			return RenderOpCode.CompositeGlyphs8;
		}

		public boolean hasSequenceNumber() {
			return true;
		}

		public boolean isSynchronous() {
			return false;
		}
		
		public RenderCompositeGlyphs8RequestEnvelope create(RawRenderCompositeGlyphs8Request request)
		{
			return new RenderCompositeGlyphs8RequestEnvelope(request);
		}
		
		public RenderCompositeGlyphs8RequestEnvelope readBody(int clientID, long sequenceNumber, byte detail, int size, XByteBuffer buffer) throws ErrorException
		{
			// The detail byte is not passed on, because readBody reads op itself as the first body
			// byte; size is forwarded so it can tell where the glyph items end.
			return RenderCompositeGlyphs8RequestEnvelope.readBody(clientID,sequenceNumber,size,buffer);
		}
		
		public RenderCompositeGlyphs8RequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return RenderCompositeGlyphs8RequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		
		// Builds a fresh request in which src, dst, maskFormat, glyphset and every id-carrying
		// glyph item go through translateXID. op, srcX, srcY, each element header and the glyph
		// bytes are carried over unchanged. The client index and sequence number come from the
		// translator, not from the incoming request.
		public RawRenderCompositeGlyphs8Request translate(RawRenderCompositeGlyphs8Request request, ITranslator translator)
		{
			int translatedSRC = translator.translateXID(request.src.value);
			RawPICTURE src = new RawPICTURE(translatedSRC);
			int translatedDST = translator.translateXID(request.dst.value);
			RawPICTURE dst = new RawPICTURE(translatedDST);
			int translatedMASKFORMAT = translator.translateXID(request.maskFormat.value);
			RawPICTFORMAT pictformat = new RawPICTFORMAT(translatedMASKFORMAT);
			int translatedGLYPHSET = translator.translateXID(request.glyphset.value);
			RawGLYPHSET glyphset = new RawGLYPHSET(translatedGLYPHSET);
			RawGLYPHITEM8[] glyphArray = new RawGLYPHITEM8[request.glyphcmds.length];
			for(int i = 0; i < glyphArray.length; i++)
			{
				// Ordinary items have no id, so glyph stays null; only length-255 items carry an
				// XID that needs remapping.
				RawGLYPHSET glyph = null;
				if(request.glyphcmds[i].elt.length == 255)
				{
					int translatedGLYPH = translator.translateXID(request.glyphcmds[i].xid.value);
					glyph = new RawGLYPHSET(translatedGLYPH);
				}
				glyphArray[i] = new RawGLYPHITEM8(request.glyphcmds[i].elt,glyph,request.glyphcmds[i].glyphs);
			}
			return new RawRenderCompositeGlyphs8Request(translator.getClientIndex(),translator.getSequenceNumber(),request.op,src,dst,pictformat,glyphset,request.srcX,request.srcY,glyphArray);
		}
	};

	/**
	 * Get the size of the request.
	 * 
	 * @param request the request.
	 * 
	 * @return the size of the request.
	 */
	public static int getSize(RawRenderCompositeGlyphs8Request request)
	{
		// The fixed part is 28 bytes: the 4-byte request header plus op with 3 pad bytes, four
		// 4-byte ids, and srcX/srcY.
		int size = 4 * 7;
		// Every item starts with an 8-byte element header: a length byte, 3 pad bytes, dx and dy.
		size += 8 * request.glyphcmds.length;
		for(RawGLYPHITEM8 glyphcmd : request.glyphcmds)
		{
			if(glyphcmd.elt.length == 255)
			{
				// An id item carries a 4-byte id after its header. For example, two id items give
				// 28 + 16 + 8 = 52 bytes, so encode writes a length of 13.
				size += 4;
			}
			if(glyphcmd.elt.length != 255)
			{
				// A byte item adds its glyph count plus padding. This must equal what
				// putLISTofINT8 writes with its pad flag set, because writeBody reserves exactly
				// this size minus the header.
				size += glyphcmd.glyphs.length;
				size += XByteBuffer.pad(glyphcmd.glyphs.length);
			}
		}
		return size;
	}

	/**
	 * Convert the specified values into a request envelope
	 * 
	 * @param sequenceNumber the request sequence number.
	 * @param op the op value.
	 * @param src the src picture.
	 * @param dst the dst picture.
	 * @param maskFormat the picture format.
	 * @param glyphset the glyphset.
	 * @param srcX the src x value.
	 * @param srcY the src y value.
	 * @param glyphcmds the glyph cmds.
	 * 
	 * @return the newly created request envelope.
	 */
	public static RenderCompositeGlyphs8RequestEnvelope create(int clientID, long sequenceNumber,short op, RawPICTURE src, RawPICTURE dst, RawPICTFORMAT maskFormat,RawGLYPHSET glyphset, short srcX, short srcY, RawGLYPHITEM8[] glyphcmds)
	{
		RawRenderCompositeGlyphs8Request request = new RawRenderCompositeGlyphs8Request(clientID, sequenceNumber,op,src,dst,maskFormat,glyphset,srcX,srcY,glyphcmds);
		return new RenderCompositeGlyphs8RequestEnvelope(request);
	}
	
	/**
	 * Read the raw body out.
	 * 
	 * @param sequenceNumber the request sequence number.
	 * @param buffer the buffer to read out of.
	 * 
	 * @return the complete request envelope.
	 */
	public static RenderCompositeGlyphs8RequestEnvelope readBody(int clientID, long sequenceNumber, int size, XByteBuffer buffer) throws ErrorException
	{
		// Reading starts just after the 4-byte request header, with op as the first body byte.
		// size must be the request length in 4-byte units including that header.
		short op = buffer.getCARD8();
		buffer.skipPAD8(3);
		int rawSRC = buffer.getCARD32asInt();
		RawPICTURE src = new RawPICTURE(rawSRC);
		int rawDST = buffer.getCARD32asInt();
		RawPICTURE dst = new RawPICTURE(rawDST);
		int rawMASKFORMAT = buffer.getCARD32asInt();
		RawPICTFORMAT maskFormat = new RawPICTFORMAT(rawMASKFORMAT);
		int rawGLYPHSET = buffer.getCARD32asInt();
		RawGLYPHSET glyphset = new RawGLYPHSET(rawGLYPHSET);
		short srcX = buffer.getINT16();
		short srcY = buffer.getINT16();
		
		// Item bytes are the total length minus the fixed 28 bytes. For example, size 13 leaves 52
		// - 28 = 24 bytes, room for two id items of 12 bytes each. If size is 7 or less, the loop
		// never runs and the request has no items.
		int avaialble = (size << 2) - (7 << 2);
		List<RawGLYPHITEM8> glyphList = new ArrayList<RawGLYPHITEM8>();
		while(avaialble > 0)
		{
			short length = buffer.getCARD8();
			buffer.skipPAD8(3);
			short dx = buffer.getINT16();
			short dy = buffer.getINT16();
			RawGLYPHELT elt = new RawGLYPHELT(length,dx,dy);
			
			RawGLYPHSET glyph = null;
			// Length 255 marks an id item: a 4-byte id follows the header and no glyph bytes are
			// read.
			if(elt.length == 255)
			{
				int rawGlyph = buffer.getCARD32asInt();
				glyph = new RawGLYPHSET(rawGlyph);
			}
			byte[] glyphData = null;
			if(elt.length != 255)
			{
				glyphData = new byte[elt.length];
				// A byte item reads exactly length glyph bytes, with the pad flag set so the
				// reader also moves past the padding bytes.
				buffer.getLISTofINT8(glyphData,true);
			}
			RawGLYPHITEM8 glyphItem = new RawGLYPHITEM8(elt,glyph,glyphData);
			glyphList.add(glyphItem);
			
			// The loop stops once this running count reaches zero or below, so it relies on
			// sizeInBytes counting the same bytes that were just consumed.
			avaialble -= glyphItem.sizeInBytes();
		}
		
		RawGLYPHITEM8[] glyphcmds = glyphList.toArray(new RawGLYPHITEM8[glyphList.size()]);

		RawRenderCompositeGlyphs8Request request = new RawRenderCompositeGlyphs8Request(clientID,sequenceNumber,op,src,dst,maskFormat,glyphset,srcX,srcY,glyphcmds);
		return new RenderCompositeGlyphs8RequestEnvelope(request);
	}
	
	/**
	 * Write out the body of the request.
	 * 
	 * @param request the request.
	 * @param buffer the buffer to write to.
	 */
	public static void writeBody(RawRenderCompositeGlyphs8Request request, XByteBuffer buffer)
	{
		// Writes fields in the same order readBody reads them. No request header is written here,
		// and no item count either, because the reader infers the items from the total length.
		buffer.putCARD8(request.op);
		buffer.putPAD8(3);
		buffer.putCARD32asInt(request.src.value);
		buffer.putCARD32asInt(request.dst.value);
		buffer.putCARD32asInt(request.maskFormat.value);
		buffer.putCARD32asInt(request.glyphset.value);
		buffer.putINT16(request.srcX);
		buffer.putINT16(request.srcY);
		for(int i = 0; i < request.glyphcmds.length; i++)
		{
			buffer.putCARD8(request.glyphcmds[i].elt.length);
			buffer.putPAD8(3);
			buffer.putINT16(request.glyphcmds[i].elt.dx);
			buffer.putINT16(request.glyphcmds[i].elt.dy);
			if(request.glyphcmds[i].elt.length == 255)
			{
				buffer.putCARD32asInt(request.glyphcmds[i].xid.value);
			}
			if(request.glyphcmds[i].elt.length != 255)
			{
				buffer.putLISTofINT8(request.glyphcmds[i].glyphs,true);
			}
		}
	}
		
	/**
	 * Decode the request.
	 * 
	 * @param sequenceNumber the request sequence number.
	 * @param buffer the buffer to read out of.
	 * 
	 * @return the complete request envelope.
	 */
	public static RenderCompositeGlyphs8RequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		// encode writes the length first, so it has to be consumed here to keep the stream
		// aligned. Its value is not used, because the item count is sent explicitly later.
		buffer.decodeLength();
		short op = buffer.decodeENUMasShort(PictOp.class);
		int rawSRC = 0;
		// One flag bit chooses the width of the id: 1 means a full 32 bits, 0 means 29 bits. This
		// mirrors encode's test of the top three bits.
		if(buffer.readLowOrderNBits(1) == 1)
		{
			rawSRC = buffer.decodeCARD32asInt(32);
		}
		else
		{
			rawSRC = buffer.decodeCARD32asInt(29);
		}
		RawPICTURE src = new RawPICTURE(rawSRC);
		int rawDST = 0;
		if(buffer.readLowOrderNBits(1) == 1)
		{
			rawDST = buffer.decodeCARD32asInt(32);
		}
		else
		{
			rawDST = buffer.decodeCARD32asInt(29);
		}
		RawPICTURE dst = new RawPICTURE(rawDST);
		int rawMASKFORMAT = 0;
		if(buffer.readLowOrderNBits(1) == 1)
		{
			rawMASKFORMAT = buffer.decodeCARD32asInt(32);
		}
		else
		{
			rawMASKFORMAT = buffer.decodeCARD32asInt(29);
		}
		RawPICTFORMAT maskFormat = new RawPICTFORMAT(rawMASKFORMAT);
		int rawGLYPHSET = 0;
		if(buffer.readLowOrderNBits(1) == 1)
		{
			rawGLYPHSET = buffer.decodeCARD32asInt(32);
		}
		else
		{
			rawGLYPHSET = buffer.decodeCARD32asInt(29);
		}
		RawGLYPHSET glyphset = new RawGLYPHSET(rawGLYPHSET);
		short srcX = buffer.decodeINT16();
		short srcY = buffer.decodeINT16();
		
		// The item count is read with the same arguments (32, 5) that encode uses when it writes
		// the count; the two calls must stay identical.
		int arrayLength = buffer.decodeCARD32asInt(32,5);
		// A 32-bit value can come back negative when its top bit is set, so such counts are
		// rejected instead of silently producing an empty list.
		if(arrayLength < 0)
		{
			throw new IllegalArgumentException("Invalid glyph item count: " + arrayLength);
		}
		List<RawGLYPHITEM8> glyphList = new ArrayList<RawGLYPHITEM8>();
		for(int i = 0; i < arrayLength;i++)
		{
			// A CARD8 length ranges from 0 to 255; the value 255 selects the id branch below
			// instead of glyph bytes.
			short glyphLength = buffer.decodeCARD8();
			short dx = buffer.decodeINT16();
			short dy = buffer.decodeINT16();
			RawGLYPHELT elt = new RawGLYPHELT(glyphLength,dx,dy);
			RawGLYPHSET glyph = null;
			if(elt.length == 255)
			{
				int rawGLYPH = 0;
				if(buffer.readLowOrderNBits(1) == 1)
				{
					rawGLYPH = buffer.decodeCARD32asInt(32);
				}
				else
				{
					rawGLYPH = buffer.decodeCARD32asInt(29);
				}
				glyph = new RawGLYPHSET(rawGLYPH);
			}
			byte[] glyphCMDS = null;
			if(elt.length != 255)
			{
				// Glyph bytes are decoded with no padding, unlike the raw byte form.
				glyphCMDS = buffer.decodeLISTofINT8(elt.length);
			}
			glyphList.add(new RawGLYPHITEM8(elt,glyph,glyphCMDS));
		}
		RawGLYPHITEM8[] glyphcmds = glyphList.toArray(new RawGLYPHITEM8[glyphList.size()]);
		
		// The client index comes from the forwarder's client state, because the compressed stream
		// does not carry it.
		RawRenderCompositeGlyphs8Request request = new RawRenderCompositeGlyphs8Request(clientCache.index,sequenceNumber,op,src,dst,maskFormat,glyphset,srcX,srcY,glyphcmds);
		return new RenderCompositeGlyphs8RequestEnvelope(request);
	}

	/**
	 * Encode a request into the buffer.
	 * 
	 * @param request the request object
	 * @param clientCache The cache to use.
	 * @param requestCache the request cache.
	 * @param buffer the buffer to write to.
	 */
	public static void encode(RawRenderCompositeGlyphs8Request request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		// getSize counts bytes including the header; shifting by 2 turns that into 4-byte units,
		// so 52 bytes becomes 13.
		int length = getSize(request) >> 2;
		buffer.encodeLength(length);
		buffer.encodeENUMasShort(request.op, PictOp.class);
		// An id whose top three bits are all clear fits in 29 bits and is sent with a 0 flag. For
		// example, 0x00400001 takes 1 + 29 bits, while 0x20000000 needs the 1 flag and the full 32
		// bits.
		if((request.src.value & 0xE0000000) != 0)
		{
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.src.value, 32);
		}
		else
		{
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.src.value, 29);
		}
		if((request.dst.value & 0xE0000000) != 0)
		{
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.dst.value, 32);
		}
		else
		{
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.dst.value, 29);
		}
		if((request.maskFormat.value & 0xE0000000) != 0)
		{
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.maskFormat.value, 32);
		}
		else
		{
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.maskFormat.value, 29);
		}
		if((request.glyphset.value & 0xE0000000) != 0)
		{
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.glyphset.value, 32);
		}
		else
		{
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.glyphset.value, 29);
		}
		buffer.encodeINT16(request.srcX);
		buffer.encodeINT16(request.srcY);
		// The item count is written explicitly because decode loops on this count rather than
		// deriving items from the length.
		buffer.encodeCARD32asInt(request.glyphcmds.length, 32, 5);
		for(int i = 0; i < request.glyphcmds.length;i++)
		{
			buffer.encodeCARD8(request.glyphcmds[i].elt.length);
			buffer.encodeINT16(request.glyphcmds[i].elt.dx);
			buffer.encodeINT16(request.glyphcmds[i].elt.dy);
			if(request.glyphcmds[i].elt.length == 255)
			{
				if((request.glyphcmds[i].xid.value & 0xE0000000) != 0)
				{
					buffer.writeLowOrderNBits(1, 1);
					buffer.encodeCARD32asInt(request.glyphcmds[i].xid.value, 32);
				}
				else
				{
					buffer.writeLowOrderNBits(0, 1);
					buffer.encodeCARD32asInt(request.glyphcmds[i].xid.value, 29);
				}
			}
			if(request.glyphcmds[i].elt.length != 255)
			{
				// Glyph bytes are written without padding, which matches decodeLISTofINT8 reading
				// exactly elt.length bytes.
				buffer.encodeLISTofINT8(request.glyphcmds[i].glyphs);
			}
		}
	}

	/**
	 * Construct a new request envelope with the specified request.
	 * 
	 * @param request the request.
	 */
	public RenderCompositeGlyphs8RequestEnvelope(RawRenderCompositeGlyphs8Request request)
	{
		super(request);
	}
	
	@Override
	public int getSize()
	{
		// The size depends on the glyph items, so it is recomputed from the request on every call.
		return getSize(request);
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) 
	{
		// getSize includes the 4-byte request header, which this method does not write, so only
		// the body bytes are reserved.
		int size = getSize(request) - 4;
		XByteBuffer buffer = output.need(size);
		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) 
	{
		encode(request, clientCache, requestCache,buffer);
	}
}
