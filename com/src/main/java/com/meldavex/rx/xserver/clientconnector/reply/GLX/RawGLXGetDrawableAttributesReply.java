/*
 * Holds the GLX GetDrawableAttributes reply: an attribute count and a flat int array, with
 * annotations that give the reply encoder each field's wire type and the array length. The
 * constructor stores both values as given, getMinorOpCode ties the class to its GLX minor opcode,
 * and debugReplyData prints both for protocol tracing.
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
               minorOpcode = "GLX_GetDrawableAttributes")
public class RawGLXGetDrawableAttributesReply extends RawGLXReply{
	@CARD32
    public final int numAttrs;

	@PAD32(5)
	private static final int pad = 0;

	// two entries per attribute
	@OBJECT_ARRAY(value = "that.numAttrs<<1", rawType = WireTypeEnum.CARD32)
	public final int[] attrs;
	/**
	 * The caller must keep attrs.length equal to numAttrs << 1, so 3 attributes need 6 ints; the
	 * constructor does not compare the two.
	 */
	public RawGLXGetDrawableAttributesReply(int clientIndex, long sequenceNumber, int numAttrs, int[] attrs) {
		super(clientIndex, sequenceNumber);
		this.numAttrs = numAttrs;
		this.attrs = attrs;
	}
	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.GLX_GetDrawableAttributes ;
	}

	@Override
	protected void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
		t.decimal("num_attributes", numAttrs);
		t.array("attributes", attrs);
	}
}
