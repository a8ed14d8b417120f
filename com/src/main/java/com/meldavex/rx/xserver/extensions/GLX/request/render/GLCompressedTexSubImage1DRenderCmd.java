/*
 * Replays a CompressedTexSubImage1D request. Target, format and type are unwrapped through their
 * value fields in the header, then passed with level, xoffset, width and the image bytes to
 * gl.glCompressedTexSubImage1D.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CompressedTexSubImage1D;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLCompressedTexSubImage1DRenderCmd implements GLRenderCmd
{
    private final RawGLrop_CompressedTexSubImage1D cmd;

    public GLCompressedTexSubImage1DRenderCmd(RawGLrop_CompressedTexSubImage1D cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // The image bytes are passed for every target, unlike the CompressedTexImage commands,
        // which pass null unless the target matches.
        gl.glCompressedTexSubImage1D(cmd.hdr.target.value, cmd.hdr.level, cmd.hdr.xoffset, cmd.hdr.width,
                cmd.hdr.format.value, cmd.hdr.type.value, cmd.image);
    }
}
