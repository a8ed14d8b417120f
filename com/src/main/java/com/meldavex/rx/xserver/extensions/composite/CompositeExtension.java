/*
 * Implements the server side of the X Composite extension, keeping per-window redirect records and
 * a per-screen overlay window shared by reference holders. Redirecting a window registers it in
 * the per-window table and may swap its drawable for a WindowSharedUnique surface owned by the top
 * of the redirected hierarchy. It then gives each direct child an implied redirect, which recurses
 * down the tree. Unredirecting follows the same pattern in reverse and drops a table entry once
 * neither a window nor a subwindow redirect remains. When the computed update type changes, the
 * window's presentation gets or loses a shadow-copy dirty-area manager. Static helpers move
 * visible, backing-store and exposed content between surfaces when a realized window's surface is
 * swapped.
 */
package com.meldavex.rx.xserver.extensions.composite;

import com.meldavex.rx.xserver.ddx.javami.IGetColorModel;
import com.meldavex.rx.xserver.ddx.javami.SurfaceHelper;
import com.meldavex.rx.xserver.ddx.javami.presentation.BaseWindowPresentation;
import com.meldavex.rx.xserver.ddx.javami.presentation.IPanelModelAccessor;
import com.meldavex.rx.xserver.ddx.javami.presentation.dirtyarea.IDirtyAreaManager;
import com.meldavex.rx.xserver.ddx.javami.presentation.dirtyarea.UnrealizedDirtyAreaManager;
import com.meldavex.rx.xserver.ddx.javami.surface.combiner.CopyFromToBySamples;
import com.meldavex.rx.xserver.ddx.sharedunique.WindowSharedUnique;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionUtil;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.resource.IResourceType;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.structures.WindowID;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.window.BackgroundState;
import com.meldavex.rx.xserver.dix.window.ForcedBackingStore;
import com.meldavex.rx.xserver.dix.window.IDDXWindow;
import com.meldavex.rx.xserver.dix.window.IVisitWindow;
import com.meldavex.rx.xserver.dix.window.WalkTree;
import com.meldavex.rx.xserver.dix.window.WindowClass;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.Extension;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeUpdateType;
import com.meldavex.rx.xserver.extensions.composite.structures.OverlayWindowReference;
import com.meldavex.rx.xserver.extensions.composite.structures.WindowRedirectReference;
import com.meldavex.rx.xserver.protocol.extensionmap.IExtensionMap;

import java.awt.Point;
import java.awt.image.ColorModel;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds all redirect and overlay state; request handling changes the two maps, and other layers
 * read them through the has, is and get queries below.
 */
public class CompositeExtension extends Extension
{
    public static final Logger logger = LogManager.getLogger();

    /**
     * Keyed by window XID; an entry is created lazily on a window's first explicit or implied
     * redirect and removed in unregisterRedirectForWindow once the window has no current update
     * type and no subwindow redirect, so hasRedirect is simply a presence test.
     */
    @NotNull
    private final Map<XID, PerWindowData> perWindowMap = new HashMap<XID, PerWindowData>();
    /**
     * Keyed by screen index; entries are created lazily on the first overlay request for that
     * screen and are never removed, only their overlay window is cleared.
     */
    @NotNull
    private final Map<Integer, PerScreenData> screenMap = new HashMap<Integer, PerScreenData>();

    public CompositeExtension(@NotNull IExtensionMap extMap)
    {
        super(ExtensionDefinition.Composite.getOpCode(), extMap, true);
    }

