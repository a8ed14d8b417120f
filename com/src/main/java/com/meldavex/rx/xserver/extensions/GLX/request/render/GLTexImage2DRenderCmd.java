/*
 * Replays a client's 2D texture image upload on a GL renderer: the pixel header's state is applied
 * first, then glTexImage2D receives the image header fields with either the wrapped pixel data or
 * null.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexImage2D;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTexImage2DRenderCmd implements GLRenderCmd {
    private final RawGLrop_TexImage2D cmd;

    public GLTexImage2DRenderCmd(RawGLrop_TexImage2D r) {
        this.cmd = r;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData cxt) {
        GLBitmapRenderCmd.setupState(gl, this.cmd.pixelHdr);
        Object buf;
        // Proxy targets only ask the renderer whether such a texture could be created, so no pixel
        // data is wrapped for them; every other target value gets the client's pixels.
        if ((this.cmd.imgHdr.target.value ==
                GLConstants.GL_PROXY_TEXTURE_2D.getValue()) ||
                (this.cmd.imgHdr.target.value ==
                        GLConstants.GL_PROXY_TEXTURE_CUBE_MAP.getValue())) {
            buf = null;
        } else {
            buf = GLTexImage1DRenderCmd.wrappixels(this.cmd.pixels);
        }
        gl.glTexImage2D(this.cmd.imgHdr.target.value, this.cmd.imgHdr.level, this.cmd.imgHdr.components,
                this.cmd.imgHdr.width, this.cmd.imgHdr.height, this.cmd.imgHdr.border,
                this.cmd.imgHdr.format.value, this.cmd.imgHdr.type.value, buf);

    }
}
