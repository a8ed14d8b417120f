/*
 * Holds one decoded UseProgramObjectARB request and replays it on a renderer by passing its
 * program object handle, read at run time, unchanged to glUseProgramObjectARB.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_UseProgramObjectARB;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLUseProgramObjectARBRenderCmd implements GLRenderCmd {

	private final RawGLrop_UseProgramObjectARB cmd;

	public GLUseProgramObjectARBRenderCmd(RawGLrop_UseProgramObjectARB cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// The handle is forwarded as received; no lookup or translation happens here.
		gl.glUseProgramObjectARB(cmd.handle);
	}
}
