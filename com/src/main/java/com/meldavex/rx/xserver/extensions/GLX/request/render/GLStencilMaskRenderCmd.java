/*
 * Replays a decoded StencilMask render op by passing its single write mask to the renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_StencilMask;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLStencilMaskRenderCmd implements GLRenderCmd {
	private final RawGLrop_StencilMask cmd;

	public GLStencilMaskRenderCmd(RawGLrop_StencilMask cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// threadData is ignored, and the mask is forwarded as decoded.
		gl.glStencilMask(cmd.mask);
	}
}
