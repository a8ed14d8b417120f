/*
 * Uploads a block of texture data to a GL texture target. It first runs the preRender runnable,
 * then sets up unpack pixel-store state from a pixel header, uploads width by height unsigned-byte
 * pixels with glTexImage2D, and finally flushes.
 */
package com.meldavex.rx.xserver.extensions.GLX.runnables;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PixelHeader;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IRXGLX;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLBitmapRenderCmd;

public class BindTexImageEXT extends GLXRunnable {

    private final IGLRender iGL;
    private final GLXRunnable preRender;
    private final Object texdata;
    private final int target;
    private final int format;
    private final int width;
    private final int height;


    public BindTexImageEXT(IRXGLX iGLX, IGLRender iGL, GLXRunnable preRender, Object texdata, int target, int format, int width, int height) {
        super(iGLX);
        this.iGL = iGL;
        this.preRender = preRender;
        this.texdata = texdata;
        this.target = target;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    @Override
    protected void internalRun() {

        RawGLX_PixelHeader hdr = new RawGLX_PixelHeader((byte)1, (byte)0,
                0, 0, 0, 1);

        // preRender runs before any pixel-store or texture call, so whatever GL state it
        // establishes is already in place for them.
        preRender.run();

        // sets alignment of 1 and state storage for render.
        GLBitmapRenderCmd.setupState(iGL, hdr);
        // Mip level 0 and border 0; format serves as both the internal format and the pixel format
        // of texdata.
        iGL.glTexImage2D(target, 0, format, width, height, 0, format, GLConstants.GL_UNSIGNED_BYTE.getValue(), texdata);
        // glFlush submits the queued GL commands without waiting for them to finish.
        iGL.glFlush();
    }
}
