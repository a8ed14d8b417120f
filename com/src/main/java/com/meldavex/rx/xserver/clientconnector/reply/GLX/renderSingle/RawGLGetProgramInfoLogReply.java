/*
 * Holds the reply that carries a program's info log as raw bytes, together with a size count.
 * Fields are declared in order, and their annotations give the wire type, padding and array length
 * of each. The log's length comes from the expression size<<2. debugReplyData shows the log as
 * UTF-8 text. equals and hashCode compare the base reply state, then size, then the log contents.
 */
package com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

@ReplyProtocol(
	value = OpCode.GLX,
	minorOpCodeClass = "com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode",
	minorOpcode = "X_GLsop_GetProgramInfoLog")
public class RawGLGetProgramInfoLogReply extends RawGLXReply {

	@PAD32 private static final int pad0 = 0;

	@INT32 public final int size;

	@PAD32(4) private static final int pad1 = 0;

	/**
	 * The length expression shifts size left by two, so a size of 3 gives 3<<2 = 12 CARD8 entries
	 * in the log.
	 */
	@OBJECT_ARRAY(value = "that.size<<2", rawType = WireTypeEnum.CARD8, pad = true) public final byte[] log;

	public RawGLGetProgramInfoLogReply(int clientIndex, long sequence, int size, byte[] log) {
		super(clientIndex, sequence);
		this.size = size;
		// The array is kept by reference and not copied, so changing it afterwards changes this
		// reply's equality and hash.
		this.log = log;
	}

	@Override
	public GLXOpCode getMinorOpCode() {
		return GLXOpCode.X_GLsop_GetProgramInfoLog;
	}

	@Override
	public void debugReplyData(@NotNull ProtocolDebugBuilder t) {
		// Malformed UTF-8 sequences turn into replacement characters instead of throwing, and size
		// is not printed.
		t.string("log", new String(log, StandardCharsets.UTF_8));
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;

		RawGLGetProgramInfoLogReply that = (RawGLGetProgramInfoLogReply)o;

		if (size != that.size)
			return false;
		return Arrays.equals(log, that.log);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + size;
		result = 31 * result + Arrays.hashCode(log);
		return result;
	}
}
