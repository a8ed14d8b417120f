/*
 * Translates one GLX render command between wire bytes and a RawGLrop_Materialfv value. readBody
 * and writeBody work on a plain XByteBuffer, while decode and encode work on the compressor's
 * buffers. The body holds face and pname, each wrapped in RawGLConstant, followed by a float list.
 * The list's size comes from pname rather than from the command length, so pname must always be
 * read before the list.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Materialfv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Materialfv.class)
public final class GLrop_MaterialfvFactory implements IRenderCmdFactory<RawGLrop_Materialfv> {
    /**
     * Holds no fields, so one shared instance serves every command.
     */
    public static final GLrop_MaterialfvFactory instance = new GLrop_MaterialfvFactory();

    @Override
    public RawGLrop_Materialfv readBody(final int length, final XByteBuffer buffer) {
        final RawGLConstant face = new RawGLConstant(buffer.getCARD32asInt());
        final RawGLConstant pname = new RawGLConstant(buffer.getCARD32asInt());
        // The element count is looked up from pname's value through GLConstants.findSize, not
        // taken from length, so two commands with the same pname always carry lists of the same
        // size.
        final float[] params = new float[(GLConstants.findSize(pname.value))];
        buffer.getLISTofFLOAT32(params);
        return new RawGLrop_Materialfv(GLXRenderOpcode.X_GLrop_Materialfv, length, face, pname, params);
    }


    @Override
    public void writeBody(final RawGLrop_Materialfv coreValue, final XByteBuffer buffer) {
        buffer.putCARD32asInt(coreValue.face.value);
        buffer.putCARD32asInt(coreValue.pname.value);
        // No count is written, so params must hold exactly findSize(pname.value) floats, or the
        // reader will take the wrong number of values.
        buffer.putLISTofFLOAT32(coreValue.params);
    }

    @Override
    public RawGLrop_Materialfv decode(final int lengthField, final SequenceNumberQueueEntry smShortLived, final RequestCache REMOVEMEPLZ, final XDecodeBuffer xdb) {
        final RawGLConstant face = new RawGLConstant(xdb.decodeCARD32asInt());
        final RawGLConstant pname = new RawGLConstant(xdb.decodeCARD32asInt());
        // Uses the same pname-driven size as readBody, because encode sends the list without a
        // length.
        final float[] params = xdb.decodeLISTofFLOAT32((GLConstants.findSize(pname.value)));
        return new RawGLrop_Materialfv(GLXRenderOpcode.X_GLrop_Materialfv, lengthField, face, pname, params);
    }

    @Override
    public void encode(final RawGLrop_Materialfv coreValue, final SequenceNumberQueueEntry smShortLived, final RequestCache REMOVEMEPLZ, final XEncodeBuffer xeb) {
        xeb.encodeCARD32asInt(coreValue.face.value);
        xeb.encodeCARD32asInt(coreValue.pname.value);
        // Field order face, pname, params must match decode, since the decoder needs pname before
        // it can size params.
        xeb.encodeLISTofFLOAT32(coreValue.params);
    }

}
