/*
 * Replays a decoded StencilFuncSeparateNV render op, giving the renderer separate front and back
 * comparison functions with one shared reference value and mask.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_StencilFuncSeparateNV;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLStencilFuncSeparateNVRenderCmd implements GLRenderCmd {
	private final RawGLrop_StencilFuncSeparateNV cmd;

	public GLStencilFuncSeparateNVRenderCmd(RawGLrop_StencilFuncSeparateNV cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// The fields are forwarded unchanged in front, back, ref, mask order.
		gl.glStencilFuncSeparateNV(cmd.frontFunc, cmd.backFunc, cmd.ref, cmd.mask);
	}
}
