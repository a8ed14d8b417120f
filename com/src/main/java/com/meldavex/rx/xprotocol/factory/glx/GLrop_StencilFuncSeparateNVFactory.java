/*
 * Converts the body of one GL render command between wire form and a
 * RawGLrop_StencilFuncSeparateNV object. The body is four 32-bit words: frontFunc, backFunc, ref
 * and mask. readBody and writeBody work on an XByteBuffer, and decode and encode work on
 * XDecodeBuffer and XEncodeBuffer. The four methods share a single fixed field order, and a reader
 * and writer that disagree would put every later value in the wrong field.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_StencilFuncSeparateNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_StencilFuncSeparateNV.class)
public final class GLrop_StencilFuncSeparateNVFactory implements IRenderCmdFactory<RawGLrop_StencilFuncSeparateNV>
{
   public final static GLrop_StencilFuncSeparateNVFactory instance = new GLrop_StencilFuncSeparateNVFactory();

   @Override
   public RawGLrop_StencilFuncSeparateNV readBody(int length, XByteBuffer buf)
   {
       int frontFunc = buf.getCARD32asInt();
       int backFunc = buf.getCARD32asInt();
       // ref and mask use the signed INT32 calls and the two function words use CARD32; each
       // writer below uses the matching call for every field.
       int ref = buf.getINT32();
       int mask = buf.getINT32();
       // The opcode is the fixed NV constant, not read from the buffer, and length is stored as
       // passed in.
       return new RawGLrop_StencilFuncSeparateNV(GLXRenderOpcode.X_GLrop_StencilFuncSeparateNV, length, frontFunc, backFunc, ref, mask);
   }

   @Override
   public void writeBody(RawGLrop_StencilFuncSeparateNV cmd, XByteBuffer xb)
   {
       xb.putCARD32asInt(cmd.frontFunc);
       xb.putCARD32asInt(cmd.backFunc);
       xb.putINT32(cmd.ref);
       xb.putINT32(cmd.mask);
   }

   @Override
   public RawGLrop_StencilFuncSeparateNV decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache reqCache, XDecodeBuffer buf)
   {
       int frontFunc = buf.decodeCARD32asInt();
       int backFunc = buf.decodeCARD32asInt();
       int ref = buf.decodeINT32();
       int mask = buf.decodeINT32();
       return new RawGLrop_StencilFuncSeparateNV(GLXRenderOpcode.X_GLrop_StencilFuncSeparateNV, length, frontFunc, backFunc, ref, mask);
   }

   @Override
   public void encode(RawGLrop_StencilFuncSeparateNV cmd, SequenceNumberQueueEntry seqNumCache, RequestCache reqCache, XEncodeBuffer fs)
   {
       fs.encodeCARD32asInt(cmd.frontFunc);
       fs.encodeCARD32asInt(cmd.backFunc);
       fs.encodeINT32(cmd.ref);
       fs.encodeINT32(cmd.mask);
   }

}
