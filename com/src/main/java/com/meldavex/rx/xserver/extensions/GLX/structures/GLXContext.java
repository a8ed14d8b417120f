/*
 * Represents one GLX rendering context and registers it as an X resource of its client. The
 * constructor captures the client, server and indirect GLX implementation, builds per-context
 * thread data from the client byte order and surface attributes, picks a plain or debug-wrapping
 * GL renderer, and finally calls init() to reset the mutable state. Drawables are held only as IDs
 * and resolved on each access through the client's resources, then the server client's.
 * startUsingCntxt and stopUsingCntxt toggle the current flag; destroy clears idExists but
 * postpones teardown while the context is current, and stopUsingCntxt finishes it later.
 */
package com.meldavex.rx.xserver.extensions.GLX.structures;

import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.resource.IResourceObject;
import com.meldavex.rx.xserver.dix.resource.IResourceType;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.structures.IHasXID;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.DebugGL;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.GL;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IRXGLX;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.GLX_DRAWABLE;
import com.meldavex.rx.xserver.extensions.GLX.protocol.datatypes.LISTofATTRIBUTE_PAIR;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawable;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawableType;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXWindow;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The encapsulation of a GLX context.
 * <p/>
 * Implements IResourceObject for use with the resource type manager.
 */
public class GLXContext implements IHasXID, IResourceObject {
    @NotNull
    private final XServer server;
    @NotNull
    private final Client client;
    @NotNull
    private final IRXGLX iGLX;
    @NotNull
    private final IGLRender gl;
    private final GLXContextID gid;
    /**
     * Context passed as the sharing partner at creation; it may be null, which equals and hashCode
     * allow for.
     */
    private final GLXContext share;
    private final boolean isDirect;
    @NotNull
    private final GLXSurfaceAttributes surfaceAttribs;
    private final int screenNum;
    @NotNull
    private final GLXContextThreadData threadData;
    /**
     * Read once from the system property at construction, so later property changes do not affect
     * an existing context.
     */
    private final boolean insecureBehavior;
    /**
     * context attribs
     */
    @Nullable
    private int[] contextAttribs;

    /**
     * Current GLXDrawable.
     */
    @NotNull
    private GLXDrawableID glXDrawID;

    /**
     * Current active read GLXDrawable (could be the same).
     */
    @NotNull
    private GLXDrawableID readDrawID;

    /**
     * The current renderMode
     */
    private int renderMode;
    /**
     * Zero while the context has no tag-table slot; GLXClient.addContextToTagTable sets it to slot
     * index plus one, and init() resets it to zero.
     */
    private int tag;

    /**
     * Large RENDER_LARGE command buffer (or null if not being used).
     */
    @Nullable
    private RenderLarge large;
    /**
     * Flag to indicate if this context still exists (has not been destroyed by glXDestroyContext).
     */
    private boolean idExists;

    /**
     * threadData must exist before gl is chosen because DebugGL receives it, and init() runs last
     * because it calls threadData.init.
     */
    public GLXContext(GLXContextID gid, @NotNull GLXSurfaceAttributes surfaceAttribs, int screenNum, GLXContext share, boolean isDirect, @NotNull Client client) {
        this.client = client;
        this.gid = gid;

        this.share = share;
        this.isDirect = isDirect;
        this.surfaceAttribs = surfaceAttribs;
        this.screenNum = screenNum;

        server = client.getXserver();

        threadData = new GLXContextThreadData(client.getByteOrder(), surfaceAttribs);

        iGLX = GLXExtension.findGLX(server).getIndirectModeImpl().getDDglX().getiGLX();

        // With the debug property set, a fresh GL is wrapped together with the GLX implementation,
        // thread data and the numeric context ID; otherwise a plain GL is used.
        gl = SystemProperties.DebugGL.isTrue() ? new DebugGL(new GL(), iGLX, threadData, gid.value()) : new GL();

        insecureBehavior = SystemProperties.GLXInsecureBehavior.isTrue();
        large = null;

        init();
    }

