/*
 * Translates the Frustum GLX render command between a RawGLrop_Frustum record and both the plain
 * request body and the compressed stream. Its body is six 64-bit floats (left, right, bottom, top,
 * zNear, zFar), and every method handles them in that order. If the layout changes, all four
 * methods must change together.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Frustum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Frustum.class)
public final class GLrop_FrustumFactory implements IRenderCmdFactory<RawGLrop_Frustum>{

    /**
     * The class is fieldless, so one shared instance suffices.
     */
    public final static GLrop_FrustumFactory instance = new GLrop_FrustumFactory();

    /**
     * Consumes 48 bytes, six FLOAT64 values of eight bytes each. This command has no integer
     * fields.
     */
    @Override
    public RawGLrop_Frustum readBody(int length, XByteBuffer buffer) {
        double left = buffer.getFLOAT64();
        double right = buffer.getFLOAT64();
        double bottom = buffer.getFLOAT64();
        double top = buffer.getFLOAT64();
        double zNear = buffer.getFLOAT64();
        double zFar = buffer.getFLOAT64();
        return new RawGLrop_Frustum(GLXRenderOpcode.X_GLrop_Frustum,length,left,right,bottom,top,zNear,zFar);
    }
    
    /**
     * Writes the doubles back in readBody's order. Swapping zNear and zFar here, for example,
     * would silently exchange those two values on the next read.
     */
    @Override
    public void writeBody(RawGLrop_Frustum toWrite, XByteBuffer buffer) {
        buffer.putFLOAT64(toWrite.left);
        buffer.putFLOAT64(toWrite.right);
        buffer.putFLOAT64(toWrite.bottom);
        buffer.putFLOAT64(toWrite.top);
        buffer.putFLOAT64(toWrite.zNear);
        buffer.putFLOAT64(toWrite.zFar);
    }

    /**
     * Compressed-stream counterpart of readBody. Each decodeFLOAT64 pairs with the encodeFLOAT64
     * in the same position in encode.
     */
    @Override
    public RawGLrop_Frustum decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        double left =            buffer.decodeFLOAT64();
        double right =           buffer.decodeFLOAT64();
        double bottom =          buffer.decodeFLOAT64();
        double top =             buffer.decodeFLOAT64();
        double zNear =           buffer.decodeFLOAT64();
        double zFar =            buffer.decodeFLOAT64();
        return new RawGLrop_Frustum(GLXRenderOpcode.X_GLrop_Frustum,length,left,right,bottom,top,zNear,zFar);
    }

    @Override
    public void encode(RawGLrop_Frustum origin, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeFLOAT64(origin.left);
        buffer.encodeFLOAT64(origin.right);
        buffer.encodeFLOAT64(origin.bottom);
        buffer.encodeFLOAT64(origin.top);
        buffer.encodeFLOAT64(origin.zNear);
        buffer.encodeFLOAT64(origin.zFar);
    }
}
