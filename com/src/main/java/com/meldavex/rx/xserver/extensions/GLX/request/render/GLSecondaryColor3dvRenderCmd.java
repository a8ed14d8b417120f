/*
 * Wraps a decoded SecondaryColor3dv render op so that run can later replay it against a renderer
 * for a GLX context.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_SecondaryColor3dv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLSecondaryColor3dvRenderCmd implements GLRenderCmd {
	private final RawGLrop_SecondaryColor3dv cmd;

	public GLSecondaryColor3dvRenderCmd(RawGLrop_SecondaryColor3dv cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// Forwards the decoded vector field unchanged; threadData is not consulted here.
		gl.glSecondaryColor3dv(cmd.v);
	}
}