    /**
     * Init (done twice, once in construction and once during de-allocation/null of threadData).
     */
    private void init() {
        // Called from the constructor and at the end of destroy, so a fully torn-down context has
        // tag 0, render mode GL_RENDER, both drawable IDs 0, no attributes and idExists true
        // again.
        tag = 0;
        idExists = true;
        renderMode = GLConstants.GL_RENDER.getValue();
        glXDrawID = new GLXDrawableID(0);
        readDrawID = new GLXDrawableID(0);

        threadData.init(surfaceAttribs);

        contextAttribs = null;
    }

    @Override
    public GLXContextID getXID() {
        return gid;
    }

    public IRXGLX getIGLX() {
        return iGLX;
    }

    @SuppressWarnings("ConstantConditions")
    @NotNull
    public GLXClient getGLXClient() {
        GLXClient result = (GLXClient) client.getGlxClient();
        assert result != null;
        return result;
    }

    /**
     * Destroy this context.  Does not free up the association in the tagTable (this keeps tagTable indecies from changing) it just makes it "null".
     *
     * @param doDestroy whether implicit drawables are dropped and destroyed too.
     */
    public void destroy(boolean doDestroy) {
        // Cleared before the early return below, so even a postponed destroy marks the ID gone and
        // clears any RENDER_LARGE buffer.
        idExists = false;
        setLarge(null);

        // While the client is still connected and the context is current, teardown waits;
        // stopUsingCntxt sees idExists false after clearing current and calls destroy again.
        if (!client.isClientGone() && threadData.isCurrent()) {
            return;
        }

        threadData.releaseFeedbackBuf();
        threadData.releaseSelectBuf();

        GLXWindow glXWin;
        // Only with doDestroy: dropGLXDrawableReferences hands back an implicit GLXWindow on a
        // root window, which is destroyed here.
        if (doDestroy && ((glXWin = dropGLXDrawableReferences()) != null)) {
            glXWin.destroy();
        }

        // During GLXClient.cleanTagTable the entry was already removed from the table, so
        // removeContextFromTagTable finds nothing, but the driver-level destroy still runs.
        GLXClient glXClient = (GLXClient) client.getGlxClient();
        if (glXClient != null) {
            glXClient.removeContextFromTagTable(this);
            GLXExtension.findGLX(server).getIndirectModeImpl().getDDglX().destroyContext(this);
            threadData.setRealized(false);
        }

        init();
    }

    /**
     * Only implicit GLXWindows are touched: one on a root window is returned for the caller to
     * destroy, one on any other window is unhooked from listeners and resources here and null is
     * returned; pixmaps and explicit windows give null.
     */
    private GLXWindow flushDrawable(GLXDrawable draw) {
        if ((draw != null) && (draw.getType() == GLXDrawableType.GLXWINDOW)) {
            final GLXWindow glXWin = (GLXWindow) draw;

            if (glXWin.isImplicit()) {
                if (glXWin.getWindow().isRoot()) {
                    return glXWin;
                } else {
                    glXWin.deregisterListeners();
                    glXWin.removeFromResource();
                }
            }
        }
        return null;
    }

    public GLXWindow dropGLXDrawableReferences() {
        // Reference comparison of the ID objects: when both fields hold the same object the read
        // drawable is handled only by the second flush, so it is not deregistered twice.
        if (readDrawID != glXDrawID) {
            flushDrawable(getReadDrawable());
        }
        // Only the draw drawable's result is returned; a root implicit window found through the
        // read ID above is not passed back.
        GLXWindow glXWin = flushDrawable(getGLXDrawable());
        setReadDrawID(new GLXDrawableID(0));
        setDID(new GLXDrawableID(0));
        return glXWin; // Might be null.
    }

    public boolean isCurrent() {
        return threadData.isCurrent();
    }

    public boolean isDirect() {
        return isDirect;
    }

