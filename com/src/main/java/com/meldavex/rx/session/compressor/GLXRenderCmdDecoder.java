/*
 * Decodes one GL render command from a decode buffer. It reads the command length and the opcode
 * ordinal, looks up the factory registered for that opcode, and lets the factory decode the rest.
 * The read order mirrors GLXRenderCmdEncoder.write, which writes the length, then the opcode, then
 * the factory's fields, so the two classes must change together.
 */
package com.meldavex.rx.session.compressor;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.xprotocol.factory.glx.GLXRenderCmdVector;
import com.meldavex.rx.xprotocol.factory.glx.IRenderCmdFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.IRawGLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

import org.jetbrains.annotations.NotNull;

public class GLXRenderCmdDecoder {
    /**
     * Decode a raw GL render command received from transmission
     *
     * @param buffer Input decodeBuffer.
     * @return Decoded GL render command.
     */
    public IRawGLRenderCmd read(SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, @NotNull XDecodeBuffer buffer) {
        int length = buffer.decodeLength();

        // Get the render command type.
        int ordinal = buffer.decodeENUMasInt(GLXRenderOpcode.class);
        // The ordinal maps back to the same enum value that the encoder wrote with
        // opcode.ordinal().
        GLXRenderOpcode opcode = GLXRenderOpcode.getOpCodeByOrdinal(ordinal);

        // Get the factory
        IRenderCmdFactory factory = GLXRenderCmdVector.getDefault().getFactory(opcode);

        // Decode using the factory
        return factory.decode(length, seqNumCache, requestCache, buffer);
    }
}
