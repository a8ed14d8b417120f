/*
 * Replays a decoded StencilMaskSeparate render op, passing the face selector and the write mask to
 * the renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_StencilMaskSeparate;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLStencilMaskSeparateRenderCmd implements GLRenderCmd {
	private final RawGLrop_StencilMaskSeparate cmd;

	public GLStencilMaskSeparateRenderCmd(RawGLrop_StencilMaskSeparate cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// The face comes first, then the mask; threadData is not consulted.
		gl.glStencilMaskSeparate(cmd.face, cmd.mask);
	}
}
