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
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderCompositeRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * RenderComposite request envelope
 * 
 */
public final class RenderCompositeRequestEnvelope extends XRequestEnvelope<RawRenderCompositeRequest> 
{
	/**
	 * Factory for the RENDER major opcode with Composite as the minor opcode. It sends reads,
	 * compression and replay translation to the static methods below.
	 */
	public static final IRequestFactory<RawRenderCompositeRequest> factory = new IRequestFactory<RawRenderCompositeRequest>() {

		public OpCode getMajorOpCode() {
			return OpCode.RENDER;
		}
		
		public Enum getMinorOpCode() {
			return RenderOpCode.Composite;
		}

		public boolean hasSequenceNumber() {
			return true;
		}

		public boolean isSynchronous() {
			return false;
		}
		
		public RenderCompositeRequestEnvelope create(RawRenderCompositeRequest request)
		{
			return new RenderCompositeRequestEnvelope(request);
		}
		
		public RenderCompositeRequestEnvelope readBody(int clientID, long sequenceNumber, byte detail, int size, XByteBuffer buffer) throws ErrorException
		{
			// The body has a fixed layout, so neither size nor detail is passed on.
			return RenderCompositeRequestEnvelope.readBody(clientID, sequenceNumber, buffer);
		}
		
		public RenderCompositeRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return RenderCompositeRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		
		public RawRenderCompositeRequest translate(RawRenderCompositeRequest request, ITranslator translator)
		{
			// src, mask and dst are all mapped through the translator. op, the offsets and the
			// extent are copied as they are, and the request takes the translator's client index
			// and sequence number.
			int translatedSRC = translator.translateXID(request.src.value);
			RawPICTURE src = new RawPICTURE(translatedSRC);
			int translatedMASK = translator.translateXID(request.mask.value);
			RawPICTURE mask = new RawPICTURE(translatedMASK);
			int translatedDST = translator.translateXID(request.dst.value);
			RawPICTURE dst = new RawPICTURE(translatedDST);
			return new RawRenderCompositeRequest(translator.getClientIndex(),translator.getSequenceNumber(),request.op,src,mask,dst,request.srcX,request.srcY,request.maskX,request.maskY,request.dstX,request.dstY,request.width,request.height);
		}
	};
	
	/**
	 * Convert the specified values into a request envelope
	 * 
	 * @param sequenceNumber the request sequence number.
	 * @param op the op value.
	 * @param src the src picture.
	 * @param mask the mask picture.
	 * @param dst the dst picture.
	 * @param srcX the srcX value.
	 * @param srcY the srcY value.
	 * @param maskX the maskX value.
	 * @param maskY the masky value.
	 * @param dstX the dstX value.
	 * @param dstY the dstY value.
	 * @param width the width value.
	 * @param height the height value.
	 * 
	 * @return the newly created request envelope.
	 */
	public static RenderCompositeRequestEnvelope create(int clientID, long sequenceNumber,short op, RawPICTURE src, RawPICTURE mask, RawPICTURE dst,short srcX, short srcY,short maskX,short maskY,short dstX,short dstY,int width,int height)
	{
		RawRenderCompositeRequest request = new RawRenderCompositeRequest(clientID, sequenceNumber,op,src,mask,dst,srcX,srcY,maskX,maskY,dstX,dstY,width,height);
		return new RenderCompositeRequestEnvelope(request);
	}
	
	/**
	 * Read the raw body out.
	 * 
	 * @param sequenceNumber the request sequence number.
	 * @param buffer the buffer to read out of.
	 * 
	 * @return the complete request envelope.
	 */
	public static RenderCompositeRequestEnvelope readBody(int clientID, long sequenceNumber, XByteBuffer buffer) throws ErrorException
	{
		// Body layout is op, 3 pad bytes, three 4-byte ids, six INT16 offsets and two CARD16
		// extents, 32 bytes in all.
		short op = buffer.getCARD8();
		buffer.skipPAD8(3);
		int rawSRC = buffer.getCARD32asInt();
		RawPICTURE src = new RawPICTURE(rawSRC);
		int rawMASK = buffer.getCARD32asInt();
		RawPICTURE mask = new RawPICTURE(rawMASK);
		int rawDST = buffer.getCARD32asInt();
		RawPICTURE dst = new RawPICTURE(rawDST);
		short srcX = buffer.getINT16();
		short srcY = buffer.getINT16();
		short maskX = buffer.getINT16();
		short maskY = buffer.getINT16();
		short dstX = buffer.getINT16();
		short dstY = buffer.getINT16();
		// width and height are unsigned 16-bit values held in int, so values up to 65535 stay
		// positive.
		int width = buffer.getCARD16();
		int height = buffer.getCARD16();
		
		RawRenderCompositeRequest request = new RawRenderCompositeRequest(clientID, sequenceNumber,op,src,mask,dst,srcX,srcY,maskX,maskY,dstX,dstY,width,height);
		return new RenderCompositeRequestEnvelope(request);
	}
	