    /**
     * Equality also requires equal redirect and overlay state, so the same extension compares
     * differently as redirects come and go.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        if (!super.equals(obj))
            return false;

        CompositeExtension that = (CompositeExtension) obj;
        return perWindowMap.equals(that.perWindowMap) && screenMap.equals(that.screenMap);
    }

    @Override
    public int hashCode()
    {
        // Combines the superclass hash with both maps using the usual 31 multiplier, matching the
        // fields equals compares.
        int result = super.hashCode();
        result = 31 * result + perWindowMap.hashCode();
        result = 31 * result + screenMap.hashCode();
        return result;
    }

    @Override
    public void reset()
    {
        // Only assertions: it checks that every overlay window was released and every redirect
        // removed, and does nothing when assertions are disabled.
        for (PerScreenData screenData : screenMap.values())
        {
            assert screenData.getOverlayWindow() == null;
            assert screenData.references.isEmpty();
        }
        assert perWindowMap.isEmpty();
    }

    @Nullable
    public Window getOverlayWindow(int screenIndex)
    {
        // Read-only lookup that gives null both for a screen whose overlay was never requested and
        // after the last holder released it; the subwindow walks use it to skip the overlay.
        PerScreenData data = screenMap.get(screenIndex);
        return data == null ? null : data.getOverlayWindow();
    }

    @NotNull
    public Window getOverlayWindow(OverlayWindowReference reference)
    {
        Client client = reference.client;
        int screenIndex = reference.screenIndex;

        // Unlike the int overload, this one creates the screen record and the overlay window on
        // demand, and counts every call as one more reference.
        PerScreenData data = screenMap.get(screenIndex);
        if (data == null)
        {
            data = new PerScreenData();
            screenMap.put(screenIndex, data);
        }

        Window overlayWindow = data.getOverlayWindow();
        if (overlayWindow == null)
        {
            // The overlay copies the root window's position, size, depth and visual, with border
            // width 0, so it covers the whole screen.
            Window rootWindow = client.getXserver().getScreenManager().getScreens().get(screenIndex).getRootWindow();
            Client serverClient = client.getXserver().getClientManager().getServerClient();
            // The ID comes from the server client, so the window and its resource belong to the
            // server rather than to the requesting client.
            WindowID wid = new WindowID(serverClient.fakeClientID().value());
            overlayWindow = client.getXserver().getDDXFactory().createWindow(
                    serverClient,
                    wid, rootWindow, rootWindow.getX(), rootWindow.getY(),
                    rootWindow.getWidth(), rootWindow.getHeight(), 0, WindowClass.InputOutput, rootWindow.getDepth(),
                    rootWindow.getVisual());

            data.setOverlayWindow(overlayWindow);

            IResourceType rtWindow = client.getXserver().getGlobals().getResourceTypeManager().rtWindow;
            // Registering it as a window resource lets the overlay be found by its XID like any
            // other window.
            serverClient.addResource(new Resource(serverClient, wid, rtWindow, overlayWindow));

            // Override-redirect keeps window managers from intercepting the map, and background
            // None means the server paints no background on exposure.
            overlayWindow.changeOverrideRedirect(true);
            overlayWindow.changeBackPixmap(BackgroundState.NONE);
            overlayWindow.mapWindow(serverClient);
        }

        // Added even when the overlay already existed, so with three holders the window survives
        // until all three references are released.
        data.references.add(reference);

        return overlayWindow;
    }

    public void releaseOverlayWindow(OverlayWindowReference reference)
    {
        // The reference must be one earlier passed to getOverlayWindow; the screen record itself
        // stays in screenMap.
        PerScreenData data = screenMap.get(reference.screenIndex);

        assert data != null;

        assert data.references.contains(reference);

        data.references.remove(reference);
        // When the last reference goes, the window is deleted and cleared, so the next request
        // builds a fresh overlay with a new ID.
        if (data.references.isEmpty())
        {
            Window overlayWindow = data.getOverlayWindow();
            assert overlayWindow != null;

            overlayWindow.deleteWindow(overlayWindow.getXID(), true);
            data.setOverlayWindow(null);
        }
    }

    public boolean isCompositeOverlayWindow(@NotNull final Window window)
    {
        // Compares identity with the current overlay of the window's own screen; with no overlay
        // the result is false, since null never equals a window.
        int screenIndex = window.getRootWindow().getScreen().getMyNum();
        return window == getOverlayWindow(screenIndex);
    }

    public boolean isSurfaceOwner(@NotNull final Window window)
    {
        // True only for a WindowSharedUnique drawable that reports itself as owner; any other
        // drawable type, such as that of an unredirected window, gives false, and callers use this
        // to decide whether to copy content.
        if (window.getDDXWindow() instanceof WindowSharedUnique)
        {
            WindowSharedUnique sharedUnique = (WindowSharedUnique) window.getDDXWindow();
            return sharedUnique.isOwnerWindow();
        }

        return false;
    }

    public OverlayWindowReference findOverlayResource(Client client, int screenIndex) throws ErrorException
    {
        // Scans the screen's references for the one held by this client, so a client that never
        // requested the overlay on that screen gets BadMatch.
        PerScreenData data = screenMap.get(screenIndex);
        if (data != null)
        {
            for (OverlayWindowReference reference : data.references)
            {
                assert reference.screenIndex == screenIndex;
                if (reference.client == client)
                    return reference;
            }
        }

        throw new ErrorException("Client has not requested the overlay window for this screen", ErrorCode.BadMatch);
    }

    @Nullable
    private WindowRedirectReference findRedirect(Window window, IRedirectCondition condition)
    {
        // Returns the first stored reference that the condition accepts, or null when the window
        // has no per-window entry.
        PerWindowData windowData = perWindowMap.get(window.getXID());
        return windowData == null ? null : windowData.search(condition);
    }

    public boolean isRedirected(Window window)
    {
        // True whenever the window has any per-window entry.
        return hasRedirect(window) || hasSubWindowRedirect(window);
    }

    public boolean hasRedirect(Window window)
    {
        // Presence of an entry covers explicit and implied, window and subwindow redirects alike.
        PerWindowData windowData = perWindowMap.get(window.getXID());
        return windowData != null;
    }

    public boolean hasManualWindowRedirect(Window window)
    {
        // Searches only the stored references for a window-level manual one, whereas
        // hasImpliedManualWindowRedirect asks the per-window data for its computed update type
        // instead.
        IRedirectCondition condition = new IRedirectCondition()
        {
            public boolean isMatch(WindowRedirectReference redirect)
            {
                return !redirect.isSubwindows && redirect.updateType == CompositeUpdateType.Manual;
            }
        };

        return findRedirect(window, condition) != null;
    }

    public boolean hasImpliedManualWindowRedirect(Window window)
    {
        PerWindowData windowData = perWindowMap.get(window.getXID());
        // True when the computed current update type is Manual, whatever redirect produced it.
        return windowData != null && windowData.getCurrentUpdateType() == CompositeUpdateType.Manual;
    }

    public boolean hasSubWindowRedirect(Window window)
    {
        IRedirectCondition condition = new IRedirectCondition()
        {
            public boolean isMatch(WindowRedirectReference redirect)
            {
                return redirect.isSubwindows;
            }
        };

        return findRedirect(window, condition) != null;
    }

    public boolean hasManualSubwindowRedirect(Window window)
    {
        IRedirectCondition condition = new IRedirectCondition()
        {
            public boolean isMatch(WindowRedirectReference redirect)
            {
                return redirect.isSubwindows && redirect.updateType == CompositeUpdateType.Manual;
            }
        };

        return findRedirect(window, condition) != null;
    }

    @Nullable
    public CompositeUpdateType getCurrentUpdateType(@NotNull Window window)
    {
        // Null means the window has no entry; both redirectWindow and unredirectWindow capture
        // this value before changing registrations so that configureShadowUpdate can see the
        // transition.
        PerWindowData windowData = perWindowMap.get(window.getXID());
        return windowData == null ? null : windowData.getCurrentUpdateType();
    }

    public void redirectWindow(@NotNull WindowRedirectReference requestReference)
    {
        // An explicit window request makes the window the owner of its own redirected hierarchy.
        redirectWindow(requestReference, requestReference.window, requestReference.window, requestReference.updateType);
    }

    /**
     * Registers one redirect, then swaps the surface when needed and propagates to children. For
     * example, an explicit redirect of W with child C registers W with count 1 and gives it a
     * WindowSharedUnique surface owned by W. The implied pass then registers C with owner W and
     * gives C a surface shared with W.
     */
    public void redirectWindow(@Nullable WindowRedirectReference requestReference, @NotNull Window window, @Nullable Window redirectOwner, @NotNull CompositeUpdateType updateType)
    {
        // Input-only windows have no content to redirect, so they are skipped both here and when
        // reached as children.
        if (!window.isIOWindow())
            return;

        // The parent of the redirected window hierarchy is the window which corresponds
        // to the surface/backing-store.  If window and redirectOwner are the same,
        // then you know you are dealing with the parent window.
        boolean redirectedHierarchyParent = window == redirectOwner;

        logger.debug("redirectWindow({}, {}, {})", requestReference == null ? "implied" : "explicit", window.getXID(),
                updateType);
        logger.debug("Parent of redirected hierarchy: {}", redirectedHierarchyParent);

        if (requestReference != null)
        {
            // An explicit request must name this very window and be a window-level, not a
            // subwindow, redirect.
            assert requestReference.window == window;
            assert !requestReference.isSubwindows;
        }

        // Without an explicit owner, this window is the start of the redirection.
        redirectOwner = (redirectOwner == null ? window : redirectOwner);
        // Only the hierarchy parent can force a surface change on an owner change; implied child
        // redirects reuse the surface they got on their first redirect.
        boolean needNewSurface = redirectedHierarchyParent;

        // Remember the update type from before this redirect is registered.
        CompositeUpdateType oldUpdateType = getCurrentUpdateType(window);

        PerWindowData windowData =
            registerRedirectForWindow(requestReference, window, redirectOwner, updateType, false, needNewSurface);

        // A count of 1 means this call registered the window's first redirect; a second client
        // redirecting the same window sees 2 and keeps the existing surface unless the owner
        // changed.
        int currentRedirectCount = windowData.getRedirectCount();
        boolean isFirstRedirect = currentRedirectCount == 1;
        // Compared before the owner is updated. For example, child C first got an implied redirect
        // under parent P; an explicit redirect of C itself changes the owner from P to C, so C
        // gets a surface of its own.
        boolean ownerChanged = windowData.getRedirectOwner() != redirectOwner;

        if (ownerChanged)
            windowData.setRedirectOwner(redirectOwner);

        assert !needNewSurface || redirectedHierarchyParent || isFirstRedirect;

        // Use a new surface if this is the first redirect (however multiple clients can
        // create redirects), or if the parent of the redirected hierarchy got a new owner.
        if (isFirstRedirect || (needNewSurface && ownerChanged))
        {
            // A realized window is unrealized and flushed before its drawable is replaced, then
            // realized again, so its visible panel is rebuilt against the new surface.
            boolean replacingPanel = window.isRealized();
            if (replacingPanel)
            {
                window.getVisibleSurface().ddxUnrealizeWindow();
                window.getServer().getUnrealizeManager().flushUnrealizes();
            }

            IDDXWindow oldSurface = window.getDDXWindow();
            IDDXWindow newSurface = new WindowSharedUnique(redirectOwner, window);

            // Forced backing store keeps the redirected content retained; it is removed only when
            // the last redirect goes in unredirectWindow.
            window.addForcedBackingStore(ForcedBackingStore.ON_FOR_COMPOSITE);

            window.setDDXDrawable(newSurface);
            // Extents are recomputed for the new drawable. Clip list and border clip are reset to
            // the full border size, so nothing of the redirected window is clipped away by
            // overlapping siblings.
            window.updateExtents();

            window.setClipList(window.getBorderSize());
            window.setBorderClip(window.getBorderSize());

            if (replacingPanel)
            {
                window.getVisibleSurface().ddxRealizeWindow(true);
                // Content moves only after re-realizing and only when this window owns the new
                // surface, using a plain blit with no dirty marking.
                if (isSurfaceOwner(window))
                    copySurfaceContent(window, oldSurface, newSurface, false);
            }

            // The old surface drops its backing store over the backing clip, whether or not the
            // window was realized.
            oldSurface.discardBackingStore(window.getBackingClip());
        }

        // Redirect the subwindows once this window has been set up.
        redirectSubwindows(null, window, redirectOwner, updateType);

        // Runs after the children are done, comparing the type captured before registration with
        // the type now in effect; a second redirect of the same type changes nothing.
        configureShadowUpdate(window, oldUpdateType, windowData.getCurrentUpdateType());
    }

