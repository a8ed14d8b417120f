/*
 * Serves a GLX single request that reads a rectangle of pixels from the context's framebuffer and
 * returns them in a reply. The byte count comes from GLXImageSize for the requested format, type,
 * width and height. A negative count is treated as a length error rather than being used to
 * allocate a buffer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLReadPixelsReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.GLXImageSize;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_ReadPixels;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLReadPixelsSingleCmd extends GLXRenderSingleRequest<RawGLsop_ReadPixels> {
    public GLReadPixelsSingleCmd(Client client, RawGLsop_ReadPixels cmd) {
        super(client, cmd);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
        // A negative result marks a format, type and size combination that the size table rejects.
        // A zero result still goes through the read path, with an empty buffer.
        int size = GLXImageSize.getReadPixelsSize(raw.hdr.format, raw.hdr.type, raw.hdr.w, raw.hdr.h);
        int clientIndex = getClientIndex();
        if (size >= 0) {
            byte[] buf = new byte[size];
            IGLRender gl = glXContext.getGL();
            // Pack state is set from the request before reading, so the bytes in buf follow the
            // client's byte-swap and bit-order choices. These settings are not restored and stay
            // on the context afterwards.
            gl.glPixelStorei(GLConstants.GL_PACK_SWAP_BYTES.getValue(), raw.hdr.rawSwapBytes);
            gl.glPixelStorei(GLConstants.GL_PACK_LSB_FIRST.getValue(), raw.hdr.rawLsbFirst);
            gl.glReadPixels(raw.hdr.x, raw.hdr.y, raw.hdr.w, raw.hdr.h, raw.hdr.format, raw.hdr.type, buf);
            return new RawGLReadPixelsReply(clientIndex, sequenceNumber, buf);
        } else {
            return safeBadLength(glXContext, "bad glReadPixels size", new RawGLReadPixelsReply(clientIndex, sequenceNumber));
        }
    }
}
