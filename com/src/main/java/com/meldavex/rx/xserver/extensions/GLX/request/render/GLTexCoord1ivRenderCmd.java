/*
 * Replays a decoded TexCoord1iv render op by sending its coordinate field to the renderer's scalar
 * glTexCoord1i.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexCoord1iv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTexCoord1ivRenderCmd implements GLRenderCmd {
	private final RawGLrop_TexCoord1iv cmd;

	public GLTexCoord1ivRenderCmd(RawGLrop_TexCoord1iv cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// The op's v field goes straight to the scalar call; threadData is unused.
		gl.glTexCoord1i(cmd.v);
	}
}
