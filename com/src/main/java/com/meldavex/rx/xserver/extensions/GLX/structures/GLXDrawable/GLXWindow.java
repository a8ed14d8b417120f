/*
 * Ties a GLX drawable to a core window, with every GL-side step handed to the controlling client's
 * GLX thread as a runnable. The constructor looks the window up, sizes the thread data to it and
 * attaches the damage and state listeners; a surface is set only for a realized window. Before
 * rendering, buildPreRenderCopy copies window pixels into the surface buffer under its lock and
 * builds the upload. After rendering, buildPostRenderCopy builds the download and
 * postRenderCopyToCoreSurface writes the pixel buffer back at window-relative coordinates. A
 * window that was missing at construction stays missing, so every window step checks win or
 * asserts it.
 */
package com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.resource.IResourceType;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.extensions.GLX.copysurface.CopySurfaceStateFactory;
import com.meldavex.rx.xserver.extensions.GLX.copysurface.CopySurfaceStateFactoryForWindows;
import com.meldavex.rx.xserver.extensions.GLX.runnables.ClientInitialize;
import com.meldavex.rx.xserver.extensions.GLX.runnables.ContextRemakeCurrent;
import com.meldavex.rx.xserver.extensions.GLX.runnables.CopySurfaceFromGL;
import com.meldavex.rx.xserver.extensions.GLX.runnables.CopySurfaceNoOp;
import com.meldavex.rx.xserver.extensions.GLX.runnables.CopySurfaceToGL;
import com.meldavex.rx.xserver.extensions.GLX.runnables.GLXRunnable;
import com.meldavex.rx.xserver.extensions.GLX.runnables.InitSurfaceWindow;
import com.meldavex.rx.xserver.extensions.GLX.runnables.SetSwapInterval;
import com.meldavex.rx.xserver.extensions.GLX.runnables.UnInitSurface;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXClient;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXFBConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * GLX drawable backed by a core window. GL renders into an offscreen surface of the window's size;
 * window contents are copied into GL before rendering and the rendered pixels back to the window
 * after. A window state listener follows the window: it rebuilds the surface when the window is
 * resized and tears the GLX window down when the window is destroyed.
 */
public class GLXWindow extends GLXDrawable {

    /**
     * Fixed at construction. Methods that assert it is non-null (setGLSurfaceSize,
     * buildInitSurface, postRenderCopyToCoreSurface) must only be reached when a window was found.
     */
    @Nullable
    private final Window win;

    /**
     * The same factory is given to both CopySurfaceToGL.build and CopySurfaceFromGL.build, so
     * uploads and downloads use the same window-specific state.
     */
    private final CopySurfaceStateFactory surfaceStateFactory;

    /**
     * Null exactly when win is null. The proxy, not the full listener, is the object registered on
     * the window, so deregistration must pass this same field.
     */
    @Nullable
    private final GLXWindowStateListenerProxy stateListener;

    /**
     * Order matters: the draw size is stored before any listener is registered or surface set, so
     * the thread data already holds the window's size when they act on it.
     */
    public GLXWindow(@NotNull Client client, GLXWindowID gid, GLXFBConfig config, @NotNull XID wid) {
        super(client, gid, config);
        // Null when wid names no window. In that case no listener or surface is set, and
        // getCoreXID reports XID 0.
        win = (Window) ResourceUtil.lookupIDByType(server, wid, rtm.rtWindow);
        surfaceStateFactory = new CopySurfaceStateFactoryForWindows();
        if (win != null) {
            setGLSurfaceSize();
            // Removed by the state listener when the window is destroyed, or by deregisterListeners.
            win.registerDamageListener(damageListener);
            stateListener = new GLXWindowStateListenerProxy(
                    new GLXWindowStateListenerFull(this, damageListener, threadData, implicit, rtm.rtGLXWindow));
            win.registerWindowStateListener(stateListener);
            // An unrealized window gets its surface from the listener once it is realized.
            if (win.isRealized()) {
                setSurface(win.getDDXWindow());
            }
        } else {
            stateListener = null;
        }
    }

    /**
     * Sizes the GL surface to the window's inside size.
     */
    void setGLSurfaceSize() {
        assert win != null;
        threadData.setDrawWidth(win.getWidth());
        threadData.setDrawHeight(win.getHeight());
    }

    /**
     * The GLX client of the controlling client, with its GLX thread started, so runnables handed
     * to it are run.
     */
    @NotNull
    GLXClient getRealizedGLXClient() {
        // The returned client is never null here because of the assert; getRealizedGLXClient must
        // only be called while a GLX client exists.
        final GLXClient glXClient = getGLXClient();
        assert glXClient != null;
        // ClientInitialize is queued only when initThreadInstance reports true, so the client's GL
        // setup is not repeated on every call.
        if (glXClient.initThreadInstance()) {
            glXClient.runOnGLXThread(new ClientInitialize(glXImpl, getControllingClient().getClientIndex()));
        }
        return glXClient;
    }

    /**
     * Makes context current again on this window after its surface was rebuilt, with the read
     * drawable the context already names.
     */
    void remakeCurrent(@NotNull GLXContext context) {
        final GLXDrawable readDraw = context.getReadDrawable();
        // Null when the context names no read drawable. Otherwise it is the read drawable's core
        // XID value, which is 0 for a GLX window whose window was missing.
        final Integer readDrawID = readDraw != null ? readDraw.getCoreXID().value() : null;
        getRealizedGLXClient().runOnGLXThread(new ContextRemakeCurrent(glXImpl, getCoreXID().value(), readDrawID,
                context.getXID().value(), context.getSurfaceAttribs().nativeId()));
    }

