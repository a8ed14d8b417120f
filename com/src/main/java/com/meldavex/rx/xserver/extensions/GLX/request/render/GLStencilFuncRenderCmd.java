/*
 * Replays a decoded StencilFunc render op, forwarding the comparison function, reference value and
 * mask to the renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_StencilFunc;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLStencilFuncRenderCmd implements GLRenderCmd {
	private final RawGLrop_StencilFunc cmd;

	public GLStencilFuncRenderCmd(RawGLrop_StencilFunc cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// Arguments are passed in func, ref, mask order; threadData is not used.
		gl.glStencilFunc(cmd.func, cmd.ref, cmd.mask);
	}
}
