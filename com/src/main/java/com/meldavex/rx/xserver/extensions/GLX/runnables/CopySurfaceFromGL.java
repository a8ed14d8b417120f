/*
 * Reads a drawable's rendered pixels back from GL into the readback buffer held by the drawable's
 * thread data. build gathers from a GLXContext its GL interface, its read drawable, its IDs, its
 * native surface ID and the client's temporary-context ID, and creates a reading-direction surface
 * state sized to the drawable width. internalRun does the readback only when the drawable is
 * realized and dirty and the context is in a state where it may be read. It switches to a
 * temporary context for the read and then restores the original context.
 */
package com.meldavex.rx.xserver.extensions.GLX.runnables;

import com.meldavex.rx.xserver.extensions.GLX.copysurface.CopySurfaceStateFactory;
import com.meldavex.rx.xserver.extensions.GLX.copysurface.GLDirection;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IRXGLX;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawable;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawableThreadData;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXSurfaceAttributes;

import java.util.concurrent.atomic.AtomicBoolean;

public class CopySurfaceFromGL extends CopySurfaceBase {

    private final AtomicBoolean copied;
    private final int drawableID;
    private final int readDrawableID;
    private final int contextID;
    private final int nativeID;
    private final int tempContextID;

    /**
     * Constructs the runnable.
     *
     * @param iGLX            The GLX path that calls this.
     * @param drawableThreadData state data for the drawable.
     * @param surfaceStateFactory The factory for the copy surface state.
     * @param drawableID The drawable to read from.
     * @param glxContext The sending context.
     */
    public static CopySurfaceFromGL build(IRXGLX iGLX, GLXDrawableThreadData drawableThreadData,
                                          CopySurfaceStateFactory surfaceStateFactory, int drawableID, GLXContext glxContext) {
        IGLRender gl = glxContext.getGL();
        GLXDrawable readDraw = glxContext.getReadDrawable();
        GLXSurfaceAttributes attr = glxContext.getSurfaceAttribs();
        // A context with no read drawable falls back to the drawable itself, so the restore step
        // later makes drawableID both the draw and the read drawable.
        int rid = readDraw != null ? readDraw.getCoreXID().value() : drawableID;
        return new CopySurfaceFromGL(iGLX, gl, drawableThreadData, glxContext.getThreadData(),
                surfaceStateFactory.build(gl, drawableThreadData.getDrawWidth(), GLDirection.Reading),
                drawableID,
                rid,
                glxContext.getXID().value(),
                attr.nativeId(),
                // temporary context used to read back the image
                glxContext.getGLXClient().getCopyToGLContextID().value());
    }

    private CopySurfaceFromGL(IRXGLX iGLX, IGLRender gl, GLXDrawableThreadData threadData, GLXContextThreadData glXContext,
                              CopySurfaceState surfaceState, int drawableID, int readDrawableID,
                              int contextID,
                              int nativeID,
                              int tempContextID) {
        super(iGLX, gl, threadData, glXContext, surfaceState);
        this.drawableID = drawableID;
        this.readDrawableID = readDrawableID;
        this.contextID = contextID;
        this.nativeID = nativeID;
        this.tempContextID = tempContextID;
        this.copied = new AtomicBoolean(false);
    }

    @Override
    public void internalRun() {

        // All of the work holds the drawableThreadData lock, so it does not interleave with other
        // code that synchronizes on the same object.
        synchronized (drawableThreadData) {

            // The flag records whether the readability check passed, not whether pixels were
            // actually read: it is still true if the makeCurrent below fails.
            this.copied.set(pBufIsReadable());
            if (isCopied()) {

                // Read the pixels through a temporary context, then make the original context current again.
                boolean createdContext = iGLX.createContext(tempContextID, 0, this.nativeID, null);
                // The creation result is checked only by this assert; with assertions disabled,
                // execution continues to makeCurrent either way.
                assert createdContext;
                try {
                    // The temporary context is bound with drawableID as both draw and read
                    // drawable; if that fails, no pixels are read, but the finally block still
                    // runs.
                    if (iGLX.makeCurrent(drawableID, drawableID, tempContextID, this.nativeID)) {
                        // The original context's thread data is marked temporary while the
                        // temporary context is current, and the finally block clears the mark.
                        this.contextThreadData.setTemporary(true);
                        // The state is set inside the temporary context and is not restored here,
                        // because that context is destroyed right after the read.
                        this.surfaceState.setState();

                        int w = drawableThreadData.getDrawWidth();
                        int h = drawableThreadData.getDrawHeight();
                        int format = drawableThreadData.getFormat();
                        int type = drawableThreadData.getDataType();

                        // The int buffer is used when the thread data has one; otherwise the byte
                        // buffer is used.
                        if (drawableThreadData.getReadBackInts() != null) {
                            gl.glReadPixels(0, 0, w, h, format, type, drawableThreadData.getReadBackInts());
                        } else {
                            gl.glReadPixels(0, 0, w, h, format, type, drawableThreadData.getReadBackBytes());
                        }
                    }
                } finally {
                    // The finally block always destroys the temporary context and rebinds the
                    // original context with its own read drawable, even if the read throws, so the
                    // client's context is current again afterward.
                    boolean destroyed = iGLX.destroyContext(tempContextID);
                    assert destroyed;
                    boolean madeCurrent = iGLX.makeCurrent(drawableID, readDrawableID, contextID, this.nativeID);
                    assert madeCurrent;
                    this.contextThreadData.setTemporary(false);
                }
            }
        }
    }

    public boolean isCopied() {
        return copied.get();
    }

    /**
     * All four conditions must hold: the drawable is realized and its pbuffer is marked dirty, and
     * the context reports that it is not between begin and end and has no framebuffer bound.
     */
    private boolean pBufIsReadable() {
        return drawableThreadData.isRealized()
                && drawableThreadData.isPbufferIsDirty()
                && contextThreadData.isNotBetweenBeginEnd()
                && !contextThreadData.isFBBound();
    }
}
