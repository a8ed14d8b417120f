/*
 * Holds the GLX QueryContext reply: a property count and a flat int array sized to twice that
 * count, whose entries are written as CARD32 values. The constructor stores both as given, and
 * debugReplyData prints the count and the whole array.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@ReplyProtocol(value = OpCode.GLX,
               minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
               minorOpcode = "GLX_QueryContext")
public class RawGLXQueryContextReply extends RawGLXReply{
	@CARD32
	public final int nprops;

	@PAD32(5)
	private static final int pad = 0;

	/**
	 * nprops << 1 doubles the count, so nprops 4 means 8 ints; values.length must match this for
	 * the declared layout to hold.
	 */
	@OBJECT_ARRAY(value = "that.nprops << 1", rawType = WireTypeEnum.CARD32)
	public final int[] values;
	public RawGLXQueryContextReply(final int clientIndex, final long sequence, final int nprops, final int[] values) {
		super(clientIndex, sequence);
		this.nprops = nprops;
		this.values = values;
	}
	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.GLX_QueryContext;
	}

	@Override
	public void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
		t.decimal("nprops", nprops);
		t.array("values", values);
	}
}
