/*
 * Converts the body of a GLX render command that carries a texture target, a parameter name and a
 * list of 32-bit integers. readBody and writeBody handle the raw form in an XByteBuffer, and
 * decode and encode handle the compressed form. All four methods use one field order: target, then
 * pname, then params. No element count appears in the body. The reading paths size the list from
 * pname through GLConstants.findSize, so both sides must agree on that lookup.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexParameteriv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexParameteriv.class)
public final class GLrop_TexParameterivFactory implements IRenderCmdFactory<RawGLrop_TexParameteriv> {

    /**
     * The factory keeps no state of its own, so this one shared instance can serve any number of
     * commands.
     */
    public static final GLrop_TexParameterivFactory instance = new GLrop_TexParameterivFactory();

	@Override
	public RawGLrop_TexParameteriv readBody(int length, XByteBuffer buffer) 
	{
        /*<field name="target" type="CARD32" intepret_as="Enum GLConstant"/>
        <field name="pname" type="CARD32" intepret_as="Enum GLConstant"/>
        <field name="params" type="LISTofINT32"/>*/
        int target = (int)buffer.getCARD32asInt();
        int pname  = (int)buffer.getCARD32asInt();
        // pname must be read first because it alone sets the list length. For example, a findSize
        // result of 4 means four INT32 values (16 bytes) follow the two header words.
        int[] params = new int[GLConstants.findSize(pname)];
        buffer.getLISTofINT32(params);
        final RawGLrop_TexParameteriv cmd = new RawGLrop_TexParameteriv(GLXRenderOpcode.X_GLrop_TexParameteriv, length, target, pname, params);
		return cmd;
	}
    
    @Override
    public void writeBody(RawGLrop_TexParameteriv command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.target);
        buffer.putCARD32asInt(command.pname);
        // Writes params.length integers with no count in front. The reader rebuilds the count from
        // pname.
        buffer.putLISTofINT32(command.params);
    }

    @Override
    public RawGLrop_TexParameteriv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        final int target = (int)buffer.decodeCARD32asInt();
        final int pname = (int)buffer.decodeCARD32asInt();
        // Uses the same sizing rule as readBody, so the compressed form carries no count either.
        final int[] params = buffer.decodeLISTofINT32(GLConstants.findSize(pname));
        final RawGLrop_TexParameteriv cmd = new RawGLrop_TexParameteriv(GLXRenderOpcode.X_GLrop_TexParameteriv, length, target, pname, params);
        return cmd;
    }

    @Override
    public void encode(RawGLrop_TexParameteriv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.target);
        buffer.encodeCARD32asInt(command.pname);
        // Keeps the field order that decode expects, with pname written before the list it sizes.
        buffer.encodeLISTofINT32(command.params);
    }
}
