/*
 * Converts the body of one GL render command between wire form and a
 * RawGLrop_StencilFuncSeparateATI object. The body is four 32-bit words: frontFunc, backFunc, ref
 * and mask. readBody and writeBody work on an XByteBuffer, and decode and encode work on
 * XDecodeBuffer and XEncodeBuffer. All four methods share one fixed field order, and a reader and
 * writer out of step would shift every later word.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_StencilFuncSeparateATI;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_StencilFuncSeparateATI.class)
public final class GLrop_StencilFuncSeparateATIFactory implements IRenderCmdFactory<RawGLrop_StencilFuncSeparateATI>
{
   public final static GLrop_StencilFuncSeparateATIFactory instance = new GLrop_StencilFuncSeparateATIFactory();

   @Override
   public RawGLrop_StencilFuncSeparateATI readBody(int length, XByteBuffer buf)
   {
       int frontFunc = buf.getCARD32asInt();
       int backFunc = buf.getCARD32asInt();
       // ref and mask are both read as signed INT32, while the two function values are CARD32;
       // writeBody and encode use the matching call for each field.
       int ref = buf.getINT32();
       int mask = buf.getINT32();
       // The opcode is the fixed ATI constant rather than a value taken from the buffer, and
       // length is passed through unchanged.
       return new RawGLrop_StencilFuncSeparateATI(GLXRenderOpcode.X_GLrop_StencilFuncSeparateATI, length, frontFunc, backFunc, ref, mask);
   }

   @Override
   public void writeBody(RawGLrop_StencilFuncSeparateATI cmd, XByteBuffer xb)
   {
       xb.putCARD32asInt(cmd.frontFunc);
       xb.putCARD32asInt(cmd.backFunc);
       xb.putINT32(cmd.ref);
       xb.putINT32(cmd.mask);
   }

   @Override
   public RawGLrop_StencilFuncSeparateATI decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache reqCache, XDecodeBuffer buf)
   {
       int frontFunc = buf.decodeCARD32asInt();
       int backFunc = buf.decodeCARD32asInt();
       int ref = buf.decodeINT32();
       int mask = buf.decodeINT32();
       return new RawGLrop_StencilFuncSeparateATI(GLXRenderOpcode.X_GLrop_StencilFuncSeparateATI, length, frontFunc, backFunc, ref, mask);
   }

   @Override
   public void encode(RawGLrop_StencilFuncSeparateATI cmd, SequenceNumberQueueEntry seqNumCache, RequestCache reqCache, XEncodeBuffer fs)
   {
       fs.encodeCARD32asInt(cmd.frontFunc);
       fs.encodeCARD32asInt(cmd.backFunc);
       fs.encodeINT32(cmd.ref);
       fs.encodeINT32(cmd.mask);
   }

}
