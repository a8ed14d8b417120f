/*
 * Holds one decoded UniformMatrix2x3fv request and replays it on a renderer, passing location,
 * matrix count, transpose flag and float array value to glUniformMatrix2x3fv.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_UniformMatrix2x3fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLUniformMatrix2x3fvRenderCmd implements GLRenderCmd {

	private final RawGLrop_UniformMatrix2x3fv cmd;

	public GLUniformMatrix2x3fvRenderCmd(RawGLrop_UniformMatrix2x3fv cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// Under GL rules a 2x3 matrix is six floats, so a count of 2 reads 2 × 6 = 12 floats from
		// value.
		gl.glUniformMatrix2x3fv(cmd.location, cmd.count, cmd.transpose, cmd.value);
	}
}
