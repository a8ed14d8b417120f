/*
 * Converts the body of a GLX render command carrying a program text between raw X wire bytes and
 * the compressed stream. The body holds two constants wrapped in RawGLConstant, a signed length,
 * and then the text. The raw path uses getSTRING8 and putSTRING8, and the compressed path uses
 * decodeString and encodeString. Both paths keep the order target, format, len, program, so each
 * side reads what the other wrote. The incoming length is stored in the command as given.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ProgramString;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_ProgramString.class)
public final class GLrop_ProgramStringFactory implements IRenderCmdFactory<RawGLrop_ProgramString> {

    public static final GLrop_ProgramStringFactory instance = new GLrop_ProgramStringFactory();

    @Override
    @SuppressWarnings("unchecked")
    public RawGLrop_ProgramString readBody(int length, XByteBuffer buffer) {
        final RawGLConstant target = new RawGLConstant(buffer.getCARD32asInt());
        final RawGLConstant format = new RawGLConstant(buffer.getCARD32asInt());
        // len is read before the text because it sets how many characters getSTRING8 consumes;
        // reading in another order would shift every later byte.
        final int len = buffer.getINT32();
        final String program = buffer.getSTRING8(len, true);
        return new RawGLrop_ProgramString(GLXRenderOpcode.X_GLrop_ProgramStringARB, length, target, format, len, program);
    }

    @Override
    public void writeBody(RawGLrop_ProgramString command, XByteBuffer buffer) {
        // Only the numeric value of each RawGLConstant goes on the wire; the wrapper is rebuilt
        // when the body is read back.
        buffer.putCARD32asInt(command.target.value);
        buffer.putCARD32asInt(command.format.value);
        buffer.putINT32(command.len);
        buffer.putSTRING8(command.program, true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public RawGLrop_ProgramString decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        final RawGLConstant target = new RawGLConstant(buffer.decodeCARD32asInt());
        final RawGLConstant format = new RawGLConstant(buffer.decodeCARD32asInt());
        final int len = buffer.decodeINT32();
        // decodeString needs len to know where the text ends, while encode writes the text without
        // it, so len has to be encoded first, as encode does just before the text.
        final String program = buffer.decodeString(len);
        return new RawGLrop_ProgramString(GLXRenderOpcode.X_GLrop_ProgramStringARB, length, target, format, len, program);
    }

    @Override
    public void encode(RawGLrop_ProgramString command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.target.value);
        buffer.encodeCARD32asInt(command.format.value);
        buffer.encodeINT32(command.len);
        buffer.encodeString(command.program);
    }

}