    /**
     * Configure whether the window is redirected for automatic update, or not.
     * Redirect is already configured prior to invoking this function;
     * this routine is responsible for setting up automatic-mode redirect, including
     * the initial dirty-area copy from the shadow surface content to the visible panel surface.
     * <p/>
     * If automatic update is set, then ShadowCopyDirtyAreaManager is configured for the window,
     * which will copy shadow to visible for dirty-areas during each presentation-refresh cycle.
     * If not (manual-mode), the ShadowCopyDirtyAreaManager is removed and its remaining
     * dirty areas are flushed.
     *
     * @param oldUpdateType previous configured update type, from before current operation.
     *                      This may be null if the window was previously unredirected.
     */
    private static void configureShadowUpdate(Window window, CompositeUpdateType oldUpdateType, CompositeUpdateType currentUpdateType)
    {
        logger.debug("configureShadowUpdate: {}", window.getXID(), oldUpdateType, currentUpdateType);

        // Traced cases: null to Automatic installs the shadow manager; Automatic to Manual or to
        // null takes the else branch; Manual to Manual leaves everything alone. Null to Manual
        // also takes the else branch and flushes whatever manager was installed.
        if (oldUpdateType != currentUpdateType)
        {
            // If the update type changed, then install or remove the ShadowCopyDirtyAreaManager.
            BaseWindowPresentation presentation = (BaseWindowPresentation) window.getDDXWindow().getPresentation();
            if (currentUpdateType == CompositeUpdateType.Automatic)
            {
                logger.debug("Install ShadowCopyDirtyAreaManager: {}", window.getXID());

                IDDXWindow surface = window.getDDXWindow();
                // The shadow manager gets both the redirected surface and the visible surface, so
                // it can copy dirty areas from one to the other.
                presentation.setDirtyManager(new ShadowCopyDirtyAreaManager(window, surface, window.getVisibleSurface()));

                // Mark the whole window as damaged and dirty, so the shadow content gets copied.
                if (window.isRealized())
                {
                    // The border size is in absolute coordinates, as the following translate
                    // shows; for a window at (100,50) with a 200 by 200 border box, the region
                    // becomes (0,0) to (200,200) before damage is reported.
                    RegionWriter relativeBorderSize = RegionFactory.getInstance().createRegionWriter(window.getBorderSize());

                    logger.debug("relativeBorderSize: {}", window.getXID(), relativeBorderSize);

                    // Make the region relative to the window origin.
                    relativeBorderSize.translate(-window.getX(), -window.getY());

                    logger.debug("relativeBorderSize translated: {}", relativeBorderSize);

                    window.notifyDamageRegion(relativeBorderSize);

                    // Translate the region into surface coordinates before marking the presentation dirty.
                    Point translation = surface.convertPointToSurface(new Point(window.getX(), window.getY()));
                    // The surface position of the window origin is added back, so the dirty area
                    // lines up with the window's place inside a shared surface.
                    relativeBorderSize.translate((int) translation.getX(), (int) translation.getY());

                    logger.debug("relativeBorderSize translated: {}", relativeBorderSize);

                    // Only the bounding box of the region is marked dirty, which can cover more
                    // than the region itself.
                    presentation.dirty(relativeBorderSize.getExtents());
                }
            }
            else
            {
                logger.debug("Stop ShadowCopyDirtyAreaManager: {}", window.getXID());

                // setDirtyManager returns the manager it replaces, so the old one can still be
                // flushed after removal.
                IDirtyAreaManager oldManager = presentation.setDirtyManager(UnrealizedDirtyAreaManager.instance);
                // Flush out the rest of the dirty areas of the old manager.
                oldManager.flushDirty();
            }
        }
    }

