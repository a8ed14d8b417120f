/*
 * Replays a decoded StencilOp render op, forwarding the actions for stencil fail, depth fail and
 * depth pass to the renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_StencilOp;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLStencilOpRenderCmd implements GLRenderCmd {
	private final RawGLrop_StencilOp cmd;

	public GLStencilOpRenderCmd(RawGLrop_StencilOp cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// The arguments go in fail, zfail, zpass order.
		gl.glStencilOp(cmd.fail, cmd.zfail, cmd.zpass);
	}
}
