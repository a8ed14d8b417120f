/*
 * Converts a TrackMatrixNV GLX render command between its raw object and two wire forms: a plain
 * byte buffer (readBody/writeBody) and a compressed stream (decode/encode). Both forms carry the
 * same four 32-bit values in a fixed order: target, address, matrix, transform.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TrackMatrixNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TrackMatrixNV.class)
public final class GLrop_TrackMatrixNVFactory implements IRenderCmdFactory<RawGLrop_TrackMatrixNV> {
    
    
    /**
     * The class has no fields besides this one, so this single shared instance can serve every
     * call.
     */
    public static final  GLrop_TrackMatrixNVFactory instance = new GLrop_TrackMatrixNVFactory();

    @Override
    public RawGLrop_TrackMatrixNV readBody(int length, XByteBuffer buffer) {
        // Four CARD32 reads of four bytes each make a 16-byte body; the order must match
        // writeBody. The length argument is passed on to the command unchecked.
        int target = buffer.getCARD32asInt();
        int address = buffer.getCARD32asInt();
        int matrix = buffer.getCARD32asInt();
        int transform = buffer.getCARD32asInt();
        return new RawGLrop_TrackMatrixNV(
            GLXRenderOpcode.X_GLrop_TrackMatrixNV, length, target, address, matrix, transform);
    
    }

    @Override
    public void writeBody(RawGLrop_TrackMatrixNV command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.target);
        buffer.putCARD32asInt(command.address);
        buffer.putCARD32asInt(command.matrix);
        buffer.putCARD32asInt(command.transform);

    }

    @Override
    public RawGLrop_TrackMatrixNV decode(int length, SequenceNumberQueueEntry sequneceCache, RequestCache requestCache, XDecodeBuffer decodeBuffer) {
        // Values must be decoded in the exact order encode emits them, or each field would take
        // its neighbour's value.
        int target = decodeBuffer.decodeCARD32asInt();
        int address = decodeBuffer.decodeCARD32asInt();
        int matrix = decodeBuffer.decodeCARD32asInt();
        int transform = decodeBuffer.decodeCARD32asInt();
        return new RawGLrop_TrackMatrixNV(
            GLXRenderOpcode.X_GLrop_TrackMatrixNV, length, target, address, matrix, transform);
    
    }

    @Override
    public void encode(RawGLrop_TrackMatrixNV command, SequenceNumberQueueEntry sequneceCache, RequestCache requestCache, XEncodeBuffer encodeBuffer) {
        // Keep this order in step with decode.
        encodeBuffer.encodeCARD32asInt(command.target);
        encodeBuffer.encodeCARD32asInt(command.address);
        encodeBuffer.encodeCARD32asInt(command.matrix);
        encodeBuffer.encodeCARD32asInt(command.transform);
    }
    
    
}