    /**
     * Moves content in three stages: visible area, backing-store area, then exposed area. Only the
     * visible stage uses doDirty, which redirect passes as false and unredirect passes as true.
     */
    public static void copySurfaceContent(Window window, IDDXWindow oldSurface, IDDXWindow newSurface, boolean doDirty)
    {
        // Copy the borderClip area for VISIBLE content transfer.
        copyVisibleSurfaceContent(window, oldSurface, newSurface, doDirty, null);

        Region backingClip = window.getBackingClip();
        // The backing stage runs only for an I/O window that has backing store, a non-empty
        // backing clip and an old backing surface; the new surface is then expected to have one
        // too.
        if (window.isIOWindow() && window.hasBackingStore() && backingClip.isNotEmpty())
        {
            IDDXDrawable oldBackingSurface = oldSurface.getBackingSurface();
            if (oldBackingSurface != null)
            {
                IDDXDrawable newBackingSurface = newSurface.getBackingSurface();

                assert newBackingSurface != null;

                // Blits the backing clip's bounding box from the old backing surface into the
                // backing clip on the new one; the color-model callback supplies null.
                SurfaceHelper.blitAbsolute(
                        oldBackingSurface, backingClip.getExtents(),
                        newBackingSurface, backingClip,
                        new IGetColorModel()
                        {
                            public
                            @Nullable
                            ColorModel getColorModel()
                            {
                                return null;
                            }
                        });
            }
        }

        // Pass the exposed area along to the new surface.

        final RegionWriter exposed;
        try
        {
            // Acquire and release bracket the read of the exposed area; the finally block releases
            // the surface even if the cast or the read throws.
            oldSurface.acquireDrawingSurface();
            // The old surface must also implement IPanelModelAccessor, or the cast throws
            // ClassCastException.
            Point absToSurface = ((IPanelModelAccessor) oldSurface).pmGetAbsoluteToSurfaceTranslation();

            exposed = RegionFactory.getInstance().createRegionWriter(oldSurface.getExposedArea());
            // Subtracting the absolute-to-surface offset turns surface coordinates back into
            // absolute ones; with offset (10,20), an exposed box at (40,30) becomes (30,10).
            exposed.translate(-absToSurface.x, -absToSurface.y);
        }
        finally
        {
            oldSurface.releaseDrawingSurface();
        }

        // The new surface receives the still-pending exposure, so that area is exposed again
        // there.
        newSurface.ddxExposed(exposed);
    }

