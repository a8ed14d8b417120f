/*
 * Converts the body of one GL render command between wire form and a RawGLrop_SharpenTexFunc
 * object. The body is a CARD32 target, an INT32 count n and 2*n FLOAT32 values. readBody and
 * writeBody work on an XByteBuffer, and decode and encode carry the same three fields through
 * XDecodeBuffer and XEncodeBuffer, with each pair handling the fields in the same order. Both
 * readers pass the count through checkCount before allocating, so a bad count throws
 * IllegalArgumentException before any float is read.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_SharpenTexFunc;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_SharpenTexFunc.class)
public final class GLrop_SharpenTexFuncFactory implements IRenderCmdFactory<RawGLrop_SharpenTexFunc>
{
   /**
    * A single shared instance; the class keeps no fields of its own, so one object can serve every
    * call.
    */
   public final static GLrop_SharpenTexFuncFactory instance = new GLrop_SharpenTexFuncFactory();

   @Override
   public RawGLrop_SharpenTexFunc readBody(int length, XByteBuffer buf)
   {
       int target = buf.getCARD32asInt();
       int n = checkCount(buf.getINT32(), length);
       // Each point takes two floats, so a count of 3 gives an array of 6 that getLISTofFLOAT32
       // fills in place.
       float[] points = new float[2*n];
       buf.getLISTofFLOAT32(points);
       return new RawGLrop_SharpenTexFunc(GLXRenderOpcode.X_GLrop_SharpenTexFuncSGIS, length, target, n, points);
   }

   @Override
   public void writeBody(RawGLrop_SharpenTexFunc cmd, XByteBuffer xb)
   {
       xb.putCARD32asInt(cmd.target);
       xb.putINT32(cmd.n);
       xb.putLISTofFLOAT32(cmd.points);
   }

   @Override
   public RawGLrop_SharpenTexFunc decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache reqCache, XDecodeBuffer buf)
   {
       int target = buf.decodeCARD32asInt();
       int n = checkCount(buf.decodeINT32(), length);
       // Unlike readBody, the decoder returns the array itself, sized here as n*2 floats from the
       // checked count.
       float[] points = buf.decodeLISTofFLOAT32(n*2);
       return new RawGLrop_SharpenTexFunc(GLXRenderOpcode.X_GLrop_SharpenTexFuncSGIS, length, target, n, points);
   }

   @Override
   public void encode(RawGLrop_SharpenTexFunc cmd, SequenceNumberQueueEntry seqNumCache, RequestCache reqCache, XEncodeBuffer fs)
   {
       fs.encodeCARD32asInt(cmd.target);
       fs.encodeINT32(cmd.n);
       fs.encodeLISTofFLOAT32(cmd.points);
   }

   /**
    * Rejects a count below zero or above length / 8, which keeps the 2*n 4-byte floats within
    * length. For example, length 40 allows n from 0 to 5, which is 0 to 10 floats.
    */
   private static int checkCount(int n, int length)
   {
       if (n < 0 || n > length / 8)
       {
           throw new IllegalArgumentException("Invalid point count " + n + " for request length " + length);
       }
       return n;
   }

}
