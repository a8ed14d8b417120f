/*
 * Converts Translatef between the plain and coded forms as three FLOAT32 values x, y and z. Every
 * method handles the fields in x, y, z order, and each reader must match its own writer's order or
 * the values end up swapped. The length is stored as given and not compared with the fixed body
 * size.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Translatef;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Translatef body: x, y and z as FLOAT32, 12 bytes in all.
 */
@GLXRenderFactory(RawGLrop_Translatef.class)
public final class GLrop_TranslatefFactory implements IRenderCmdFactory<RawGLrop_Translatef> {
    /**
     * Stateless, so every command shares this one instance.
     */
    public static final GLrop_TranslatefFactory instance = new GLrop_TranslatefFactory();

    @Override
    public RawGLrop_Translatef readBody(int length, XByteBuffer buffer) {
        // The first float read becomes x, the second y and the third z.
        float x = buffer.getFLOAT32();
        float y = buffer.getFLOAT32();
        float z = buffer.getFLOAT32();
        return new RawGLrop_Translatef(GLXRenderOpcode.X_GLrop_Translatef, length, x, y, z);
    }

    @Override
    public void writeBody(RawGLrop_Translatef command, XByteBuffer buffer) {
        // Same order as readBody, so a command read from the plain form writes back identically.
        buffer.putFLOAT32(command.x);
        buffer.putFLOAT32(command.y);
        buffer.putFLOAT32(command.z);
    }

    @Override
    public RawGLrop_Translatef decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // Reads in the same x, y, z order that encode writes.
        float x = buffer.decodeFLOAT32();
        float y = buffer.decodeFLOAT32();
        float z = buffer.decodeFLOAT32();
        return new RawGLrop_Translatef(GLXRenderOpcode.X_GLrop_Translatef, length, x, y, z);
    }

    @Override
    public void encode(RawGLrop_Translatef command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeFLOAT32(command.x);
        buffer.encodeFLOAT32(command.y);
        buffer.encodeFLOAT32(command.z);
    }
}
