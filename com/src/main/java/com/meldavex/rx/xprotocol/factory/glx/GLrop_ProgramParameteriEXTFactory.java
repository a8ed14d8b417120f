/*
 * Reads, writes, decodes and encodes the fixed 12-byte body of a RawGLrop_ProgramParameteriEXT
 * command: program and pname as CARD32, then value as signed INT32. The XByteBuffer pair and the
 * compressor pair handle these three fields in the same order. There are no arrays or
 * variable-length parts, so no size check appears in any method.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ProgramParameteriEXT;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_ProgramParameteriEXT.class)
public final class GLrop_ProgramParameteriEXTFactory
        implements IRenderCmdFactory<RawGLrop_ProgramParameteriEXT> {

    public static final GLrop_ProgramParameteriEXTFactory instance =
        new GLrop_ProgramParameteriEXTFactory();

    @Override
    public RawGLrop_ProgramParameteriEXT readBody(int length, XByteBuffer buffer) {

        int program;
        int pname;
        int value;

        program = buffer.getCARD32asInt();
        pname = buffer.getCARD32asInt();
        // value is read as a signed INT32, unlike the two CARD32 fields, so a negative parameter
        // such as −1 keeps its sign. writeBody and encode use the matching signed calls.
        value = buffer.getINT32();

        return new RawGLrop_ProgramParameteriEXT(
            GLXRenderOpcode.X_GLrop_ProgramParameteriEXT, length,
            program, pname, value);
    }

    @Override
    public void writeBody(RawGLrop_ProgramParameteriEXT command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.program);
        buffer.putCARD32asInt(command.pname);
        buffer.putINT32(command.value);
    }

    @Override
    public RawGLrop_ProgramParameteriEXT decode(int length, SequenceNumberQueueEntry seqNumCache,
                                               RequestCache requestCache, XDecodeBuffer buffer) {
        int program;
        int pname;
        int value;

        program = buffer.decodeCARD32asInt();
        pname = buffer.decodeCARD32asInt();
        // decodeINT32 mirrors encodeINT32 in encode, so changing any of the three calls in either
        // method means changing its partner too.
        value = buffer.decodeINT32();

        return new RawGLrop_ProgramParameteriEXT(
            GLXRenderOpcode.X_GLrop_ProgramParameteriEXT, length,
            program, pname, value);
    }

    @Override
    public void encode(RawGLrop_ProgramParameteriEXT command, SequenceNumberQueueEntry seqNumCache,
                       RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.program);
        buffer.encodeCARD32asInt(command.pname);
        buffer.encodeINT32(command.value);
    }

}
