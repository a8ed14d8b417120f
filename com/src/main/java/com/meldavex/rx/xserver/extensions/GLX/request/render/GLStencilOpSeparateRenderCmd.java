/*
 * Replays a decoded StencilOpSeparate render op, giving the renderer a face selector followed by
 * the stencil-fail, depth-fail and depth-pass actions.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_StencilOpSeparate;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLStencilOpSeparateRenderCmd implements GLRenderCmd {
	private final RawGLrop_StencilOpSeparate cmd;

	public GLStencilOpSeparateRenderCmd(RawGLrop_StencilOpSeparate cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// threadData is not used, and each field passes through as decoded.
		gl.glStencilOpSeparate(cmd.face, cmd.sfail, cmd.dpfail, cmd.dppass);
	}
}