	/**
	 * Write out the body of the request.
	 * 
	 * @param request the request.
	 * @param buffer the buffer to write to.
	 */
	public static void writeBody(RawRenderCompositeRequest request, XByteBuffer buffer)
	{		
		// The field order must match readBody exactly. These 32 bytes are what
		// writeBody(OutputBuffer) reserves.
		buffer.putCARD8(request.op);
		buffer.putPAD8(3);
		buffer.putCARD32asInt(request.src.value);
		buffer.putCARD32asInt(request.mask.value);
		buffer.putCARD32asInt(request.dst.value);
		buffer.putINT16(request.srcX);
		buffer.putINT16(request.srcY);
		buffer.putINT16(request.maskX);
		buffer.putINT16(request.maskY);
		buffer.putINT16(request.dstX);
		buffer.putINT16(request.dstY);
		buffer.putCARD16(request.width);
		buffer.putCARD16(request.height);
	}

	/**
	 * Decode the request.
	 * 
	 * @param sequenceNumber the request sequence number.
	 * @param buffer the buffer to read out of.
	 * 
	 * @return the complete request envelope.
	 */
	public static RenderCompositeRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		// No length is decoded here because encode writes none. The fixed field list stands in for
		// it.
		short op = buffer.decodeENUMasShort(PictOp.class);
		int rawSRC = 0;
		// A flag of 1 means the id was sent in 32 bits because one of its top three bits was set.
		// A flag of 0 means 29 bits. The order must mirror encode.
		if(buffer.readLowOrderNBits(1) == 1)
		{
			rawSRC = buffer.decodeCARD32asInt(32);
		}
		else
		{
			rawSRC = buffer.decodeCARD32asInt(29);
		}
		RawPICTURE src = new RawPICTURE(rawSRC);
		int rawMASK = 0;
		if(buffer.readLowOrderNBits(1) == 1)
		{
			rawMASK = buffer.decodeCARD32asInt(32);
		}
		else
		{
			rawMASK = buffer.decodeCARD32asInt(29);
		}
		RawPICTURE mask = new RawPICTURE(rawMASK);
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
		short srcX = buffer.decodeINT16();
		short srcY = buffer.decodeINT16();
		short maskX = buffer.decodeINT16();
		short maskY = buffer.decodeINT16();
		short dstX = buffer.decodeINT16();
		short dstY = buffer.decodeINT16();
		int width = buffer.decodeCARD16();
		int height = buffer.decodeCARD16();
		
		RawRenderCompositeRequest request = new RawRenderCompositeRequest(clientCache.index, sequenceNumber,op,src,mask,dst,srcX,srcY,maskX,maskY,dstX,dstY,width,height);
		return new RenderCompositeRequestEnvelope(request);
	}

	/**
	 * Encode a request into the buffer.
	 * 
	 * @param request the request object
	 * @param clientCache The cache to use.
	 * @param requestCache the request cache.
	 * @param buffer the buffer to write to.
	 */
	public static void encode(RawRenderCompositeRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		// Fields go out in the same order decode reads them. Unlike the glyph request, there is no
		// length field.
		buffer.encodeENUMasShort(request.op, PictOp.class);
		// 0xE0000000 tests the top three bits. For example, 0x00A00001 fits in 29 bits with flag
		// 0, while 0xE0000001 takes flag 1 and 32 bits.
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
		if((request.mask.value & 0xE0000000) != 0)
		{
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.mask.value, 32);
		}
		else
		{
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.mask.value, 29);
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
		buffer.encodeINT16(request.srcX);
		buffer.encodeINT16(request.srcY);
		buffer.encodeINT16(request.maskX);
		buffer.encodeINT16(request.maskY);
		buffer.encodeINT16(request.dstX);
		buffer.encodeINT16(request.dstY);
		buffer.encodeCARD16(request.width);
		buffer.encodeCARD16(request.height);
	}

	/**
	 * Construct a new request envelope with the specified request.
	 * 
	 * @param request the request.
	 */
	public RenderCompositeRequestEnvelope(RawRenderCompositeRequest request)
	{
		super(request);
	}
	
	@Override
	public int getSize()
	{
		// 36 bytes is a length of 9: 4 bytes that writeBody does not write, plus the 32-byte body.
		return 4 * 9;
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) 
	{
		// 32 is getSize() minus the 4 bytes outside the body. Keep it in step with getSize and
		// writeBody.
		XByteBuffer buffer = output.need(32);
		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) 
	{
		encode(request, clientCache, requestCache, buffer);
	}
}
