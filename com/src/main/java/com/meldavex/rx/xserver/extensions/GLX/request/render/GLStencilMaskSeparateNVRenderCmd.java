/*
 * Replays a decoded StencilMaskSeparateNV render op through the renderer's plain
 * glStencilMaskSeparate, passing the face selector and its write mask.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_StencilMaskSeparateNV;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLStencilMaskSeparateNVRenderCmd implements GLRenderCmd {
	private final RawGLrop_StencilMaskSeparateNV cmd;

	public GLStencilMaskSeparateNVRenderCmd(RawGLrop_StencilMaskSeparateNV cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// This is the same renderer method the StencilMaskSeparate command calls, so both ops end
		// up in one place.
		gl.glStencilMaskSeparate(cmd.face, cmd.mask);
	}
}
