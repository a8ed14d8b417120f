/*
 * Holds one decoded glDetachObject render command carrying two CARD32 handles, a program and a
 * shader. createRealCmd passes the raw object to GLDetachObjectRenderCmd, trace prints both
 * handles in hex, and equals and hashCode combine them with the inherited state of RawGLRenderCmd.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLDetachObjectRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_DetachObject extends RawGLRenderCmd {
	@CARD32
	public final int program;
	@CARD32
	public final int shader;
	
	/**
	 * The constructor takes the handles in wire order, program first and shader second; passing
	 * them the other way round would swap their meaning.
	 */
	public RawGLrop_DetachObject(GLXRenderOpcode code, int length, int program, int shader) {
		super(code, length);
		this.program = program;
		this.shader = shader;
	}
	
	@Override
	public GLRenderCmd createRealCmd() {
		return new GLDetachObjectRenderCmd(this);
	}
	
	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glDetachObject");
		
		t.hexInt("program", program);
		t.hexInt("shader", shader);
	}
	
	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;
		
		RawGLrop_DetachObject that = (RawGLrop_DetachObject) obj;
		
		if (program != that.program) return false;
		// Both handles must match, so a command with program and shader swapped is not equal.
		return shader == that.shader;
	}
	
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + program;
		// Order matters in the hash as well: with program 1 and shader 2 the step adds 31·1 + 2 =
		// 33 to 961 times the base hash, while the swapped pair adds 64.
		result = 31 * result + shader;
		return result;
	}
}
