/*
 * A GLX pbuffer drawable that exists only on the GL side. Its init and uninit runnables are built
 * from the shared thread data, the config's native ID and its own XID, which also serves as its
 * core XID. Rendering needs no copy in or out: the pre-render copy does nothing, and a copy back
 * to the core server is reported as impossible.
 */
package com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.IResourceType;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.extensions.GLX.runnables.CopySurfaceFromGL;
import com.meldavex.rx.xserver.extensions.GLX.runnables.GLXRunnable;
import com.meldavex.rx.xserver.extensions.GLX.runnables.InitSurfacePBuffer;
import com.meldavex.rx.xserver.extensions.GLX.runnables.UnInitSurface;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXFBConfig;

import org.jetbrains.annotations.NotNull;

public class GLXPbuffer extends GLXDrawable {
    /**
     * Built on the first request and then reused for every context, keeping the IGLX of the first
     * context passed in.
     */
    private GLXRunnable noOpPreRenderCopy = null;

    public GLXPbuffer(@NotNull Client client, GLXPbufferID pbid, GLXFBConfig config) {
        super(client, pbid, config);
    }

    @Override
    public GLXRunnable buildInitSurface() {
        return new InitSurfacePBuffer(glXImpl, threadData, config.getAttributes().nativeId(), getXID().value());

    }

    @Override
    public void onInitSurface() {
    }

    @Override
    public GLXRunnable buildUnInitSurface() {
        return new UnInitSurface(glXImpl, threadData, getXID().value());
    }

    @Override
    public void onUnInitSurface() {

    }

    @Override
    public XID getCoreXID() {
        return getXID();
    }

    @Override
    public GLXRunnable buildPreRenderCopy(@NotNull GLXContext glXContext) {
        if (noOpPreRenderCopy == null) {
            noOpPreRenderCopy = new GLXRunnable(glXContext.getIGLX()) {
                @Override
                protected void internalRun() {
                }
            };
        }
        return noOpPreRenderCopy;
    }

    @Override
    protected void dirtyCoreSurface() {

    }

    @Override
    public boolean isPostRenderCopyToCorePossible() {
        // Paired with buildPostRenderCopy, which throws.
        return false;
    }

    @Override
    public CopySurfaceFromGL buildPostRenderCopy(@NotNull GLXContext glXContext) {
        throw new IllegalStateException("The X Server should never request content for a GLX-only PBuffer surface");
    }

    /**
     * Flush, interval change, core-surface dirtying and this core copy all do nothing here.
     */
    @Override
    public void postRenderCopyToCoreSurface() {

    }

    @Override
    public void flush() {

    }

    @Override
    public void changeInterval() {

    }

    @Override
    public GLXDrawableType getType() {
        return GLXDrawableType.GLXPBUFFER;
    }


    @Override
    public Client getControllingClient() {
        // The owning client passed to the constructor.
        return client;
    }

    @NotNull
    @Override
    protected IResourceType getResourceType() {
        return rtm.rtGLXPbuffer;
    }

    @NotNull
    @Override
    public String toString() {
        return "GLX Pbuffer " + id.toString();
    }
}
