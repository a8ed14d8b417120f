/*
 * A GLX drawable backed by a core X pixmap, found by ID at construction. The pixmap's DDX drawable
 * becomes this drawable's surface, and the pixmap's damage feeds the GLX dirty tracking. Before GL
 * renders, the whole pixmap is copied into the thread-data buffer and handed to GL through
 * CopySurfaceToGL. After rendering, CopySurfaceFromGL and copyPBufferToDrawable bring the results
 * back over the pixmap's extents. Both directions share one pixmap copy-state factory. If the
 * pixmap is not found, setup is skipped and initialization does nothing.
 */
package com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.resource.IResourceType;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.structures.PixmapID;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.extensions.GLX.copysurface.CopySurfaceStateFactory;
import com.meldavex.rx.xserver.extensions.GLX.copysurface.CopySurfaceStateFactoryForPixmaps;
import com.meldavex.rx.xserver.extensions.GLX.runnables.CopySurfaceFromGL;
import com.meldavex.rx.xserver.extensions.GLX.runnables.CopySurfaceNoOp;
import com.meldavex.rx.xserver.extensions.GLX.runnables.CopySurfaceToGL;
import com.meldavex.rx.xserver.extensions.GLX.runnables.GLXRunnable;
import com.meldavex.rx.xserver.extensions.GLX.runnables.InitSurfacePixmap;
import com.meldavex.rx.xserver.extensions.GLX.runnables.UnInitSurface;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXFBConfig;

import java.awt.Point;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GLXPixmap extends GLXDrawable {

    @Nullable
    private final Pixmap pix;

    private final CopySurfaceStateFactory surfaceStateFactory;

    public GLXPixmap(@NotNull Client client, GLXPixmapID gid, GLXFBConfig config, @NotNull PixmapID pid) {
        super(client, gid, config);
        // A null result leaves no listener registered and the surface unset.
        pix = (Pixmap) ResourceUtil.lookupIDByType(server, pid, rtm.rtPixmap);
        if (pix != null) {
            pix.registerDamageListener(damageListener);

            /**
             * Since we are a drawable we need an ISurface.
             * We will just use the pixmap surface.
             */
            setSurface(pix.getDDXDrawable());
        }

        surfaceStateFactory = new CopySurfaceStateFactoryForPixmaps();
    }

    @Override
    public GLXRunnable buildInitSurface() {
        if (pix == null) {
            return new CopySurfaceNoOp(glXImpl);
        }
        // Passes the core pixmap's XID and depth, not this GLX ID.
        return new InitSurfacePixmap(glXImpl, threadData, config.getAttributes().nativeId(), getCoreXID().value(), pix.getDepth());
    }

    @Override
    public void onInitSurface() {
        setGLXDirtyChecker();
    }

    @Override
    public GLXRunnable buildUnInitSurface() {
        return new UnInitSurface(glXImpl, threadData, getCoreXID().value());
    }

    @Override
    public void onUnInitSurface() {
        if (pix != null) {
            // Stops damage notifications before the dirty checker is cleared; the guard matches
            // the null case in the constructor.
            pix.deregisterDamageListener(damageListener);
        }
        clearGLXDirtyChecker();
    }

    @Override
    public GLXRunnable buildPreRenderCopy(@NotNull GLXContext glXContext) {
        GLXRunnable result;
        if (isPreRenderCopyNeeded(glXContext)) {
            try {
                // The drawing-surface lock is held only for the copy and is released in finally
                // even if the copy throws.
                surf.acquireDrawingSurface();
                // always copy all of pixmap, let GL clip (if necessary)
                threadDataUtil.copySurfaceToBuffer(surf.getBuffer(), new Point(0, 0), RegionFactory.getInstance().createRegion(pix.getDrawableExtents()));
            } finally {
                surf.releaseDrawingSurface();
            }
            // Damage is cleared only after the pixmap content has been captured into the buffer
            // and the upload runnable has been built.
            result = CopySurfaceToGL.build(glXImpl, threadData, surfaceStateFactory, getCoreXID().value(), glXContext);
            threadData.setDamaged(false);
        } else {
            result = new CopySurfaceNoOp(glXImpl);
        }
        return result;
    }

    /**
     * The core surface knows about the damage changes to the pixmap. They are inside the generic
     * surface class.
     */
    @Override
    protected void dirtyCoreSurface() {
        try {
            surf.acquireDrawingSurface();
            // Marks the full pixmap extents as dirty, converted to surface coordinates, under the
            // same lock the pre-render copy uses.
            surf.dirtyBox(surf.convertBoxToSurface(pix.getDrawableExtents()));
        } finally {
            surf.releaseDrawingSurface();
        }
    }

    @Override
    public boolean isPostRenderCopyToCorePossible() {
        return true;
    }

    @Override
    public CopySurfaceFromGL buildPostRenderCopy(@NotNull GLXContext glXContext) {
        return CopySurfaceFromGL.build(glXImpl, threadData, surfaceStateFactory, getCoreXID().value(), glXContext);
    }

    @Override
    public void postRenderCopyToCoreSurface() {
        // Copies back over the pixmap's whole extents at offset 0,0.
        copyPBufferToDrawable(pix.getDrawableExtents(), 0, 0);
    }

    @Override
    public void flush() {
        // Runs the inherited copyGLtoCore directly on the calling thread.
        copyGLtoCore.run();
    }

    @Override
    public void changeInterval() {

    }

    @Override
    public XID getCoreXID() {
        // Returns XID 0 when no pixmap was found; buildUnInitSurface then passes that value on.
        return pix != null ? pix.getXID() : new XID(0);
    }

    public boolean isPreserved() {
        // Always false; no pixmap state is consulted.
        return false;
    }

    public boolean isLargest() {
        return false;
    }

    @Override
    public GLXDrawableType getType() {
        return GLXDrawableType.GLXPIXMAP;
    }

    @NotNull
    @Override
    protected IResourceType getResourceType() {
        return rtm.rtGLXPixmap;
    }

    public
    @Nullable
    Pixmap getPixmap() {
        return pix;
    }

    @Override
    public Client getControllingClient() {
        return client;
    }

    @NotNull
    @Override
    public String toString() {
        return "GLX PIX " + id.toString();
    }
}
