/*
 * Converts a GLX render command body of three fixed 32-bit words (target, parameter name and one
 * signed integer) to and from a RawGLrop_TexEnvi. It works directly on an XByteBuffer and also
 * through the compressor's encode and decode buffers. On the reading side the two enum-like words
 * are wrapped in RawGLConstant objects, and on the writing side they are unwrapped through their
 * value field. Because the layout is fixed, length is only handed on to the command object and
 * never steers parsing.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexEnvi;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexEnvi.class)
public final class GLrop_TexEnviFactory implements IRenderCmdFactory<RawGLrop_TexEnvi>
{
    /**
     * Stateless, so a single shared instance is enough.
     */
    public static final GLrop_TexEnviFactory instance = new GLrop_TexEnviFactory();

    @Override
    public RawGLrop_TexEnvi readBody(final int length, final XByteBuffer buffer)
    {
        final int value1 = buffer.getCARD32asInt();
        // Target is read as CARD32 into an int and kept inside a RawGLConstant. writeBody sends
        // back command.target.value, so the raw number round-trips unchanged.
        final RawGLConstant target = new RawGLConstant(value1);
        final int value2 = buffer.getCARD32asInt();
        final RawGLConstant pname = new RawGLConstant(value2);
        // The parameter is signed, so it is read with getINT32 rather than as CARD32, and putINT32
        // writes it back.
        final int param = buffer.getINT32();
        return new RawGLrop_TexEnvi( GLXRenderOpcode.X_GLrop_TexEnvi, length, target, pname, param );
    }

    @Override
    public void writeBody(final RawGLrop_TexEnvi command, final XByteBuffer buffer)
    {
        // Writes the wrapped numbers back in read order: target, then pname, then param.
        buffer.putCARD32asInt(command.target.value);
        buffer.putCARD32asInt(command.pname.value);
        buffer.putINT32(command.param);
    }

    @Override
    public RawGLrop_TexEnvi decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
    {
        final int value1 = buffer.decodeCARD32asInt();
        final RawGLConstant target = new RawGLConstant(value1);
        final int value2 = buffer.decodeCARD32asInt();
        final RawGLConstant pname = new RawGLConstant(value2);
        // Mirrors readBody field for field. The three decode calls must keep this order to match
        // encode below.
        final int param = buffer.decodeINT32();
        return new RawGLrop_TexEnvi( GLXRenderOpcode.X_GLrop_TexEnvi, length, target, pname, param );
    }

    @Override
    public void encode(final RawGLrop_TexEnvi command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(command.target.value);
        buffer.encodeCARD32asInt(command.pname.value);
        buffer.encodeINT32(command.param);
    }
}
