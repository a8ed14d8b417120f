/*
 * Converts an ExecuteProgramNV command between a RawGLrop_ExecuteProgramNV object and the wire.
 * The command holds a target, a program id and a list of floats. Neither wire form stores how many
 * floats there are. Readers instead rebuild the count from target through GLConstants.findSize, so
 * target must come first and the writers must emit exactly that many values. readBody and
 * writeBody use raw XByteBuffer bytes, and decode and encode use the compressed stream.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ExecuteProgramNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_ExecuteProgramNV.class)
public final class GLrop_ExecuteProgramNVFactory implements IRenderCmdFactory<RawGLrop_ExecuteProgramNV> {

    /**
     * Shared instance; the class keeps no per-command state.
     */
    public static final GLrop_ExecuteProgramNVFactory instance = new GLrop_ExecuteProgramNVFactory();

    @Override
    public RawGLrop_ExecuteProgramNV readBody(final int length, final XByteBuffer buffer) {
        final int target = buffer.getCARD32asInt();
        final int id = buffer.getCARD32asInt();
        // The array size comes from target, not from length. If findSize(target) returned 4, this
        // would read four 32-bit floats, 16 bytes. getLISTofFLOAT32 fills the array that was
        // allocated here.
        final float[] params = new float[GLConstants.findSize(target)];
        buffer.getLISTofFLOAT32(params);

        return new RawGLrop_ExecuteProgramNV(GLXRenderOpcode.X_GLrop_ExecuteProgramNV, length,
                                             target, id, params);
    }

    @Override
    public void writeBody(final RawGLrop_ExecuteProgramNV command, final XByteBuffer buffer) {
        buffer.putCARD32asInt(command.target);
        buffer.putCARD32asInt(command.id);
        // Writes every element of params with no count in front, so the array length must equal
        // findSize(target) or a reader would go out of step.
        buffer.putLISTofFLOAT32(command.params);
    }

    @Override
    public RawGLrop_ExecuteProgramNV decode(final int length, final SequenceNumberQueueEntry seqNumCache,
                                            final RequestCache requestCache, final XDecodeBuffer buffer) {

        final int target = buffer.decodeCARD32asInt();
        final int id = buffer.decodeCARD32asInt();
        // The count is derived the same way readBody derives it; target must be decoded first
        // because the count depends on it.
        final float[] params = buffer.decodeLISTofFLOAT32(GLConstants.findSize(target));

        return new RawGLrop_ExecuteProgramNV(GLXRenderOpcode.X_GLrop_ExecuteProgramNV, length,
                                             target, id, params);
    }

    @Override
    public void encode(final RawGLrop_ExecuteProgramNV command, final SequenceNumberQueueEntry seqNumCache,
                       final RequestCache requestCache, final XEncodeBuffer buffer) {

        buffer.encodeCARD32asInt(command.target);
        buffer.encodeCARD32asInt(command.id);
        // Like writeBody, this sends no element count; decode relies on target to know how many
        // floats follow.
        buffer.encodeLISTofFLOAT32(command.params);
    }

}