    @Nullable
    public int[] getContextAttribs() {
        return contextAttribs;
    }

    public void setContextAttribs(@Nullable LISTofATTRIBUTE_PAIR contextAttribsList) {
        if (contextAttribsList != null) {
            int[] data = contextAttribsList.getData();
            if (data != null) {
                // Copy with one extra slot left at the end.
                contextAttribs = Arrays.copyOf(data, data.length + 1);
            }
        }
    }

    public int getRenderMode() {
        return renderMode;
    }

    /**
     * Sets the render mode.
     *
     * @param mode GL_RENDER, GL_FEEDBACK or GL_SELECT.
     */
    public void setRenderMode(int mode) {
        // The assert only runs with assertions enabled; otherwise any int is stored.
        assert (mode == GLConstants.GL_RENDER.getValue() || mode == GLConstants.GL_FEEDBACK.getValue() || mode == GLConstants.GL_SELECT.getValue());
        renderMode = mode;
    }

    public GLXDrawableID getDID() {
        return glXDrawID;
    }

    public void setDID(GLXDrawableID did) {
        glXDrawID = did;
    }

    public void setReadDrawID(@NotNull GLXDrawableID readDrawID) {
        this.readDrawID = readDrawID;
    }

    @Nullable
    public GLXDrawable getGLXDrawable() {
        return internalGetGLXDrawable(glXDrawID);
    }

    @Nullable
    public GLXDrawable getReadDrawable() {
        return internalGetGLXDrawable(readDrawID);
    }

    @Nullable
    private GLXDrawable internalGetGLXDrawable(GLXDrawableID id) {
        // ID 0 means no drawable; otherwise the context's own client is searched first and the
        // server client second, and null is returned when neither has it.
        if (id.value() != 0) {
            GLXDrawable ret = (GLXDrawable) GLX_DRAWABLE.lookupGLXDrawable(client, id);
            if (ret == null) {
                Client owner = server.getClientManager().getServerClient();
                ret = (GLXDrawable) GLX_DRAWABLE.lookupGLXDrawable(owner, id);
            }
            return ret;
        }
        return null;
    }

    @Nullable
    public GLXDrawableType getDrawType() {
        GLXDrawable glXDraw = getGLXDrawable();
        return (glXDraw != null) ? glXDraw.getType() : null;
    }

