/*
 * Returns a compressed texture image. run asks the renderer for the compressed byte size of the
 * given target and level, allocates exactly that many bytes and has the renderer fill them. It
 * then replies with the size and the data. The size query must come first because it sets the
 * array length.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetCompressedTexImageReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetCompressedTexImage;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

/**
 * Replies to a glGetCompressedTexImage single request.
 */
public class GLGetCompressedTexImageSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetCompressedTexImage> {
	public GLGetCompressedTexImageSingleCmd(Client client, RawGLsop_GetCompressedTexImage cmd) {
		super(client, cmd);
	}

	@Override
	public RawReply run(@NotNull GLXContext glXContext)
	{
        IGLRender gl=glXContext.getGL();
        int[] size = new int[1];
        int clientIndex = this.getClientIndex();
        // The level from the request goes to both calls, so the buffer size matches the image that
        // is actually read.
        gl.glGetTexLevelParameteriv(raw.target, raw.level, GLConstants.GL_TEXTURE_COMPRESSED_IMAGE_SIZE.getValue(), size);
        byte[] texture = new byte[size[0]];
        gl.glGetCompressedTexImage(raw.target, raw.level, texture);
        return new RawGLGetCompressedTexImageReply(clientIndex, sequenceNumber, size[0], texture);
	}
}
