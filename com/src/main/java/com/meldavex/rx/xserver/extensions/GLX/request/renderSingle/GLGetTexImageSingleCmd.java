/*
 * Answers glGetTexImage for a GLX client by reading back one level of a texture. The renderer is
 * first asked for that level's width and height, and for its depth only when the target is 3D.
 * GLXImageSize then turns these, with the requested format and type, into a byte count. A
 * non-negative count sizes the pixel buffer, pack byte swapping is set from the request and the
 * image is read into the reply. A negative count goes through safeBadLength with a reply carrying
 * no image.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetTexImageReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.GLXImageSize;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetTexImage;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetTexImageSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetTexImage> {
	public GLGetTexImageSingleCmd(Client client, RawGLsop_GetTexImage cmd) {
		super(client, cmd);
	}

	@Override
	public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
		IGLRender gl = glXContext.getGL();
		int clientIndex = getClientIndex();
		int[] width = new int[1];
		gl.glGetTexLevelParameteriv(raw.target, raw.level, GLConstants.GL_TEXTURE_WIDTH.getValue(), width);
		int[] height = new int[1];
		gl.glGetTexLevelParameteriv(raw.target, raw.level, GLConstants.GL_TEXTURE_HEIGHT.getValue(), height);
		int[] depth = new int[1];
		if (raw.target == GLConstants.GL_TEXTURE_3D.getValue()) {
			gl.glGetTexLevelParameteriv(raw.target, raw.level, GLConstants.GL_TEXTURE_DEPTH.getValue(), depth);
		} else {
			// Non-3D targets report depth 1 so the size product and the reply's depth are not
			// zero; a 64x32 2D level is sized as 64x32x1.
			depth[0] = 1;
		}

		int n = GLXImageSize.getTexSize(raw.target, raw.format, raw.type, width[0], height[0], depth[0]);
		// A negative size means the format, type or dimensions gave no valid image size, which
		// leads to the bad-length path below.
		if (n >= 0) {
			byte[] pixels = new byte[n];
			// Set before glGetTexImage so the packed bytes follow the byte order the client asked
			// for.
			gl.glPixelStorei(GLConstants.GL_PACK_SWAP_BYTES.getValue(), raw.swapBytes);
			gl.glGetTexImage(raw.target, raw.level, raw.format, raw.type, pixels);
			return new RawGLGetTexImageReply(clientIndex, getSequenceNumber(), width[0], height[0], depth[0], pixels);
		}

		return safeBadLength(glXContext, "bad glGetTexImage size", new RawGLGetTexImageReply(clientIndex, sequenceNumber));
	}
}
