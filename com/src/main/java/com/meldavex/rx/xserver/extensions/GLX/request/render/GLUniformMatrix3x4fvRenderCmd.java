/*
 * Holds one decoded UniformMatrix3x4fv request and replays it on a renderer, passing location,
 * matrix count, transpose flag and float array value to glUniformMatrix3x4fv.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_UniformMatrix3x4fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLUniformMatrix3x4fvRenderCmd implements GLRenderCmd {

	private final RawGLrop_UniformMatrix3x4fv cmd;

	public GLUniformMatrix3x4fvRenderCmd(RawGLrop_UniformMatrix3x4fv cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// Under GL rules a 3x4 matrix is twelve floats, so a count of 2 reads 2 × 12 = 24 floats
		// from value.
		gl.glUniformMatrix3x4fv(cmd.location, cmd.count, cmd.transpose, cmd.value);
	}
}
