/*
 * Carries one X Render CompositeGlyphs32 request between three forms: the raw wire bytes, a
 * compressed bit stream, and a copy with remapped resource IDs. The nested factory reports the
 * opcodes and sequencing flags and forwards readBody and decode to the static methods here. The
 * instance methods forward getSize, writeBody and encode to their static twins on the wrapped
 * request. getSize drives both writers: it gives the length written into the compressed stream and
 * the byte count reserved for the raw body. Glyph items follow one rule everywhere: an element
 * length of 255 carries a GLYPHSET XID, and any other length carries that many 32-bit glyph codes.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPHITEM32;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPHSET;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMAT;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderCompositeGlyphs32Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.util.ArrayList;
import java.util.List;

/**
 * RenderCompositeGlyphs32 smart request envelope class.
 * 
 * This class wraps a RawRenderCompositeGlyphs32Request and provides encode and 
 * decode methods.  This class is meant to allow RawRequest objects to become momentarily 
 * alive, while containing encode/decode messages.    
 * 
 */
public final class RenderCompositeGlyphs32RequestEnvelope extends XRequestEnvelope<RawRenderCompositeGlyphs32Request>{
    /**
     * Singleton factory for this request; it holds no state, and translate builds a new request
     * rather than changing the one passed in.
     */
    public static final IRequestFactory<RawRenderCompositeGlyphs32Request> factory = new IRequestFactory<RawRenderCompositeGlyphs32Request>() {
        @Override
		public OpCode getMajorOpCode() { return OpCode.RENDER; }

        @Override
		public Enum getMinorOpCode() { return RenderOpCode.CompositeGlyphs32; }

        @Override
		public boolean hasSequenceNumber() { return true; }
     
        @Override
        public boolean isSynchronous() {
            return false;
        }     

        @Override
        public RenderCompositeGlyphs32RequestEnvelope create(RawRenderCompositeGlyphs32Request request) { 
            return new RenderCompositeGlyphs32RequestEnvelope(request); 
        }

        @Override
        public RenderCompositeGlyphs32RequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer input) throws ErrorException {
            return RenderCompositeGlyphs32RequestEnvelope.readBody(clientIndex, sequenceNumber, length, input);
        }
        