    /**
     * Copy the visible content of the window from the old surface to the new surface.
     *
     * @param boundingBox optional bounding box, if null no bounding rectangle is imposed.
     */
    public static void copyVisibleSurfaceContent(Window window, IDDXWindow oldSurface, IDDXWindow newSurface, boolean doDirty, @Nullable Box boundingBox)
    {
        logger.debug("copyVisibleSurfaceContent: {}", oldSurface, newSurface);
        logger.debug("boundingBox: {}", boundingBox);

        // Nothing is copied once either surface reports it is done; unredirectWindow marks an old
        // surface done only after its content has been moved.
        if (oldSurface.isSurfaceDone() || newSurface.isSurfaceDone())
        {
            // Do nothing.
            logger.debug("DONE DONE DONE");
        }
        else
        {
            if (!window.isIOWindow())
                return;

            // An empty bounding box means nothing to copy, while a null box imposes no limit.
            if (boundingBox != null && boundingBox.isEmpty())
            {
                logger.debug("EMPTY EMPTY");
                return;
            }

            RegionWriter borderPlusClip = window.getBorderPlusClipSpace();

            logger.debug("window.getBorderPlusClipSpace: {}", borderPlusClip);

            if (boundingBox != null)
            {
                // Restrict the copy area to the bounding box.
                borderPlusClip.intersect(RegionFactory.getInstance().createRegion(boundingBox));

                logger.debug("borderClipPlus intersected: {}", borderPlusClip);

            }

            // Limits the copy to what the new surface retains, after any bounding-box restriction.
            borderPlusClip.intersect(newSurface.ddxGetBackingClip());

            logger.debug("borderClipPlus: {}", borderPlusClip);

            // With doDirty the samples are copied by CopyFromToBySamples with its flag set to
            // true; otherwise the region's bounding box is blitted into the region.
            if (doDirty)
                CopyFromToBySamples.copyFromToSurfaces(
                        window.getScreen(),
                        oldSurface,
                        newSurface,
                        borderPlusClip,
                        true);
            else
            {
                SurfaceHelper.blitAbsolute(
                        oldSurface, borderPlusClip.getExtents(),
                        newSurface, borderPlusClip,
                        new IGetColorModel()
                        {
                            public
                            @Nullable
                            ColorModel getColorModel()
                            {
                                return null;
                            }
                        });
            }
        }
    }

