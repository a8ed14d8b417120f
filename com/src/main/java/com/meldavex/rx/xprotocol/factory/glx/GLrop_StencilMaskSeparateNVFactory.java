/*
 * Converts the body of one GL render command between wire form and a
 * RawGLrop_StencilMaskSeparateNV object. The body is two CARD32 words: face, then mask. readBody
 * and writeBody use an XByteBuffer, and decode and encode use XDecodeBuffer and XEncodeBuffer. The
 * same face-then-mask order appears in all four methods, and a change to one of them alone would
 * swap the two values on the other side.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_StencilMaskSeparateNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_StencilMaskSeparateNV.class)
public final class GLrop_StencilMaskSeparateNVFactory implements IRenderCmdFactory<RawGLrop_StencilMaskSeparateNV>
{
   public final static GLrop_StencilMaskSeparateNVFactory instance = new GLrop_StencilMaskSeparateNVFactory();

   @Override
   public RawGLrop_StencilMaskSeparateNV readBody(int length, XByteBuffer buf)
   {
       // Both fields are read with the CARD32 getter; the opcode attached below is the fixed NV
       // constant, not a buffer value.
       int face = buf.getCARD32asInt();
       int mask = buf.getCARD32asInt();
       return new RawGLrop_StencilMaskSeparateNV(GLXRenderOpcode.X_GLrop_StencilMaskSeparateNV, length, face, mask);
   }

   @Override
   public void writeBody(RawGLrop_StencilMaskSeparateNV cmd, XByteBuffer xb)
   {
       xb.putCARD32asInt(cmd.face);
       xb.putCARD32asInt(cmd.mask);
   }

   @Override
   public RawGLrop_StencilMaskSeparateNV decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache reqCache, XDecodeBuffer buf)
   {
       // This mirrors encode below in order and in the CARD32 calls, so a round trip keeps face
       // and mask in place.
       int face = buf.decodeCARD32asInt();
       int mask = buf.decodeCARD32asInt();
       return new RawGLrop_StencilMaskSeparateNV(GLXRenderOpcode.X_GLrop_StencilMaskSeparateNV, length, face, mask);
   }

   @Override
   public void encode(RawGLrop_StencilMaskSeparateNV cmd, SequenceNumberQueueEntry seqNumCache, RequestCache reqCache, XEncodeBuffer fs)
   {
       fs.encodeCARD32asInt(cmd.face);
       fs.encodeCARD32asInt(cmd.mask);
   }

}
