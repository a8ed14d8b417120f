/*
 * Base class for GLX drawables that render through GL into an off-screen pixel buffer and push the
 * rendered pixels back into a core X drawable. Rendering marks the pbuffer dirty through
 * setPbufferIsDirty. The copy back is then driven by a dirty checker that the core surface calls
 * from the X server or EDT thread, or, on a headless server, by a delayed flush that re-arms
 * itself while the buffer keeps getting dirty. copyGLtoCore finds the context current on this
 * drawable, runs a subclass-built copy on the controlling client's GLX thread, and then lets the
 * subclass update the core surface. Damage on the core surface sets a flag that
 * isPreRenderCopyNeeded reads and that copyPBufferToDrawable clears.
 */
package com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable;

import com.meldavex.rx.identifiable.definition.SessionPersistenceType;
import com.meldavex.rx.util.ThreadUtil;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawUpdateImageEvent;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.drawable.IDamageListener;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.resource.IResourceObject;
import com.meldavex.rx.xserver.dix.resource.IResourceType;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.structures.IHasXID;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLXDirtySurfaceChecker;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IRXGLX;
import com.meldavex.rx.xserver.extensions.GLX.runnables.CopySurfaceFromGL;
import com.meldavex.rx.xserver.extensions.GLX.runnables.GLXRunnable;
import com.meldavex.rx.xserver.extensions.GLX.structures.DamageListenerProxy;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXClient;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawableID;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXFBConfig;
import com.meldavex.rx.xserver.extensions.GLX.structures.ResourceProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GLXDrawable implements IHasXID, IResourceObject {
    /**
     * Number of attribute/value pairs that getAttribs writes; the returned array holds twice this
     * many ints.
     */
    public static final int NUM_DRAWABLE_ATTRS = 11;

    /**
     * Destination byte arrays reused between copies, one per core drawable XID; as a WeakHashMap
     * it may drop an entry once its XID key is no longer strongly referenced elsewhere.
     */
    private static final Map<XID, byte[]> DRAWABLE_ARRAY_CACHE = new WeakHashMap<XID, byte[]>();

    //------------------------
    // instance variables
    //------------------------
    protected @NotNull final XServer server;
    protected @NotNull final IRXGLX glXImpl;
    protected @NotNull final ResourceTypeManager rtm;


    protected @NotNull final GLXDrawableID id;
    protected @NotNull final GLXFBConfig config;
    /**
     * Core-side surface; setGLXDirtyChecker and clearGLXDirtyChecker dereference it, so it must be
     * set before either is called.
     */
    protected IDDXDrawable surf;
    /**
     * Swap interval reported by getAttribs; setAttribs changes it and then calls changeInterval.
     */
    protected int interval;
    protected boolean preserved;
    protected boolean largest;
    protected Mask mask;
    public int textureTarget;
    public int textureFormat = 8408; // GLX_TEXTURE_FORMAT_NONE_EXT
    public int mipmapTexture;
    protected @NotNull final Client client;
    /**
     * Index of the client whose GLX thread and context resources are used; it starts as the
     * creating client and can be redirected, so it is resolved through the client manager on each
     * use.
     */
    private int controlClientIndex;
    private final SessionPersistenceType sessionType;
    protected final boolean implicit;

    /**
     * Holds the drawable size, the pixel buffer and the realized, damaged and dirty flags that the
     * runnables below read and write.
     */
    protected final GLXDrawableThreadData threadData;
    protected final GLXDrawableThreadDataUtil threadDataUtil;

    /**
     * Keeps a second delayed flush from being queued; set in setPbufferIsDirty and cleared by
     * flushLater once the buffer stays clean.
     */
    private boolean flushScheduled = false;
    private static final int FLUSH_MILLIS = 33; // approx 30 fps
    /**
     * Flushes, then re-queues itself every FLUSH_MILLIS for as long as the pbuffer is dirty again
     * afterwards; only a clean buffer ends the cycle, so a later setPbufferIsDirty can start a new
     * one.
     */
    private final Runnable flushLater = new Runnable() { public void run() {
        flush();
        if (threadData.isPbufferIsDirty()) { // still dirty again...
            scheduleFlush();
        }
        else {
            flushScheduled = false;
        }
    }};

    // copies the rendered GL surface to the core drawable when it is dirty
    protected final Runnable copyGLtoCore = new Runnable() { public void run() {
        assert ThreadUtil.isXServer();
        // Nothing to do unless the subclass can copy to core and rendering has left the pbuffer
        // dirty.
        if (isPostRenderCopyToCorePossible() && threadData.isPbufferIsDirty()) {
            // The copy needs the context that is current on this drawable; with none, or with its
            // client closed, the dirty flag stays set for a later attempt.
            final GLXContext context = findCurrentContext(id);
            if (context != null && !context.getClient().isClientClosed()) {
                final GLXClient glXClient = getGLXClient();
                if (glXClient != null) {
                    final CopySurfaceFromGL runnable = buildPostRenderCopy(context);
                    glXClient.runOnGLXThread(runnable);
                    // The dirty flag is cleared and the core surface updated only when the
                    // runnable reports a copy; otherwise the flag stays set and the next check
                    // tries again.
                    if (runnable.isCopied()) {
                        threadData.setPbufferIsDirty(false);
                        postRenderCopyToCoreSurface();
                    }
                }
            }
        }
    }};

    // runs on the X server thread on behalf of a check made from the EDT
    private final Runnable hopCopyFromEDT = new Runnable() { public void run() {
        final GLXContext context = findCurrentContext(id);
        // Checks the context again on the X thread, and skips the copy while the context's current
        // buffer is the back buffer.
        if (context != null && !context.getClient().isClientClosed() && context.isCurrent()
                && !context.getThreadData().isCurrentBufferBack()) {
            copyGLtoCore.run();
            // Lets a subclass trigger a repaint after a copy requested from the EDT; the base
            // version does nothing.
            dirtyToTriggerPainting();
        }
    }};

    /**
     * Installed on the core surface by setGLXDirtyChecker. It copies directly on the X server
     * thread, hands the work to the X server from the EDT, and only logs a warning for any other
     * thread.
     */
    private final IGLXDirtySurfaceChecker dirtyChecker = new IGLXDirtySurfaceChecker() { public void check() {
        if (ThreadUtil.isXServer()) {
            copyGLtoCore.run();
        }
        else if (ThreadUtil.isEDT()) {
            server.getExecutor().executeImmediate(hopCopyFromEDT);
        }
        else {
            GLXExtension.getLogger().warn("Unexpected thread calling GLXDrawable.dirtyChecker: "
                    + Thread.currentThread().getName());
        }
    }};

    /**
     * Only region damage counts: a non-empty region marks the drawable damaged so the next
     * isPreRenderCopyNeeded can return true, and box damage is ignored.
     */
    protected final DamageListenerProxy damageListener = new DamageListenerProxy(new IDamageListener() {
        public void damageBox(Box box) {}

        public void damageRegion(Region region) {
            if (region.isNotEmpty()) {
                threadData.setDamaged(true);
            }
        }
    });

    //------------------------
    // constructors
    //------------------------

    protected GLXDrawable(@NotNull final Client client, @NotNull final GLXDrawableID id, @NotNull final GLXFBConfig config) {
        this.id = id;
        this.config = config;
        this.client = client;
        // The drawable is implicit when the creating client is the server's own client.
        implicit = client.isServerClient();
        this.server = client.getXserver();
        glXImpl = GLXExtension.findGLX(server).getIndirectModeImpl().getDDglX().getiGLX();
        rtm = server.getGlobals().getResourceTypeManager();

        preserved = false;
        largest = false;
        mask = new Mask(0);
        // Defaults are what getAttribs reports when setAttribs was never called: not preserved,
        // not largest, empty event mask and swap interval 1.
        interval = 1;

        threadData = new GLXDrawableThreadData();
        threadDataUtil = new GLXDrawableThreadDataUtil(threadData);
        controlClientIndex = client.getClientIndex();
        sessionType = server.getSettings().getSessionPersistence();
    }

    //------------------------
    // getters and setters
    //------------------------

    public void setPbufferIsDirty()  {
        assert ThreadUtil.isXServer(); // should be only called from the X thread
        // Only the clean-to-dirty transition does any work, so repeated calls while dirty neither
        // dirty the core surface again nor queue more flushes.
        if (! threadData.isPbufferIsDirty()) {
            dirtyCoreSurface();
            threadData.setPbufferIsDirty(true);
            // Only a headless server gets the timed flush cycle, and flushScheduled keeps it to
            // one cycle.
            if (server.isHeadless() && !flushScheduled) {
                flushScheduled = true;
                scheduleFlush(); // schedule a delayed call to flush()
            }
        }
    }

    private void scheduleFlush() {
        // Runs flushLater on the server executor after FLUSH_MILLIS, 33 ms, which is roughly 30
        // times a second.
        server.getExecutor().submit(flushLater, null, FLUSH_MILLIS, TimeUnit.MILLISECONDS);
    }

    protected void dirtyToTriggerPainting() {}

    protected abstract void dirtyCoreSurface();

    IDDXDrawable getSurface() {
        return surf;
    }

    protected void setSurface(final @Nullable IDDXDrawable surf) {
        this.surf = surf;
    }

    public Mask getMask() {
        return mask;
    }

    public @NotNull Client getClient() {
        return client;
    }

    public boolean isImplicit() { return implicit; }

    public boolean isSurfaceInited() {
        return threadData.isRealized();
    }

    protected Client getControllingClient() {
        // May return null, and callers of getControllingClient check for it.
        return server.getClientManager().getClient(controlClientIndex);
    }

    protected @Nullable GLXClient getGLXClient() {
        final Client controlClient = getControllingClient();
        if (controlClient != null) {
            return (GLXClient) controlClient.getGlxClient();
        }
        return null;
    }

    protected void setGLXDirtyChecker() {
        // The checker is swapped while the drawing surface is held, and the finally block releases
        // the surface even if the acquire or the set throws.
        try {
            surf.acquireDrawingSurface();
            surf.setGlxDirtySurfaceChecker(dirtyChecker);
        } finally {
            surf.releaseDrawingSurface();
        }
    }

    protected void clearGLXDirtyChecker() {
        try {
            surf.acquireDrawingSurface();
            surf.setGlxDirtySurfaceChecker(null);
        } finally {
            surf.releaseDrawingSurface();
        }
        // Copies any rendering still pending in the pbuffer once the checker has been removed.
        if (threadData.isPbufferIsDirty()) {
            copyGLtoCore.run();
        }
    }

    protected abstract IResourceType getResourceType();

    public abstract GLXDrawableType getType();

    public abstract GLXRunnable buildInitSurface();

    public abstract void onInitSurface();

    public abstract GLXRunnable buildUnInitSurface();

    public abstract void onUnInitSurface();

    public abstract XID getCoreXID();

    public abstract GLXRunnable buildPreRenderCopy(@NotNull GLXContext glXContext);

    public abstract void flush();

    public abstract void changeInterval();

    public abstract boolean isPostRenderCopyToCorePossible();

    public abstract CopySurfaceFromGL buildPostRenderCopy(@NotNull GLXContext glXContext);

    public abstract void postRenderCopyToCoreSurface();

    @Override
    public XID getXID() {
        return id;
    }

    public void setControlClientIndex(final int index) {
        controlClientIndex = index;
    }

    //------------------------
    // other public methods
    //------------------------

    public final GLXContext destroy() {
        // Only a realized surface is torn down. The uninit runnable runs on the controlling
        // client's GLX thread, the subclass cleans up, and the context from nukeDrawableReference
        // is returned. Without a realized surface or a controlling GLX client the result is null.
        if (threadData.isRealized()) {
            final GLXClient myGLXClient = getGLXClient();
            if (myGLXClient != null) {
                myGLXClient.runOnGLXThread(buildUnInitSurface());
                onUnInitSurface();
                return myGLXClient.nukeDrawableReference(id);
            }
        }
        return null;
    }

    private final GLXContext findCurrentContext(final GLXDrawableID gid) {
        final Client controllingClient = getControllingClient();
        if (controllingClient != null) {
            // Scans each GLX context resource of the controlling client and returns the first one
            // that is current and whose drawable id value equals gid, or null.
            final List<Resource> contexts = controllingClient.getResourceManager().lookupAllByType(rtm.rtGLXContext);
            for (Resource aResource : contexts) {
                final ResourceProxy proxy = (ResourceProxy) aResource.getValue();
                final GLXContext context = (GLXContext) proxy.getValue();
                // A ResourceProxy's wrapped value is null after deserialization, so an unwrapped
                // context can be null.
                if (context != null) {
                    if (context.isCurrent() && gid.value() == context.getDID().value()) {
                        return context;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Registers this drawable in the creating client's resource manager, wrapped in a
     * ResourceProxy under its id and typed by the subclass's getResourceType.
     */
    public final void addToResource() {
        final IResourceType resourceType = getResourceType();
        final Resource resource = new Resource(client, id, resourceType, new ResourceProxy(id, this));
        client.getResourceManager().addResource(resource);
    }

    protected final boolean isPreRenderCopyNeeded(final GLXContext glXContext) {
        // A copy into GL is needed only when the surface is realized, core damage has been seen
        // since the last copy out, and the context is not between begin and end.
        return threadData.isRealized() && threadData.isDamaged() && glXContext.getThreadData().isNotBetweenBeginEnd();
    }

    /**
     * Writes the pairs in a fixed order. Width and height come from threadData, and the maximum
     * swap interval is always reported as 1.
     */
    @NotNull public int[] getAttribs() {
        final int[] attrs = new int[2 * NUM_DRAWABLE_ATTRS];
        int i = 0;
        attrs[i++] = 32797; // GLX_WIDTH
        attrs[i++] = threadData.getDrawWidth();
        attrs[i++] = 32798; // GLX_HEIGHT
        attrs[i++] = threadData.getDrawHeight();
        attrs[i++] = 32795; // GLX_PRESERVED_CONTENTS
        attrs[i++] = preserved ? 1 : 0;
        attrs[i++] = 32796; // GLX_LARGEST_PBUFFER
        attrs[i++] = largest ? 1 : 0;
        attrs[i++] = 32787; // GLX_FBCONFIG_ID
        attrs[i++] = config.getXID().value();
        attrs[i++] = 32799; // GLX_EVENT_MASK
        attrs[i++] = mask.get();
        attrs[i++] = 8433; // GLX_SWAP_INTERVAL_EXT
        attrs[i++] = interval;
        attrs[i++] = 8434; // GLX_MAX_SWAP_INTERVAL_EXT
        attrs[i++] = 1;
        attrs[i++] = 8406; // GLX_TEXTURE_TARGET_EXT
        attrs[i++] = textureTarget;
        attrs[i++] = 8405; // GLX_TEXTURE_FORMAT_EXT
        attrs[i++] = textureFormat;
        attrs[i++] = 8407; // GLX_MIPMAP_TEXTURE_EXT
        attrs[i++] = mipmapTexture;
        assert i == 2 * NUM_DRAWABLE_ATTRS;
        return attrs;
    }

    /**
     * Reads the array as attribute/value pairs, with the PBUFFER width and height keys accepted as
     * synonyms for width and height. For example, {GLX_WIDTH, 640, otherKey, 5, GLX_HEIGHT, 480}
     * sets width 640, skips the unknown pair and sets height 480.
     */
    public void setAttribs(final @NotNull int[] data) {
        int i = 0;
        while (i < data.length) {
            switch (data[i]) {
                case 32833: // GLX_PBUFFER_WIDTH
                case 32797: // GLX_WIDTH
                    i++;
                    threadData.setDrawWidth(data[i++]);
                    break;

                case 32832: // GLX_PBUFFER_HEIGHT
                case 32798: // GLX_HEIGHT
                    i++;
                    threadData.setDrawHeight(data[i++]);
                    break;

                case 32795: // GLX_PRESERVED_CONTENTS
                    i++;
                    preserved = data[i++] != 0;
                    break;

                case 32796: // GLX_LARGEST_PBUFFER
                    i++;
                    largest = data[i++] != 0;
                    break;

                case 32799: // GLX_EVENT_MASK
                    i++;
                    mask = new Mask(data[i++]);
                    break;

                case 8433: // GLX_SWAP_INTERVAL_EXT
                    i++;
                    interval = data[i++];
                    // Calls changeInterval so the subclass applies the new interval right away.
                    changeInterval();
                    break;

                case 8406: // GLX_TEXTURE_TARGET_EXT
                    i++;
                    textureTarget = data[i++];
                    break;

                case 8405: // GLX_TEXTURE_FORMAT_EXT
                    i++;
                    textureFormat = data[i++];
                    break;

                case 8407: // GLX_MIPMAP_TEXTURE_EXT
                    i++;
                    mipmapTexture = data[i++];
                    break;

                default:
                    // Unrecognized keys are skipped together with their value, including keys that
                    // only getAttribs reports, such as GLX_FBCONFIG_ID.
                    i += 2;
            }
        }
    }

    protected void copyPBufferToDrawable(Box box, int xOff, int yOff) {
        // xOff and yOff translate the absolute box into coordinates relative to the core drawable.
        final PseudoRawUpdateImageEvent[] imageEvents = copyPBufferToImageEvents(threadData, getCoreXID(), box, xOff, yOff);
        boolean anyCopied = false;
        for (PseudoRawUpdateImageEvent event : imageEvents) {
            // Each update runs as a request from the server client against the core drawable.
            final Request request = event.createRequest().getRequest().createRealRequest(server.getClientManager().getServerClient());
            try {
                request.runRequest();
                anyCopied = true;
            } catch (ErrorException e) {
                // BadDrawable errors are not logged; any other error is.
                if (e.getErrorCode() != ErrorCode.BadDrawable) {
                    GLXExtension.getLogger().error("Exception in GLXDrawable postRender()", e);
                }
            }
        }
        // Damage is cleared only if at least one request ran, so a fully failed copy leaves it
        // set.
        if (anyCopied) {
            threadData.setDamaged(false);
        }
    }

    /**
     * Builds at most one update event from the pbuffer, reversing the row order. Copying starts at
     * the pbuffer's last row and moves back one source stride for each destination row, and each
     * row copies the box width in bytes. For example, a 100x50 int[] buffer has a 400-byte stride
     * and copying starts at byte 4*49*100 = 19600, so a 10-row box reads rows 49 down to 40. An
     * out-of-range copy is logged and gives an empty array.
     */
    protected static PseudoRawUpdateImageEvent[] copyPBufferToImageEvents(
            GLXDrawableThreadData threadData, XID coreDrawableXID, Box absoluteDestBox, int toRelativeX, int toRelativeY) {
        final List<PseudoRawUpdateImageEvent> result = new ArrayList<PseudoRawUpdateImageEvent>();
        final Box dboxRelative = absoluteBoxToRelative(absoluteDestBox, toRelativeX, toRelativeY);

        // 4 bytes per element for an int[] buffer, otherwise 1.
        final int toBytesFactor = getBytesFactor(threadData);

        final byte[] srcBytes = threadData.getBufferAsBytes();
        final int srcBytesStride = toBytesFactor * threadData.getDrawWidth();
        int sPos = (threadData.getDrawHeight() - 1) * threadData.getDrawWidth(); // start at the last source row to flip top and bottom
        final int dstBytesStride = toBytesFactor * dboxRelative.getWidth();
        // Cached per core drawable and sized as the destination stride times the box height.
        final byte[] dstBytes = getReusableByteArray(coreDrawableXID, dboxRelative, dstBytesStride);
        byte[] byteArrayCopy = dstBytes;
        int srcBytesPos = toBytesFactor * sPos;
        int dstBytesPos = 0;

        try {
            // copy the source rows bottom-up into the destination array and send a single update
            for (int row = 0; row < dboxRelative.getHeight(); row++) {
                System.arraycopy(srcBytes, srcBytesPos, byteArrayCopy, dstBytesPos, dstBytesStride);
                dstBytesPos += dstBytesStride;
                srcBytesPos -= srcBytesStride;
            }
            // The event uses the drawable-relative box position and size.
            final PseudoRawUpdateImageEvent event = new PseudoRawUpdateImageEvent(new RawDRAWABLE(coreDrawableXID.value()),
                    dboxRelative.getX1(), dboxRelative.getY1(), dboxRelative.getWidth(), dboxRelative.getHeight(),
                    byteArrayCopy.length, byteArrayCopy);
            result.add(event);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            GLXExtension.getLogger().error("Exception in GLXDrawable postRender()", e);
        }

        return result.toArray(new PseudoRawUpdateImageEvent[result.size()]);
    }

    @NotNull
    private static byte[] getReusableByteArray(XID coreDrawableXID, Box dboxRelative, int dstBytesStride) {

        byte[] byteArr;
        if (DRAWABLE_ARRAY_CACHE.containsKey(coreDrawableXID)) {
            byteArr = DRAWABLE_ARRAY_CACHE.get(coreDrawableXID);
            // A cached array is replaced when its length differs from stride times height: a 10x10
            // box at 4 bytes needs 400 bytes, so a cached 300-byte array is dropped.
            if (byteArr.length != (dstBytesStride * dboxRelative.getHeight())) { // resized?
                byteArr = new byte[dstBytesStride * dboxRelative.getHeight()];
                DRAWABLE_ARRAY_CACHE.put(coreDrawableXID, byteArr);
            }
        } else {
            byteArr = new byte[dstBytesStride * dboxRelative.getHeight()];
            DRAWABLE_ARRAY_CACHE.put(coreDrawableXID, byteArr);
        }
        return byteArr;
    }

    private static int getBytesFactor(GLXDrawableThreadData threadData) {
        final Object src = threadData.getBuffer();
        assert src != null;
        // Any buffer other than int[] is treated as one byte per element.
        return (src instanceof int[]) ? 4 : 1;
    }

    private static Box absoluteBoxToRelative(Box dbox, int toRelativeX, int toRelativeY) {
        BoxWriter temp = new BoxWriter(dbox);
        // Shifts the box by toRelativeX and toRelativeY.
        temp.translate(toRelativeX, toRelativeY);
        return temp;
    }

}
