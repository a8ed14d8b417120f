/*
 * Holds one decoded UniformMatrix4x3fv request and replays it on a renderer, passing location,
 * matrix count, transpose flag and float array value to glUniformMatrix4x3fv.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_UniformMatrix4x3fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLUniformMatrix4x3fvRenderCmd implements GLRenderCmd {

	private final RawGLrop_UniformMatrix4x3fv cmd;

	public GLUniformMatrix4x3fvRenderCmd(RawGLrop_UniformMatrix4x3fv cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// Under GL rules a 4x3 matrix is twelve floats, so a count of 2 reads 2 × 12 = 24 floats
		// from value.
		gl.glUniformMatrix4x3fv(cmd.location, cmd.count, cmd.transpose, cmd.value);
	}
}
