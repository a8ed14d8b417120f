/*
 * Converts the body of one GL render command, a single CARD32 mask word, between wire form and a
 * RawGLrop_StencilMask object. readBody and writeBody use an XByteBuffer, and decode and encode
 * use XDecodeBuffer and XEncodeBuffer. With only one field there is no ordering to keep in step
 * between them.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_StencilMask;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_StencilMask.class)
public final class GLrop_StencilMaskFactory implements IRenderCmdFactory<RawGLrop_StencilMask>
{
   public final static GLrop_StencilMaskFactory instance = new GLrop_StencilMaskFactory();

   @Override
   public RawGLrop_StencilMask readBody(int length, XByteBuffer buf)
   {
       // The body is just this one word; length is stored as given and is not compared against it.
       int mask = buf.getCARD32asInt();
       return new RawGLrop_StencilMask(GLXRenderOpcode.X_GLrop_StencilMask, length, mask);
   }

   @Override
   public void writeBody(RawGLrop_StencilMask cmd, XByteBuffer xb)
   {
       xb.putCARD32asInt(cmd.mask);
   }

   @Override
   public RawGLrop_StencilMask decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache reqCache, XDecodeBuffer buf)
   {
       int mask = buf.decodeCARD32asInt();
       // This reads the same single field as readBody, and again sets the opcode from a fixed
       // constant rather than reading it.
       return new RawGLrop_StencilMask(GLXRenderOpcode.X_GLrop_StencilMask, length, mask);
   }

   @Override
   public void encode(RawGLrop_StencilMask cmd, SequenceNumberQueueEntry seqNumCache, RequestCache reqCache, XEncodeBuffer fs)
   {
       fs.encodeCARD32asInt(cmd.mask);
   }

}
