/*
 * Converts the body of a GLX render command that carries a texture target, a parameter name and a
 * list of floats. readBody and writeBody handle the raw form in an XByteBuffer, and decode and
 * encode handle the compressed form. All four methods use one field order: target, then pname,
 * then params. The list length is not stored in the body. Each reading path works it out again
 * from pname through GLConstants.findSize, so the writing side and the reading side must agree on
 * that lookup.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexParameterfv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexParameterfv.class)
public final class GLrop_TexParameterfvFactory implements IRenderCmdFactory<RawGLrop_TexParameterfv> {

    /**
     * The factory keeps no state of its own, so this one shared instance can serve any number of
     * commands.
     */
    public static final GLrop_TexParameterfvFactory instance = new GLrop_TexParameterfvFactory();

	@Override
	public RawGLrop_TexParameterfv readBody(int length, XByteBuffer buffer) 
	{
        /*<field name="target" type="CARD32" intepret_as="Enum GLConstant"/>
        <field name="pname" type="CARD32" intepret_as="Enum GLConstant"/>
        <field name="params" type="LISTofFLOAT32"/>*/
        int target = (int)buffer.getCARD32asInt();
        int pname  = (int)buffer.getCARD32asInt();
        // pname has to be read before this line because its value alone sets the array size. The
        // length argument is not used here. For example, if findSize returns 4, the method reads
        // four FLOAT32 values (16 bytes) after the two 4-byte header words.
        float[] params = new float[GLConstants.findSize(pname)]; //TODO - IS THIS THE BEST WAY TO KEEP THIS STRING OF FLOATS?
        buffer.getLISTofFLOAT32(params);
        final RawGLrop_TexParameterfv cmd = new RawGLrop_TexParameterfv(GLXRenderOpcode.X_GLrop_TexParameterfv, length, target, pname, params);
		return cmd;
	}
    
    @Override
    public void writeBody(RawGLrop_TexParameterfv command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.target);
        buffer.putCARD32asInt(command.pname);
        // Writes exactly params.length floats with no count in front. The reader depends on
        // getting the same count back from pname.
        buffer.putLISTofFLOAT32(command.params);
    }

    @Override
    public RawGLrop_TexParameterfv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        final int target = (int)buffer.decodeCARD32asInt();
        final int pname = (int)buffer.decodeCARD32asInt();
        // Uses the same sizing rule as readBody, so the compressed stream carries no element count
        // either.
        final float[] params = buffer.decodeLISTofFLOAT32(GLConstants.findSize(pname));
        final RawGLrop_TexParameterfv cmd = new RawGLrop_TexParameterfv(GLXRenderOpcode.X_GLrop_TexParameterfv, length, target, pname, params);
        return cmd;
    }

    @Override
    public void encode(RawGLrop_TexParameterfv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.target);
        buffer.encodeCARD32asInt(command.pname);
        // Keeps the field order that decode expects. Reordering these calls without changing
        // decode would pair pname with the wrong value.
        buffer.encodeLISTofFLOAT32(command.params);
    }
}
