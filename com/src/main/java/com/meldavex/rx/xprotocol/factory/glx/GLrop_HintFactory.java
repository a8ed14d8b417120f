/*
 * Translates the Hint GLX render command, a target word followed by a mode word, between a
 * RawGLrop_Hint record and both the plain request body and the compressed stream.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Hint;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Hint.class)
public final class GLrop_HintFactory implements IRenderCmdFactory<RawGLrop_Hint>{

    /**
     * The class is fieldless, so one shared instance serves every call.
     */
    public final static GLrop_HintFactory instance = new GLrop_HintFactory();

    /**
     * Reads eight bytes, target first and mode second, both as CARD32 values kept as plain ints.
     */
    @Override
    public RawGLrop_Hint readBody(int length, XByteBuffer buffer) {
        int target = buffer.getCARD32asInt();
        int mode = buffer.getCARD32asInt();
        return new RawGLrop_Hint(GLXRenderOpcode.X_GLrop_Hint,length,target,mode);
    }
    
    /**
     * Target must precede mode here just as in readBody. Both fields are the same size, so a swap
     * would go unnoticed.
     */
    @Override
    public void writeBody(RawGLrop_Hint toWrite, XByteBuffer buffer) {
        buffer.putCARD32asInt(toWrite.target);
        buffer.putCARD32asInt(toWrite.mode);
    }

    /**
     * The order must match encode, the last method in the class.
     */
    @Override
    public RawGLrop_Hint decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int target = buffer.decodeCARD32asInt();
        int mode = buffer.decodeCARD32asInt();
        return new RawGLrop_Hint(GLXRenderOpcode.X_GLrop_Hint,length,target,mode);
    }

    @Override
    public void encode(RawGLrop_Hint origin, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(origin.target);
        buffer.encodeCARD32asInt(origin.mode);
    }
}
