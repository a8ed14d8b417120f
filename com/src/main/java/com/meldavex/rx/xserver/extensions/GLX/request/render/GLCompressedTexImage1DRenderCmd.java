/*
 * Replays a CompressedTexImage1D request. Target, level, internal format, width and border come
 * from the request's header, while imageSize and the image bytes come from the request itself.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CompressedTexImage1D;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLCompressedTexImage1DRenderCmd implements GLRenderCmd
{
    private final RawGLrop_CompressedTexImage1D cmd;

    public GLCompressedTexImage1DRenderCmd(RawGLrop_CompressedTexImage1D cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // Image bytes are passed only when target equals GL_TEXTURE_1D. For any other target, null
        // is passed while the same imageSize still goes through.
        gl.glCompressedTexImage1D(cmd.hdr.target, cmd.hdr.level, cmd.hdr.internalformat, cmd.hdr.width, cmd.hdr.border,
                cmd.imageSize, cmd.hdr.target == GLConstants.GL_TEXTURE_1D.getValue() ? cmd.image : null);
    }
}