    public void redirectSubwindows(@NotNull WindowRedirectReference requestReference)
    {
        // An explicit subwindow request passes a null owner, so each child becomes the owner of
        // its own hierarchy.
        redirectSubwindows(requestReference, requestReference.window, null, requestReference.updateType);
    }

    /**
     * Registers a subwindow redirect on window and gives each direct I/O child an implied window
     * redirect; deeper descendants are reached through the recursion in redirectWindow.
     */
    private void redirectSubwindows(@Nullable final WindowRedirectReference requestReference, @NotNull final Window window, @Nullable final Window redirectOwner, @NotNull final CompositeUpdateType updateType)
    {
        logger.debug("redirectSubwindows({}, {}, {})", requestReference == null ? "implied" : "explicit", window.getXID(),
                     updateType);

        if (requestReference != null)
        {
            assert requestReference.window == window;
            assert requestReference.isSubwindows;
        }

        // Looked up so it can be skipped; the overlay is a child of the root, so this matters when
        // window is the root.
        final Window overlayWindow = getOverlayWindow(window.getScreen().getMyNum());

        // Registered with isSubwindows true, so the window's own surface is not changed here.
        PerWindowData perWindowData =
                registerRedirectForWindow(requestReference, window, redirectOwner, updateType, true, false);

        window.walkTree(
                new IVisitWindow()
                {
                    // For example, an explicit subwindow redirect on root R with child A, where A
                    // has child A1: A gets owner A and a surface of its own. A's own pass then
                    // gives A1 owner A and a surface shared with A. Only the root of the walk
                    // expands its children.
                    public WalkTree visit(Window child, @Nullable Object data)
                    {
                        // If explicit request, redirectOwner is NULL.
                        Window owner = requestReference != null ? child : redirectOwner;
                        assert owner != null;

                        if (child == window)
                            return WalkTree.WalkChildren;

                        if (child != overlayWindow)
                            redirectWindow(null, child, owner, updateType);

                        return WalkTree.DoNotWalkChildren;
                    }
                }, null);

        // Hook up the reparent listener if this is the first subwindow redirect for this window.
        if (perWindowData.getSubRedirectCount() == 1)
        {
            logger.debug("registerWindowReparentListener");
            // Paired with deregistration in unredirectSubwindows when the sub-redirect count falls
            // back to zero.
            perWindowData.registerWindowReparentListener();
        }

        logger.debug("exit redirectSubwindows: {}", window.getXID());
    }

    /**
     * Finds or creates the window's entry, then records either the explicit reference or an
     * implied redirect of the given type and kind.
     */
    protected PerWindowData registerRedirectForWindow(
            @Nullable WindowRedirectReference requestReference,
            @NotNull Window window,
            @Nullable Window redirectOwner,
            @NotNull CompositeUpdateType updateType,
            boolean isSubwindows,
            boolean surfaceCreated)
    {
        XID windowID = window.getXID();

        PerWindowData windowData = perWindowMap.get(windowID);
        if (windowData == null)
        {
            // The owner stored on creation can be null when the entry is first made from the
            // subwindow path, which passes its own owner argument unchanged.
            windowData = new PerWindowData(window, redirectOwner, !isSubwindows);
            perWindowMap.put(windowID, windowData);
        }

        if (requestReference != null)
            windowData.addRedirect(requestReference);
        else
            windowData.addImplicitRedirect(updateType, isSubwindows);

        return windowData;
    }

