/*
 * Converts the body of one GL render command between wire form and a RawGLrop_StencilFuncSeparate
 * object. The body is four 32-bit words: frontFunc, backFunc, ref and mask. readBody and writeBody
 * use an XByteBuffer, and decode and encode use XDecodeBuffer and XEncodeBuffer. Every method
 * walks the fields in that one order, so changing it in one place alone would misalign the
 * remaining words.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_StencilFuncSeparate;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_StencilFuncSeparate.class)
public final class GLrop_StencilFuncSeparateFactory implements IRenderCmdFactory<RawGLrop_StencilFuncSeparate>
{
   public final static GLrop_StencilFuncSeparateFactory instance = new GLrop_StencilFuncSeparateFactory();

   @Override
   public RawGLrop_StencilFuncSeparate readBody(int length, XByteBuffer buf)
   {
       int frontFunc = buf.getCARD32asInt();
       int backFunc = buf.getCARD32asInt();
       // The first two words are CARD32 and the last two are INT32, so a word of all one bits read
       // here as ref comes back as -1.
       int ref = buf.getINT32();
       int mask = buf.getINT32();
       return new RawGLrop_StencilFuncSeparate(GLXRenderOpcode.X_GLrop_StencilFuncSeparate, length, frontFunc, backFunc, ref, mask);
   }

   @Override
   public void writeBody(RawGLrop_StencilFuncSeparate cmd, XByteBuffer xb)
   {
       xb.putCARD32asInt(cmd.frontFunc);
       xb.putCARD32asInt(cmd.backFunc);
       xb.putINT32(cmd.ref);
       xb.putINT32(cmd.mask);
   }

   @Override
   public RawGLrop_StencilFuncSeparate decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache reqCache, XDecodeBuffer buf)
   {
       int frontFunc = buf.decodeCARD32asInt();
       int backFunc = buf.decodeCARD32asInt();
       int ref = buf.decodeINT32();
       int mask = buf.decodeINT32();
       // Decoding sets the same opcode constant as readBody, so both paths yield equal commands
       // for the same field values.
       return new RawGLrop_StencilFuncSeparate(GLXRenderOpcode.X_GLrop_StencilFuncSeparate, length, frontFunc, backFunc, ref, mask);
   }

   @Override
   public void encode(RawGLrop_StencilFuncSeparate cmd, SequenceNumberQueueEntry seqNumCache, RequestCache reqCache, XEncodeBuffer fs)
   {
       fs.encodeCARD32asInt(cmd.frontFunc);
       fs.encodeCARD32asInt(cmd.backFunc);
       fs.encodeINT32(cmd.ref);
       fs.encodeINT32(cmd.mask);
   }

}