        @Override
        public RenderCompositeGlyphs32RequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decoder) {
            return RenderCompositeGlyphs32RequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decoder);
        }
        
        @Override
        public RawRenderCompositeGlyphs32Request translate(RawRenderCompositeGlyphs32Request request, ITranslator translator) {
            // Each XID is mapped through the translator in field order and wrapped in a new typed
            // holder; xid0 is only scratch reused between fields.
            int xid0;
            xid0 = translator.translateXID(request.src.value);
            RawPICTURE mapped_src = new RawPICTURE(xid0);
            xid0 = translator.translateXID(request.dst.value);
            RawPICTURE mapped_dst = new RawPICTURE(xid0);
            xid0 = translator.translateXID(request.maskFormat.value);
            RawPICTFORMAT mapped_maskFormat = new RawPICTFORMAT(xid0);
            xid0 = translator.translateXID(request.glyphset.value);
            RawGLYPHSET mapped_glyphset = new RawGLYPHSET(xid0);
            RawGLYPHITEM32[] mapped_glyphcmds = new RawGLYPHITEM32[request.glyphcmds.length];
            for(int i=0;i<mapped_glyphcmds.length;i++) {
                RawGLYPHSET mapped_xid1 = null;
                // Only items with element length 255 have an XID to map; the rest get a null xid.
                // Every item reuses the original elt and glyphs objects rather than copies, so
                // changes to them show in both requests.
                if(request.glyphcmds[i].elt.length==255) {
                    xid0 = translator.translateXID(request.glyphcmds[i].xid.value);
                    mapped_xid1 = new RawGLYPHSET(xid0);
                }
                mapped_glyphcmds[i] = new RawGLYPHITEM32(request.glyphcmds[i].elt,mapped_xid1,request.glyphcmds[i].glyphs);
            }
            // The new request takes its client index and sequence number from the translator, not
            // from the source request; op, srcX and srcY pass through unchanged.
            return new RawRenderCompositeGlyphs32Request(translator.getClientIndex(), translator.getSequenceNumber(), request.op, mapped_src, mapped_dst, mapped_maskFormat, mapped_glyphset, request.srcX, request.srcY, mapped_glyphcmds);
        }        
    };

    /*
     * typedef struct _RenderCompositeGlyphs32Request {
     *     BYTE    reqType;
     *     BYTE    renderReqType;
     *     CARD16  length;
     *     BYTE    op;
     *     BYTE    pad[3];
     *     PICTURE src;
     *     PICTURE dst;
     *     PICTFORMAT maskFormat;
     *     GLYPHSET glyphset;
     *     INT16   xSrc;
     *     INT16   ySrc;
     *     // followed by list of GLYPHITEMs
     * } RenderCompositeGlyphs32Request;
     */
    public static int getSize(RawRenderCompositeGlyphs32Request request) {
        // The 28 bytes cover the 4-byte request header plus op, pad, four XIDs and the source
        // point, and each glyph item adds an 8-byte header (length, pad, dx, dy). Example: one
        // item of 3 glyphs and one glyphset switch give 28 + 16 + 12 + 4 = 60 bytes, a length of
        // 15 words.
        int result = 28;
        result+=8*request.glyphcmds.length;
        for(RawGLYPHITEM32 glyphitem: request.glyphcmds) {
            // A 255 item adds its 4-byte GLYPHSET; any other item adds 4 bytes per glyph plus
            // XByteBuffer.pad of that amount.
            if(glyphitem.elt.length==255) result+=4;
            if(glyphitem.elt.length!=255) result+=4*glyphitem.glyphs.length;
            if(glyphitem.elt.length!=255) result+=XByteBuffer.pad(4*glyphitem.glyphs.length);
        }
        return result;
    }
    
    public static RenderCompositeGlyphs32RequestEnvelope create(int client_index, long sequence_number,short op,RawPICTURE src,RawPICTURE dst,RawPICTFORMAT maskFormat,RawGLYPHSET glyphset,short xSrc,short ySrc,RawGLYPHITEM32[] glyphcmds) { 
        RawRenderCompositeGlyphs32Request inner = new RawRenderCompositeGlyphs32Request(client_index, sequence_number,op,src,dst,maskFormat,glyphset,xSrc,ySrc,glyphcmds);
        return new RenderCompositeGlyphs32RequestEnvelope(inner);
    }

    /**
     * Parses the body that follows the request's 4-byte header; length is the whole request length
     * in 4-byte words and bounds how many glyph items are read.
     */
    public static RenderCompositeGlyphs32RequestEnvelope readBody(int client_index, long sequence_number,int length,XByteBuffer input) throws ErrorException {
        short op = input.getCARD8();
        input.skipPAD8(3);
        int xid0 = input.getCARD32asInt();
        RawPICTURE src = new RawPICTURE(xid0);
        xid0 = input.getCARD32asInt();
        RawPICTURE dst = new RawPICTURE(xid0);
        xid0 = input.getCARD32asInt();
        RawPICTFORMAT maskFormat = new RawPICTFORMAT(xid0);
        xid0 = input.getCARD32asInt();
        RawGLYPHSET glyphset = new RawGLYPHSET(xid0);
        short xSrc = input.getINT16();
        short ySrc = input.getINT16();
        List<RawGLYPHITEM32> glyphcmds_list = new ArrayList<RawGLYPHITEM32>();
        // This is the count of bytes left for glyph items, the total bytes minus the 28 fixed
        // ones. Example: length 15 leaves 60 - 28 = 32 bytes, and items are read until the count
        // falls to zero or below.
        int glyphitem_size = (length<<2) - 28;
        while(glyphitem_size>0) {
            RawGLYPHSET mapped_xid1 = null;
            short eltlength = input.getCARD8();
            input.skipPAD8(3);
            short xDelta = input.getINT16();
            short yDelta = input.getINT16();
            RawGLYPHELT elt = new RawGLYPHELT(eltlength,xDelta,yDelta);
            if(elt.length==255) {
                xid0 = input.getCARD32asInt();
                mapped_xid1 = new RawGLYPHSET(xid0);
            }
            int[] glyphs=null;
            // A 255 item leaves glyphs null, and any other item reads exactly elt.length CARD32
            // values.
            if(elt.length!=255) glyphs = new int[elt.length];
            if(elt.length!=255) input.getLISTofCARD32asInt(glyphs);
            RawGLYPHITEM32 glyphitem = new RawGLYPHITEM32(elt,mapped_xid1,glyphs);
            glyphcmds_list.add(glyphitem);
            // The remaining count drops by the size the parsed item reports, which is what ends
            // the loop.
            glyphitem_size-=glyphitem.sizeInBytes();
        }
        RawGLYPHITEM32[] glyphcmds=glyphcmds_list.toArray(new RawGLYPHITEM32[glyphcmds_list.size()]);
        RawRenderCompositeGlyphs32Request request = new RawRenderCompositeGlyphs32Request(client_index, sequence_number,op,src,dst,maskFormat,glyphset,xSrc,ySrc,glyphcmds);
        return new RenderCompositeGlyphs32RequestEnvelope(request);
    }
     
	/**
	 * Writes the same fields readBody reads, in the same order, starting after the 4-byte header.
	 * The buffer must have getSize minus 4 bytes free, which the instance writeBody reserves.
	 */
	public static void writeBody(RawRenderCompositeGlyphs32Request request, XByteBuffer output) {
		output.putCARD8(request.op);
		output.putPAD8(3);
		output.putCARD32asInt(request.src.value);
		output.putCARD32asInt(request.dst.value);
		output.putCARD32asInt(request.maskFormat.value);
		output.putCARD32asInt(request.glyphset.value);
		output.putINT16(request.srcX);
		output.putINT16(request.srcY);
		for(int i=0;i<request.glyphcmds.length;i++) {
		        output.putCARD8(request.glyphcmds[i].elt.length);
		        output.putPAD8(3);
		        output.putINT16(request.glyphcmds[i].elt.dx);
		        output.putINT16(request.glyphcmds[i].elt.dy);
		        if(request.glyphcmds[i].elt.length==255) output.putCARD32asInt(request.glyphcmds[i].xid.value);
		        // A glyph list is 4 bytes per code and so is already a multiple of 4, and no
		        // padding is written after it here.
		        if(request.glyphcmds[i].elt.length!=255) output.putLISTofCARD32asInt(request.glyphcmds[i].glyphs);
		}
	}
	
    /**
     * Reads the compressed stream in exactly the order encode writes it; a change to one side must
     * be made in the other too, or every later field is misread.
     */
    public static RenderCompositeGlyphs32RequestEnvelope decode(long sequence_number, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decoder) {
        // The length is read so the stream stays in step with encode, but its value is dropped;
        // the item count read further down fixes how many glyph items follow.
        decoder.decodeLength();

        short op = decoder.decodeENUMasShort(PictOp.class);
        int xid0;
        // A leading 1-bit flag picks the width of each XID: 1 means a full 32 bits follow and 0
        // means 29 bits, matching encode's test on the top three bits.
        if(decoder.readLowOrderNBits(1)==0x1) {
            xid0 = decoder.decodeCARD32asInt(32);
        } else {
            xid0 = decoder.decodeCARD32asInt(29);
        }
        RawPICTURE src = new RawPICTURE(xid0);
        if(decoder.readLowOrderNBits(1)==0x1) {
            xid0 = decoder.decodeCARD32asInt(32);
        } else {
            xid0 = decoder.decodeCARD32asInt(29);
        }
        RawPICTURE dst = new RawPICTURE(xid0);
        if(decoder.readLowOrderNBits(1)==0x1) {
            xid0 = decoder.decodeCARD32asInt(32);
        } else {
            xid0 = decoder.decodeCARD32asInt(29);
        }
        RawPICTFORMAT maskFormat = new RawPICTFORMAT(xid0);
        if(decoder.readLowOrderNBits(1)==0x1) {
            xid0 = decoder.decodeCARD32asInt(32);
        } else {
            xid0 = decoder.decodeCARD32asInt(29);
        }
        RawGLYPHSET glyphset = new RawGLYPHSET(xid0);
        short xSrc = decoder.decodeINT16();
        short ySrc = decoder.decodeINT16();
		short xDelta = 0;
		short yDelta = 0;
		short eltlength = 0;
        // Unlike readBody, the number of glyph items comes explicitly from the stream, as encode
        // writes it, rather than from the byte length.
        int glyphcmds_count = decoder.decodeCARD32asInt(32,5);
        List<RawGLYPHITEM32> glyphcmds_list = new ArrayList<RawGLYPHITEM32>();
        for(int i=0;i<glyphcmds_count;i++) {
            RawGLYPHSET mapped_xid1 = null;
            eltlength = decoder.decodeCARD8();
            xDelta = decoder.decodeINT16();
            yDelta = decoder.decodeINT16();
            RawGLYPHELT elt = new RawGLYPHELT(eltlength,xDelta,yDelta);
            if(elt.length==255) {
                if(decoder.readLowOrderNBits(1)==0x1) {
                    xid0 = decoder.decodeCARD32asInt(32);
                } else {
                    xid0 = decoder.decodeCARD32asInt(29);
                }
                mapped_xid1 = new RawGLYPHSET(xid0);
            }
            int[] glyphs=null;
            if(elt.length!=255) glyphs = decoder.decodeLISTofCARD32asInt(elt.length);
            glyphcmds_list.add(new RawGLYPHITEM32(elt,mapped_xid1,glyphs));
        }
        RawGLYPHITEM32[] glyphcmds = glyphcmds_list.toArray(new RawGLYPHITEM32[glyphcmds_list.size()]);
        // The client index is taken from clientCache, since the compressed stream does not carry
        // it.
        RawRenderCompositeGlyphs32Request request = new RawRenderCompositeGlyphs32Request(clientCache.index, sequence_number,op,src,dst,maskFormat,glyphset,xSrc,ySrc,glyphcmds);
        return new RenderCompositeGlyphs32RequestEnvelope(request);
    }
    
    /**
     * Writes the request to the compressed stream; the field order here must match decode.
     */
    public static void encode(RawRenderCompositeGlyphs32Request request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encoder) {
		int requestLength = RenderCompositeGlyphs32RequestEnvelope.getSize(request);
        // The length is sent in 4-byte words: for example, 60 bytes is sent as 15.
        encoder.encodeLength(requestLength>>2);
        encoder.encodeENUMasShort(request.op,PictOp.class);
        // An XID with any of its top three bits set (mask 0xe0000000) needs all 32 bits and is
        // flagged 1; otherwise it fits in 29 bits and is flagged 0. Example: 0x00400001 takes the
        // 29-bit path and 0xE0000001 the 32-bit one.
        if((request.src.value&0xe0000000)!=0) {
            encoder.writeLowOrderNBits(0x1,1);
            encoder.encodeCARD32asInt(request.src.value,32);
        } else {
            encoder.writeLowOrderNBits(0x0,1);
            encoder.encodeCARD32asInt(request.src.value,29);
        }
        if((request.dst.value&0xe0000000)!=0) {
            encoder.writeLowOrderNBits(0x1,1);
            encoder.encodeCARD32asInt(request.dst.value,32);
        } else {
            encoder.writeLowOrderNBits(0x0,1);
            encoder.encodeCARD32asInt(request.dst.value,29);
        }
        if((request.maskFormat.value&0xe0000000)!=0) {
            encoder.writeLowOrderNBits(0x1,1);
            encoder.encodeCARD32asInt(request.maskFormat.value,32);
        } else {
            encoder.writeLowOrderNBits(0x0,1);
            encoder.encodeCARD32asInt(request.maskFormat.value,29);
        }
        if((request.glyphset.value&0xe0000000)!=0) {
            encoder.writeLowOrderNBits(0x1,1);
            encoder.encodeCARD32asInt(request.glyphset.value,32);
        } else {
            encoder.writeLowOrderNBits(0x0,1);
            encoder.encodeCARD32asInt(request.glyphset.value,29);
        }
        encoder.encodeINT16(request.srcX);
        encoder.encodeINT16(request.srcY);
        // The item count is sent explicitly so that decode can loop without knowing item sizes.
        encoder.encodeCARD32asInt(request.glyphcmds.length,32,5);
        for(int i=0;i<request.glyphcmds.length;i++) {
            encoder.encodeCARD8(request.glyphcmds[i].elt.length);
            encoder.encodeINT16(request.glyphcmds[i].elt.dx);
            encoder.encodeINT16(request.glyphcmds[i].elt.dy);
            // This keeps the same 255 split as the raw layout: a glyphset XID uses the flagged 29-
            // or 32-bit form, and a glyph list goes out as a CARD32 list.
            if(request.glyphcmds[i].elt.length==255) {
                if((request.glyphcmds[i].xid.value&0xe0000000)!=0) {
                    encoder.writeLowOrderNBits(0x1,1);
                    encoder.encodeCARD32asInt(request.glyphcmds[i].xid.value,32);
                } else {
                    encoder.writeLowOrderNBits(0x0,1);
                    encoder.encodeCARD32asInt(request.glyphcmds[i].xid.value,29);
                }
            }
            if(request.glyphcmds[i].elt.length!=255) encoder.encodeLISTofCARD32asInt(request.glyphcmds[i].glyphs);
        }
    }
	
	public RenderCompositeGlyphs32RequestEnvelope(RawRenderCompositeGlyphs32Request request) {
		super(request);
	}    
    
    @Override
    public int getSize() {
        return RenderCompositeGlyphs32RequestEnvelope.getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // The 4-byte header is subtracted because the static writeBody does not emit it, so the
        // reserved space matches the bytes written.
        int bodyLength = RenderCompositeGlyphs32RequestEnvelope.getSize(request) - 4;
        XByteBuffer buffer = output.need(bodyLength);
        RenderCompositeGlyphs32RequestEnvelope.writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encoder) {
        RenderCompositeGlyphs32RequestEnvelope.encode(request, clientCache, requestCache, encoder);
    }
}
