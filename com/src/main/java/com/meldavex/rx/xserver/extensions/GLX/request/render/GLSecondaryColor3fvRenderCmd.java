/*
 * Holds one decoded SecondaryColor3fv render op and, when run, passes its vector to the renderer
 * for the current context.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_SecondaryColor3fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLSecondaryColor3fvRenderCmd implements GLRenderCmd {
	private final RawGLrop_SecondaryColor3fv cmd;

	public GLSecondaryColor3fvRenderCmd(RawGLrop_SecondaryColor3fv cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// The vector field goes to the renderer as decoded; threadData plays no part.
		gl.glSecondaryColor3fv(cmd.v);
	}
}
