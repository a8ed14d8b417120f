/*
 * Replays a decoded ShaderSource render op, handing the shader handle, string count, source
 * strings and their lengths to the renderer in one call.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ShaderSource;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

import org.jetbrains.annotations.NotNull;

public class GLShaderSourceRenderCmd implements GLRenderCmd {
	private final RawGLrop_ShaderSource cmd;

	/**
	 * The op is marked not null because run reads its fields without a check.
	 */
	public GLShaderSourceRenderCmd(@NotNull RawGLrop_ShaderSource cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		gl.glShaderSource(cmd.shader, cmd.count, cmd.source, cmd.lengths);
	}
}
