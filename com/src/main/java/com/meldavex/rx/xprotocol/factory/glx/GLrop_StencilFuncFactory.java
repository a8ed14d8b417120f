/*
 * Converts the body of one GL render command between wire form and a RawGLrop_StencilFunc object.
 * The body is three 32-bit words: func, ref and mask. readBody and writeBody use an XByteBuffer,
 * and decode and encode use XDecodeBuffer and XEncodeBuffer. Each pair must keep the same field
 * order, because nothing in the data marks which word is which.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_StencilFunc;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_StencilFunc.class)
public final class GLrop_StencilFuncFactory implements IRenderCmdFactory<RawGLrop_StencilFunc>
{
   public final static GLrop_StencilFuncFactory instance = new GLrop_StencilFuncFactory();

   @Override
   public RawGLrop_StencilFunc readBody(int length, XByteBuffer buf)
   {
       int func = buf.getCARD32asInt();
       // Only ref is read as a signed INT32; func and mask are read with the CARD32 getters.
       int ref = buf.getINT32();
       int mask = buf.getCARD32asInt();
       return new RawGLrop_StencilFunc(GLXRenderOpcode.X_GLrop_StencilFunc, length, func, ref, mask);
   }

   @Override
   public void writeBody(RawGLrop_StencilFunc cmd, XByteBuffer xb)
   {
       xb.putCARD32asInt(cmd.func);
       xb.putINT32(cmd.ref);
       xb.putCARD32asInt(cmd.mask);
   }

   @Override
   public RawGLrop_StencilFunc decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache reqCache, XDecodeBuffer buf)
   {
       // This uses the same func, ref, mask order as encode below, so an encoded command decodes
       // back field for field.
       int func = buf.decodeCARD32asInt();
       int ref = buf.decodeINT32();
       int mask = buf.decodeCARD32asInt();
       return new RawGLrop_StencilFunc(GLXRenderOpcode.X_GLrop_StencilFunc, length, func, ref, mask);
   }

   @Override
   public void encode(RawGLrop_StencilFunc cmd, SequenceNumberQueueEntry seqNumCache, RequestCache reqCache, XEncodeBuffer fs)
   {
       fs.encodeCARD32asInt(cmd.func);
       fs.encodeINT32(cmd.ref);
       fs.encodeCARD32asInt(cmd.mask);
   }

}
