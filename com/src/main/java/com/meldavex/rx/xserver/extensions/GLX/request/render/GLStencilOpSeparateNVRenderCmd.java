/*
 * Replays a decoded StencilOpSeparateNV render op by passing the face, stencil-fail, depth-fail
 * and depth-pass actions to the renderer's glStencilOpSeparate.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_StencilOpSeparateNV;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLStencilOpSeparateNVRenderCmd implements GLRenderCmd {
	private final RawGLrop_StencilOpSeparateNV cmd;

	public GLStencilOpSeparateNVRenderCmd(RawGLrop_StencilOpSeparateNV cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// The arguments are forwarded unchanged, and threadData is unused.
		gl.glStencilOpSeparate(cmd.face, cmd.sfail, cmd.dpfail, cmd.dppass);
	}
}
