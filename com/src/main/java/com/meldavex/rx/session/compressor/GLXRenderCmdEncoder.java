/*
 * Encodes one GL render command by writing its length and its opcode ordinal, then handing the
 * command to the factory registered for that opcode to write the remaining fields. The length and
 * opcode come first so the decoder can choose the same factory before reading the body. Any change
 * to this order must be matched in GLXRenderCmdDecoder.read.
 */
package com.meldavex.rx.session.compressor;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.xprotocol.factory.glx.GLXRenderCmdVector;
import com.meldavex.rx.xprotocol.factory.glx.IRenderCmdFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.IRawGLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

import org.jetbrains.annotations.NotNull;

public class GLXRenderCmdEncoder {
    /**
     * Encode a raw GL render command for transmission
     *
     * @param cmd    Raw GL render command.
     * @param buffer Encode buffer.
     */
    public void write(@NotNull IRawGLRenderCmd cmd, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        // Get the render command type.
        int length = cmd.getLength();
        GLXRenderOpcode opcode = cmd.getOpcode();

        // Get the factory
        IRenderCmdFactory factory = GLXRenderCmdVector.getDefault().getFactory(opcode);

        // Encode using the factory
        buffer.encodeLength(length);
        buffer.encodeENUMasInt(opcode.ordinal(), GLXRenderOpcode.class);
        factory.encode(cmd, seqNumCache, requestCache, buffer);
    }
}