    public void unredirectWindow(@Nullable WindowRedirectReference requestReference, @NotNull Window window, @NotNull CompositeUpdateType updateType)
    {
        // Mirrors redirectWindow: input-only windows were never redirected, so they are skipped.
        if (!window.isIOWindow())
            return;

        logger.debug("unredirectWindow({}, {}, {})", requestReference == null ? "implied" : "explicit", window.getXID(),
                     updateType);

        // for pre/post change info.
        CompositeUpdateType oldUpdateType = getCurrentUpdateType(window);

        // Unregistering first means the counts below already exclude this redirect; the entry may
        // already have left perWindowMap while windowData is still used here.
        PerWindowData windowData = unregisterRedirectForWindow(requestReference, window, updateType, false);

        boolean redirectedHierarchyParent = (window == windowData.getRedirectOwner());
        boolean wasLastRedirect = windowData.getRedirectCount() == 0;

        // Children lose their implied redirects before this window's surface is replaced.
        unredirectSubwindows(null, window, updateType);

        logger.debug("wasLastRedirect: {}", wasLastRedirect);
        logger.debug("redirectedHierarchyParent: {}", redirectedHierarchyParent);

        logger.debug("Explicit RedirectCount: {}", windowData.getExplicitRedirectCount());

        // Replace the surface on the last redirect, or on the last explicit redirect
        // of the parent of a redirected hierarchy.
        if (wasLastRedirect || (redirectedHierarchyParent && windowData.getExplicitRedirectCount() == 0))
        {
            // As in redirectWindow, a realized window is unrealized and flushed before the
            // drawable swap and realized again afterwards.
            boolean replacingPanel = window.isRealized();
            if (replacingPanel)
            {
                window.getVisibleSurface().ddxUnrealizeWindow();
                window.getServer().getUnrealizeManager().flushUnrealizes();
            }

            IDDXWindow oldSurface = window.getDDXWindow();
            IDDXWindow newSurface;

            // With no redirects left the window returns to its shared surface. Otherwise it still
            // has implied redirects and gets a WindowSharedUnique owned by the first window,
            // starting at itself and going up, that owns its hierarchy.
            if (wasLastRedirect)
                newSurface = window.getSharedSurface();
            else
            {
                newSurface = new WindowSharedUnique(findRedirectedParentOwner(window), window);
            }

            if (wasLastRedirect)
                window.removeForcedBackingStore(ForcedBackingStore.ON_FOR_COMPOSITE);

            window.setDDXDrawable(newSurface);

            if (replacingPanel)
            {
                window.getVisibleSurface().ddxRealizeWindow(true);
                // Back on screen, the window may show only within the root window's area, unlike
                // the unclipped redirected state.
                clipWindowToVisibleArea(window);
                // Here the copy marks dirty areas, so the restored visible content is presented.
                if (isSurfaceOwner(window))
                    copySurfaceContent(window, oldSurface, newSurface, true);
            }

            // When the old surface object is reused, there is nothing to carry over.
            if (oldSurface != newSurface)
            {
                // Preserve the backing-store content in the new surface.
                Region backingClip = window.getBackingClip();
                if (window.hasBackingStore() && backingClip.isNotEmpty())
                    newSurface.saveDoomedAreas(backingClip, new Point(0, 0));
            }

            // The old surface is marked done only when the per-window data reports that a surface
            // was created.
            IDDXWindow discardSurface = windowData.isSurfaceCreated() ? oldSurface : null;

            if (discardSurface != null)
                discardSurface.doneWithSurface();
        }
        else
        {
            // The surface stays as it is, and only shadow copying is reconsidered for the changed
            // update type.
            configureShadowUpdate(window, oldUpdateType, windowData.getCurrentUpdateType());
        }
    }

    /**
     * Walks from child upward and returns the first window whose entry names itself as redirect
     * owner; each window visited must have an entry, as the assertion requires.
     */
    private Window findRedirectedParentOwner(@NotNull Window child)
    {
        Window owner;
        for (owner = child; owner != null; owner = owner.getParent())
        {
            PerWindowData windowData = perWindowMap.get(owner.getXID());

            assert windowData != null;

            if (windowData.getRedirectOwner() == owner)
                return owner;
        }

        assert owner != null;
        return child;
    }

    // Restricts the border clip and clip list of the window to the area of the root window.
    private void clipWindowToVisibleArea(@NotNull Window window)
    {
        // For example, a border clip from (-50,0) to (150,100) against a root from (0,0) to
        // (1024,768) becomes (0,0) to (150,100).
        final Region visibleArea = RegionUtil.intersect(window.getBorderClip(), window.getRootWindow().getWinSize());

        window.setBorderClip(visibleArea);
        window.setClipList(visibleArea);
    }

