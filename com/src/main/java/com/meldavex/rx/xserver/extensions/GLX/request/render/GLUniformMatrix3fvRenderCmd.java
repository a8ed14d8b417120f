/*
 * Holds one decoded UniformMatrix3fv request and replays it on a renderer, passing location,
 * matrix count, transpose flag and float array value to glUniformMatrix3fv.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_UniformMatrix3fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLUniformMatrix3fvRenderCmd implements GLRenderCmd {

	private final RawGLrop_UniformMatrix3fv cmd;

	public GLUniformMatrix3fvRenderCmd(RawGLrop_UniformMatrix3fv cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// Under GL rules a 3x3 matrix is nine floats, so a count of 2 reads 2 × 9 = 18 floats from
		// value.
		gl.glUniformMatrix3fv(cmd.location, cmd.count, cmd.transpose, cmd.value);
	}
}