    public GLXContext getShare() {
        return share;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public final void addToResource() {
        // Registered under rtGLXContext with a ResourceProxy; GLXClient.cleanTagTable checks for
        // this entry to choose between freeResource and a direct destroy(true).
        IResourceType resourceType = client.getXserver().getGlobals().getResourceTypeManager().rtGLXContext;
        Resource res = new Resource(client, gid, resourceType, new ResourceProxy(gid, this));
        client.getResourceManager().addResource(res);
    }

    public void setLarge(@Nullable RenderLarge large) {
        // The old buffer is cleared before being replaced, so setLarge(null) both detaches and
        // empties it.
        if (this.large != null) {
            this.large.clear();
        }
        this.large = large;
    }

    @Nullable
    public RenderLarge getLarge() {
        return large;
    }

    @NotNull
    public Client getClient() {
        return client;
    }

    @Nullable
    public FloatBuffer getFeedbackBuf() {
        return threadData.getFeedbackBuf();
    }

    @Nullable
    public IntBuffer getSelectBuf() {
        return threadData.getSelectBuf();
    }

    /**
     * Order matters: clearing current flushes the drawable while it is still referenced,
     * references are dropped after that, and destroy runs only if glXDestroyContext already
     * cleared idExists.
     */
    public void stopUsingCntxt(boolean doDestroy) {
        setIsCurrent(false);
        if (doDestroy) {
            dropGLXDrawableReferences();
        }

        if (!idExists) {
            destroy(doDestroy);
        }
    }

    public void startUsingCntxt() {
        setIsCurrent(true);
    }

    /**
     * Closely related to stopUsingContext.
     */
    public void setIsCurrent(boolean value) {
        // Flushing happens only on deactivation: a GLXWINDOW is flushed only when it still has a
        // window, a GLXPIXMAP always, other types never; activation just sets the flag.
        if (!value) {
            GLXDrawableType drawableType = getDrawType();
            if (drawableType != null) {
                GLXDrawable glxDrawable = getGLXDrawable();
                if (glxDrawable != null) {
                    switch (drawableType) {
                        case GLXWINDOW:
                            if (((GLXWindow) glxDrawable).getWindow() != null) {
                                glxDrawable.flush();
                            }
                            break;

                        case GLXPIXMAP:
                            glxDrawable.flush();
                            break;

                        default:
                            break;
                    }
                }
            }
        }

        threadData.setCurrent(value);
    }

    @NotNull
    public GLXSurfaceAttributes getSurfaceAttribs() {
        return surfaceAttribs;
    }

    /**
     * Get the screen # (for proper visual selection).
     *
     * @return screen number for this context.
     */
    public int getScreenNum() {
        return screenNum;
    }

    public IGLRender getGL() {
        return gl;
    }

    /**
     * Is this context freeable (not active, no longer in the resource database)
     */
    public boolean isFreeable() {
        // True only after destroy has cleared idExists and the context is no longer current;
        // init() sets idExists back to true.
        return (!threadData.isCurrent() && !idExists);
    }

    /**
     * Is this context realized?
     *
     * @return true if realized.
     */
    public boolean isRealized() {
        return threadData.isRealized();
    }

    @NotNull
    public GLXContextThreadData getThreadData() {
        return threadData;
    }

    public boolean isInsecureBehavior() {
        return insecureBehavior;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        GLXContext that = (GLXContext) obj;

        // Every field is compared, including mutable ones such as tag, render mode and drawable
        // IDs, so two contexts can compare equal or unequal at different times; the GLXClient tag
        // table matches by identity instead.
        return idExists == that.idExists &&
                insecureBehavior == that.insecureBehavior &&
                isDirect == that.isDirect &&
                renderMode == that.renderMode &&
                screenNum == that.screenNum &&
                tag == that.tag &&
                client.equals(that.client) &&
                Arrays.equals(contextAttribs, that.contextAttribs) &&
                gl.equals(that.gl) &&
                glXDrawID.equals(that.glXDrawID) &&
                iGLX.equals(that.iGLX) &&
                readDrawID.equals(that.readDrawID) &&
                server.equals(that.server) &&
                (large != null ? large.equals(that.large) : that.large == null) &&
                (gid != null ? gid.equals(that.gid) : that.gid == null) &&
                (share != null ? share.equals(that.share) : that.share == null) &&
                surfaceAttribs.equals(that.surfaceAttribs) &&
                threadData.equals(that.threadData);

    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the usual multiplier of 31, counting null
        // references as 0 and booleans as 1 or 0, so the hash also changes as the context's state
        // changes.
        int result = server.hashCode();
        result = 31 * result + client.hashCode();
        result = 31 * result + iGLX.hashCode();
        result = 31 * result + gl.hashCode();
        result = 31 * result + surfaceAttribs.hashCode();
        result = 31 * result + screenNum;
        result = 31 * result + threadData.hashCode();
        result = 31 * result + Arrays.hashCode(contextAttribs);
        result = 31 * result + glXDrawID.hashCode();
        result = 31 * result + readDrawID.hashCode();
        result = 31 * result + renderMode;
        result = 31 * result + tag;
        result = 31 * result + (gid != null ? gid.hashCode() : 0);
        result = 31 * result + (share != null ? share.hashCode() : 0);
        result = 31 * result + (large != null ? large.hashCode() : 0);
        result = 31 * result + (isDirect ? 1 : 0);
        result = 31 * result + (insecureBehavior ? 1 : 0);
        result = 31 * result + (idExists ? 1 : 0);
        return result;
    }
}
