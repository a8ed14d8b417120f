/*
 * Holds one decoded UniformMatrix3x2fv request and replays it on a renderer, passing location,
 * matrix count, transpose flag and float array value to glUniformMatrix3x2fv.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_UniformMatrix3x2fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLUniformMatrix3x2fvRenderCmd implements GLRenderCmd {

	private final RawGLrop_UniformMatrix3x2fv cmd;

	public GLUniformMatrix3x2fvRenderCmd(RawGLrop_UniformMatrix3x2fv cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// Under GL rules a 3x2 matrix is six floats, so a count of 2 reads 2 × 6 = 12 floats from
		// value.
		gl.glUniformMatrix3x2fv(cmd.location, cmd.count, cmd.transpose, cmd.value);
	}
}
