/*
 * Converts the body of a GLX render command that sets one integer texture parameter. readBody and
 * writeBody handle the raw form in an XByteBuffer, and decode and encode handle the compressed
 * form. Unlike the list variants, this body always has the same shape: target and pname as CARD32
 * words wrapped in RawGLConstant, then a single INT32. That makes three 32-bit fields, so no size
 * lookup is needed. Each read method consumes the fields in the same order that its paired write
 * method produces them.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexParameteri;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexParameteri.class)
public final class GLrop_TexParameteriFactory implements IRenderCmdFactory<RawGLrop_TexParameteri> {

    /**
     * The factory keeps no state of its own, so this one shared instance can serve any number of
     * commands.
     */
    public static final GLrop_TexParameteriFactory instance = new GLrop_TexParameteriFactory();

	@Override
	public RawGLrop_TexParameteri readBody(int length, XByteBuffer buffer) 
	{
        /*<field name="target" type="CARD32" intepret_as="Enum GLConstant"/>
        <field name="pname" type="CARD32" intepret_as="Enum GLConstant"/>
        <field name="params" type="INT32"/>*/
        final RawGLConstant target = new RawGLConstant( (int)buffer.getCARD32asInt());
        // Both enum words are wrapped in RawGLConstant here. writeBody and encode read the number
        // back out through .value.
        final RawGLConstant pname  = new RawGLConstant( (int)buffer.getCARD32asInt());
        // param is read as a signed INT32, not as a CARD32, and writeBody writes it back with
        // putINT32 to match.
        final int param = buffer.getINT32();

        final RawGLrop_TexParameteri cmd = new RawGLrop_TexParameteri(GLXRenderOpcode.X_GLrop_TexParameteri, length, target, pname, param);
		return cmd;
	}
    
    @Override
    public void writeBody(RawGLrop_TexParameteri command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.target.value);
        buffer.putCARD32asInt(command.pname.value);
        buffer.putINT32(command.param);
    }

    @Override
    public RawGLrop_TexParameteri decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        final RawGLConstant target = new RawGLConstant((int)buffer.decodeCARD32asInt());
        final RawGLConstant pname = new RawGLConstant((int)buffer.decodeCARD32asInt());
        // decodeINT32 is paired with encodeINT32 in encode. Changing the type on one side without
        // the other would break the round trip.
        final int param = buffer.decodeINT32();
        final RawGLrop_TexParameteri cmd = new RawGLrop_TexParameteri(GLXRenderOpcode.X_GLrop_TexParameteri, length, target, pname, param);
        return cmd;
    }

    @Override
    public void encode(RawGLrop_TexParameteri command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.target.value);
        buffer.encodeCARD32asInt(command.pname.value);
        // The fields are written in the order decode reads them: target, then pname, then param.
        buffer.encodeINT32(command.param);
    }
}