    /**
     * Removes one subwindow redirect from window and one implied redirect of the same update type
     * from each direct I/O child; implied removal matches by type, so updateType must equal the
     * type that was registered.
     */
    public void unredirectSubwindows(@Nullable final WindowRedirectReference requestReference, @NotNull final Window window, @NotNull final CompositeUpdateType updateType)
    {
        logger.debug("unredirectSubwindows({}, {}, {})", requestReference == null ? "implied" : "explicit",
                     window.getXID(), updateType);

        final Window overlayWindow = getOverlayWindow(window.getScreen().getMyNum());

        PerWindowData windowData = unregisterRedirectForWindow(requestReference, window, updateType, true);

        // Zero means this call removed the last subwindow redirect, undoing the registration done
        // when the count first reached 1.
        boolean wasLastRedirect = windowData.getSubRedirectCount() == 0;

        // Reparent listener no longer needed, since subwindows are not redirected any longer.
        if (wasLastRedirect)
        {
            logger.debug("deregisterWindowReparentListener");
            windowData.deregisterWindowReparentListener();
        }

        // Same direct-child walk as redirectSubwindows, again skipping the overlay; each child's
        // own unredirect handles its descendants.
        window.walkTree(new IVisitWindow()
        {
            public WalkTree visit(Window child, @Nullable Object data)
            {
                if (child == window)
                    return WalkTree.WalkChildren;

                if (child != overlayWindow)
                    unredirectWindow(null, child, updateType);

                return WalkTree.DoNotWalkChildren;
            }
        }, null);

    }

    /**
     * Removes one explicit or implied redirect. The entry is destroyed and dropped once it has no
     * update type and no subwindow redirect, but it is still returned so callers can read its
     * final counts.
     */
    protected PerWindowData unregisterRedirectForWindow(@Nullable WindowRedirectReference requestReference, @NotNull Window window, @NotNull CompositeUpdateType updateType, boolean isSubwindows)
    {
        PerWindowData windowData = perWindowMap.get(window.getXID());
        assert windowData != null;

        if (requestReference != null)
            windowData.removeRedirect(requestReference);
        else
            windowData.removeImplicitRedirect(updateType, isSubwindows);

        logger.debug("currentUpdateType, sub-redirectCount: {}", window.getXID(), windowData.getCurrentUpdateType(),
                     windowData.getSubRedirectCount());
        if (windowData.getCurrentUpdateType() == null && windowData.getSubRedirectCount() == 0)
        {
            windowData.destroy();
            perWindowMap.remove(window.getXID());
        }

        return windowData;
    }

    /**
     * Matches a window-level redirect by client and update type, for example to undo a client's
     * own redirect; with no match it throws BadValue carrying the window ID.
     */
    public WindowRedirectReference findWindowRedirectResource(final Client client, Window window, final CompositeUpdateType updateType) throws ErrorException
    {
        IRedirectCondition condition = new IRedirectCondition()
        {
            public boolean isMatch(WindowRedirectReference redirect)
            {
                return !redirect.isSubwindows && redirect.client == client && redirect.updateType == updateType;
            }
        };

        WindowRedirectReference redirect = findRedirect(window, condition);
        if (redirect == null)
            throw new ErrorException("Client has not redirected this window for this updateType",
                                     ErrorCode.BadValue, window.getXID().value());

        return redirect;
    }

    /**
     * Same lookup for subwindow redirects, with the same BadValue error on a miss.
     */
    public WindowRedirectReference findSubwindowsRedirectResource(final Client client, Window window, final CompositeUpdateType updateType) throws ErrorException
    {
        IRedirectCondition condition = new IRedirectCondition()
        {
            public boolean isMatch(WindowRedirectReference redirect)
            {
                return redirect.isSubwindows && redirect.client == client && redirect.updateType == updateType;
            }
        };

        WindowRedirectReference redirect = findRedirect(window, condition);
        if (redirect == null)
            throw new ErrorException("Client has not redirected subwindows of this window for this updateType",
                                     ErrorCode.BadValue, window.getXID().value());

        return redirect;
    }

    ///////////////////////////////////////////////////////////
    // Border-clip of a window while it is redirected.

    public RegionWriter copyBorderClip(Window window)
    {
        // While redirected, the border clip saved in the entry is used; otherwise the window's
        // live border clip is used.
        PerWindowData windowData = perWindowMap.get(window.getXID());
        return RegionFactory.getInstance().createRegionWriter(
                windowData != null
                        ? windowData.getBorderClip()
                        : window.getBorderClip());
    }

    public void setRedirectBorderClip(Window window, Region compositeBorderClip)
    {
        // The window must already have an entry, so this is valid only while it is redirected.
        PerWindowData windowData = perWindowMap.get(window.getXID());
        assert windowData != null;
        windowData.setBorderClip(compositeBorderClip);
    }

    public Region getRedirectedBorderClip(Window window)
    {
        // Same precondition: an entry must exist, or the assertion fails when enabled.
        PerWindowData windowData = perWindowMap.get(window.getXID());
        assert windowData != null;
        return windowData.getBorderClip();
    }
}
