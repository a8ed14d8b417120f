/*
 * Replays a decoded TexCoord1fv render op by sending its coordinate field to the renderer's scalar
 * glTexCoord1f.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexCoord1fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTexCoord1fvRenderCmd implements GLRenderCmd {
	private final RawGLrop_TexCoord1fv cmd;

	public GLTexCoord1fvRenderCmd(RawGLrop_TexCoord1fv cmd) {
		this.cmd = cmd;
	}

	@Override
	public void run(IGLRender gl, GLXContextThreadData threadData) {
		// The op's v field goes straight to the scalar call; threadData is unused.
		gl.glTexCoord1f(cmd.v);
	}
}
