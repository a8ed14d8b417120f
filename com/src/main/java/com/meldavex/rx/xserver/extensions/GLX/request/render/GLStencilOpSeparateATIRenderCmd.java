/*
 * Replays a decoded StencilOpSeparateATI render op through the renderer's glStencilOpSeparate,
 * passing a face selector and three stencil actions.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_StencilOpSeparateATI;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLStencilOpSeparateATIRenderCmd implements GLRenderCmd {
	private final RawGLrop_StencilOpSeparateATI cmd;

	public GLStencilOpSeparateATIRenderCmd(RawGLrop_StencilOpSeparateATI cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// The ATI, NV and plain StencilOpSeparate commands all reach this one renderer method with
		// the same four fields.
		gl.glStencilOpSeparate(cmd.face, cmd.sfail, cmd.dpfail, cmd.dppass);
	}
}
