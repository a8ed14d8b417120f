/*
 * Holds one glDeleteFramebuffers render command as decoded from the wire: a signed count n
 * followed by that many CARD32 framebuffer ids. createRealCmd passes the whole raw object to
 * GLDeleteFramebuffersRenderCmd, trace writes a debug view of the ids, and equals and hashCode
 * give value semantics that also cover the state held by RawGLRenderCmd.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLDeleteFramebuffersRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_DeleteFramebuffers extends RawGLRenderCmd {
	@INT32
	public final int n;
	/**
	 * The annotation's "that.n" expression takes the element count from n, so n = 4 means four
	 * CARD32 values are read into this array.
	 */
	@OBJECT_ARRAY(value = "that.n", rawType = WireTypeEnum.CARD32)
	public final int[] ids; // GLuint*
	
	public RawGLrop_DeleteFramebuffers(GLXRenderOpcode code, int length, int n, int[] ids) {
		super(code, length);
		this.n = n;
		this.ids = ids;
	}
	
	@Override
	public GLRenderCmd createRealCmd() {
		// The real command receives this object itself rather than copied fields, so it reads n
		// and ids from here.
		return new GLDeleteFramebuffersRenderCmd(this);
	}
	
	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glDeleteFramebuffers");
		
		t.array("ids", ids);
	}
	
	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		// Inherited state is compared first, and a mismatch there ends the check before n and ids
		// are looked at.
		if (!super.equals(obj)) return false;
		
		RawGLrop_DeleteFramebuffers that = (RawGLrop_DeleteFramebuffers) obj;
		
		if (n != that.n) return false;
		return Arrays.equals(ids, that.ids);
	}
	
	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Each field is folded in with the usual multiply-by-31 step, so the order n then ids
		// affects the hash.
		result = 31 * result + n;
		result = 31 * result + Arrays.hashCode(ids);
		return result;
	}
}