    @Override
    public GLXRunnable buildInitSurface() {
        assert win != null;
        // Needs a window, because the runnable receives the window's depth along with the config's
        // native attribute id and the window's XID.
        return new InitSurfaceWindow(glXImpl, threadData, config.getAttributes().nativeId(), getCoreXID().value(), win.getDepth());
    }

    @Override
    public void onInitSurface() {
        // The dirty checker is set only once a surface exists. An unrealized window has none until
        // its listener sets one.
        if (surf != null) {
            setGLXDirtyChecker();
        }
    }

    @Override
    public GLXRunnable buildUnInitSurface() {
        return new UnInitSurface(glXImpl, threadData, getCoreXID().value());
    }

    /**
     * The damage listener stays on the window, which outlives its surface on a resize.
     */
    @Override
    public void onUnInitSurface() {
        if (surf != null) {
            clearGLXDirtyChecker();
        }
    }

    /**
     * The window's contents are copied into the GL buffer under the drawing-surface lock, in
     * surface coordinates, before the upload runnable is built.
     */
    @Override
    public GLXRunnable buildPreRenderCopy(@NotNull GLXContext glXContext) {
        GLXRunnable result;
        // All three conditions must hold. Otherwise a no-op runnable is returned, so callers
        // always get something to run.
        if (win != null && surf != null && isPreRenderCopyNeeded(glXContext)) {
            try {
                surf.acquireDrawingSurface();
                threadDataUtil.copySurfaceToBuffer(surf.getBuffer(), surf.convertPointToSurface(win.getOrigin()),
                        RegionFactory.getInstance().createRegion(surf.convertBoxToSurface(win.getDrawableExtents())));
            } finally {
                // Released in finally, so an exception during the copy does not leave the drawing
                // surface locked.
                surf.releaseDrawingSurface();
            }
            result = CopySurfaceToGL.build(glXImpl, threadData, surfaceStateFactory, getCoreXID().value(), glXContext);
            // Damage is cleared only on the copy path; the no-op path leaves the flag as it was.
            threadData.setDamaged(false);
        } else {
            result = new CopySurfaceNoOp(glXImpl);
        }
        return result;
    }

    @Override
    protected void dirtyCoreSurface() {
        // Does nothing without both a window and a surface. Otherwise the window's whole drawable
        // extents, converted to surface coordinates, are marked dirty under the surface lock.
        if (win != null && surf != null) {
            try {
                surf.acquireDrawingSurface();
                surf.dirtyBox(surf.convertBoxToSurface(win.getDrawableExtents()));
            } finally {
                surf.releaseDrawingSurface();
            }
        }
    }

    @Override
    protected void dirtyToTriggerPainting() {
        dirtyCoreSurface();
    }

    @Override
    public boolean isPostRenderCopyToCorePossible() {
        // Depends only on the window being present. A window with no surface yet still reports
        // true.
        return win != null;
    }

    @Override
    public CopySurfaceFromGL buildPostRenderCopy(@NotNull GLXContext glXContext) {
        return CopySurfaceFromGL.build(glXImpl, threadData, surfaceStateFactory, getCoreXID().value(), glXContext);
    }

    /**
     * The window's extents are absolute; the origin offset makes them relative to the window.
     */
    @Override
    public void postRenderCopyToCoreSurface() {
        assert win != null;
        // For example, with the window origin at (100, 50) and extents starting there, offsets of
        // -100 and -50 put the copy at (0, 0) inside the window.
        copyPBufferToDrawable(win.getDrawableExtents(), -win.getOrigin().x, -win.getOrigin().y);
    }

    @Override
    public void flush() {
        copyGLtoCore.run();
    }

    /**
     * Hands the swap interval set through GLX_SWAP_INTERVAL_EXT to the GL side.
     */
    @Override
    public void changeInterval() {
        final GLXClient glXClient = getGLXClient();
        if (glXClient != null) {
            // Without a GLX client the new interval is not sent to the GL side.
            glXClient.runOnGLXThread(new SetSwapInterval(glXImpl, interval));
        }
    }

    @Override
    public XID getCoreXID() {
        // XID 0 stands in the runnables' ids when no window was found at construction.
        return win != null ? win.getXID() : new XID(0);
    }

    @Override
    public GLXDrawableType getType() {
        return GLXDrawableType.GLXWINDOW;
    }

    @NotNull
    @Override
    protected IResourceType getResourceType() {
        return rtm.rtGLXWindow;
    }

    @Nullable
    public Window getWindow() {
        return win;
    }

    /**
     * Detaches the damage and state listeners from the window, which lives on.
     */
    public void deregisterListeners() {
        if (win != null) {
            win.deregisterDamageListener(damageListener);
            // Skipped when there is no window. When win is set, stateListener is always set too,
            // so a null listener is never passed here.
            win.deregisterWindowStateListener(stateListener);
        }
    }

    /**
     * Frees this GLX window's resource; its delete destroys the GL surface.
     */
    public void removeFromResource() {
        // Frees this drawable's GLX id, not the window's XID, so the core window itself is
        // untouched.
        client.freeResource(id);
    }

    @NotNull
    @Override
    public String toString() {
        return "GLX WIN " + id.toString();
    }
}
