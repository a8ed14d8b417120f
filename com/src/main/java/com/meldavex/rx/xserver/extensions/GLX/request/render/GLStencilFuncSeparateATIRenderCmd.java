/*
 * Replays a decoded StencilFuncSeparateATI render op, giving the renderer separate front and back
 * comparison functions with one shared reference value and mask.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_StencilFuncSeparateATI;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLStencilFuncSeparateATIRenderCmd implements GLRenderCmd {
	private final RawGLrop_StencilFuncSeparateATI cmd;

	public GLStencilFuncSeparateATIRenderCmd(RawGLrop_StencilFuncSeparateATI cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// The front function comes before the back one, followed by ref and mask.
		gl.glStencilFuncSeparateATI(cmd.frontFunc, cmd.backFunc, cmd.ref, cmd.mask);
	}
}
