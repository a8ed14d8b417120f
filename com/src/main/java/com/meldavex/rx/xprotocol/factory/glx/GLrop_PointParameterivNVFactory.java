/*
 * Converts the PointParameterivNV render command between a RawGLrop_PointParameterivNV and plain
 * or compressed form. The command is a CARD32 pname followed by INT32 values, and their number is
 * not sent but is taken from GLConstants.findSize(pname). Each path therefore handles pname before
 * touching the list.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PointParameterivNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_PointParameterivNV.class)
public final class GLrop_PointParameterivNVFactory implements IRenderCmdFactory<RawGLrop_PointParameterivNV>
{
    /**
     * Shared instance with no fields.
     */
    public static final GLrop_PointParameterivNVFactory instance = new GLrop_PointParameterivNVFactory();

	public RawGLrop_PointParameterivNV readBody(final int length, final XByteBuffer buffer)
	{
		final int pname = buffer.getCARD32asInt();
		// The count depends on pname, so pname is read first. For example, a count of 2 makes a 4
		// + 2 * 4 = 12-byte body.
		final int[] params = new int[GLConstants.findSize(pname)];
		buffer.getLISTofINT32(params);
		return new RawGLrop_PointParameterivNV(GLXRenderOpcode.X_GLrop_PointParameterivNV,length,pname,params);
	}

	public void writeBody(final RawGLrop_PointParameterivNV command, final XByteBuffer buffer)
	{
		// No count is written; command.params must have exactly findSize(command.pname) entries,
		// or readBody will read a different number of ints than were written.
		buffer.putCARD32asInt(command.pname);
		buffer.putLISTofINT32(command.params);
	}

	public RawGLrop_PointParameterivNV decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
	{
		final int pname = buffer.decodeCARD32asInt();
		// Like readBody, the list size is derived from the decoded pname, so encode's order of
		// pname and then list must be kept.
		final int[] params = buffer.decodeLISTofINT32(GLConstants.findSize(pname));
		return new RawGLrop_PointParameterivNV(GLXRenderOpcode.X_GLrop_PointParameterivNV,length,pname,params);
	}

	public void encode(final RawGLrop_PointParameterivNV command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
	{
		buffer.encodeCARD32asInt(command.pname);
		buffer.encodeLISTofINT32(command.params);
	}

}
