/*
 * Holds one decoded glDeleteRenderbuffers render command: a signed count n and an array of that
 * many CARD32 renderbuffer ids. createRealCmd wraps this raw object in
 * GLDeleteRenderbuffersRenderCmd, trace lists the ids for protocol debugging, and equals and
 * hashCode give value semantics over n, ids and the inherited state of RawGLRenderCmd.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLDeleteRenderbuffersRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_DeleteRenderbuffers extends RawGLRenderCmd {
	@INT32
	public final int n;
	/**
	 * The length comes from the "that.n" expression, so with n = 2 exactly two 32-bit values are
	 * read into ids.
	 */
	@OBJECT_ARRAY(value = "that.n", rawType = WireTypeEnum.CARD32)
	public final int[] ids; // GLuint*
	
	public RawGLrop_DeleteRenderbuffers(GLXRenderOpcode code, int length, int n, int[] ids) {
		super(code, length);
		this.n = n;
		this.ids = ids;
	}
	
	@Override
	public GLRenderCmd createRealCmd() {
		return new GLDeleteRenderbuffersRenderCmd(this);
	}
	
	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glDeleteRenderbuffers");
		
		t.array("ids", ids);
	}
	
	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;
		
		RawGLrop_DeleteRenderbuffers that = (RawGLrop_DeleteRenderbuffers) obj;
		
		if (n != that.n) return false;
		// Arrays.equals compares contents rather than identity, and two null arrays count as
		// equal.
		return Arrays.equals(ids, that.ids);
	}
	
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + n;
		// Arrays.hashCode hashes the contents, which keeps this consistent with the content
		// comparison in equals.
		result = 31 * result + Arrays.hashCode(ids);
		return result;
	}
}
