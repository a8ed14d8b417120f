/*
 * Holds the GLX QueryExtensionsString reply: a padding word, a signed 32-bit count n, more
 * padding, then a byte array whose length the annotation takes from n. Debug output shows only the
 * raw bytes, not n.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@ReplyProtocol(value = OpCode.GLX,
               minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
               minorOpcode = "GLX_QueryExtensionsString")
public class RawGLXQueryExtensionsStringReply extends RawGLXReply{

	@PAD32
	private static final int pad0 = 0;

	@INT32
	public final int n;

	@PAD32(4)
	private static final int pad1 = 0;

	/**
	 * The byte-array length comes from n, so extensions.length must equal n; the constructor sets
	 * both from its arguments without comparing them.
	 */
	@BYTE_ARRAY("that.n")
	public final byte[] extensions;
	public RawGLXQueryExtensionsStringReply(final int clientIndex, final long sequence, final int n, final byte[] extensions) {
		super(clientIndex, sequence);
		this.extensions = extensions;
		this.n = n;
	}
	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.GLX_QueryExtensionsString;
	}

	@Override
	protected void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
		t.array("extensions", extensions);
	}
}
