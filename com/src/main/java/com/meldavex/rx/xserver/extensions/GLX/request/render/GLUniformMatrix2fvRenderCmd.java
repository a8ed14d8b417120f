/*
 * Holds one decoded UniformMatrix2fv request and replays it on a renderer, passing location,
 * matrix count, transpose flag and float array value to glUniformMatrix2fv.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_UniformMatrix2fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLUniformMatrix2fvRenderCmd implements GLRenderCmd {

	private final RawGLrop_UniformMatrix2fv cmd;

	public GLUniformMatrix2fvRenderCmd(RawGLrop_UniformMatrix2fv cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// Under GL rules a 2x2 matrix is four floats, so a count of 3 reads 3 × 4 = 12 floats from
		// value.
		gl.glUniformMatrix2fv(cmd.location, cmd.count, cmd.transpose, cmd.value);
	}
}
