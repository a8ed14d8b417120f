package com.meldavex.rx.xserver.dix.windowconfig;

import com.meldavex.rx.xserver.ddx.javami.includeinferiors.ICalcIncludeInferiorsRegion;
import com.meldavex.rx.xserver.ddx.javami.surface.combiner.ISurfaceCombiner;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.damage.WindowOpsDamageTracker;
import com.meldavex.rx.xserver.dix.gc.SubwindowMode;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionUtil;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.AfterValidate;
import com.meldavex.rx.xserver.dix.structures.BeforeValidate;
import com.meldavex.rx.xserver.dix.structures.VTKind;
import com.meldavex.rx.xserver.dix.window.Gravity;
import com.meldavex.rx.xserver.dix.window.IVisitWindow;
import com.meldavex.rx.xserver.dix.window.WalkTree;
import com.meldavex.rx.xserver.dix.xevent.ConfigureNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.ConfigureRequestEvent;
import com.meldavex.rx.xserver.dix.xevent.NotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.ResizeRequestEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;
import com.meldavex.rx.xserver.extensions.xinput.EventDeliveryData;
import com.meldavex.rx.xserver.protocol.Event;

import java.awt.Point;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Common class to process all RECONFIGURE operations which need some sub-processing.
 */
public class ConfigureWindowConfigurator extends ConfiguratorBase {
    @NotNull
    protected final Window configWindow;
    protected final ConfigureWindowData oldConfig;
    protected final ConfigureWindowData newConfig;
    protected final int maskBits;
    protected final RegionWriter[] gravitate;
    protected final boolean wasViewable;
    protected final boolean hadBackingStore;
    protected final RegionWriter oldBackingClip;
    protected final RegionWriter oldVisibleRegion;
    protected final RegionWriter borderVisible;
    protected final boolean updatePresentation;
    protected final Boolean managedXY;
    @Nullable protected RegionWriter oldWinClip;
    protected RegionWriter bsExposed;

    // Removes the areas already copied by window gravity from the exposures of marked windows
    private static final IVisitWindow subtractWinGravityAreasFromExposures = new IVisitWindow(){
        @Override
        @NotNull
        public WalkTree visit(@NotNull Window child, Object data) {
            // An unmarked child is not revalidated, so its subtree is skipped.
            if (child.isMarked()) {
                final AfterValidate after = child.getAfterValidate();
                final Region valid = (Region) data;
                after.getExposed().subtract(child.getClipList(), valid);
                // Border exposure is reset to the full border, less what the gravity copy already
                // supplied.
                after.getBorderExposed().copy(child.getBorderOnlySpace());
                after.getBorderExposed().subtract(valid);
                return WalkTree.WalkChildren;
            } else
                return WalkTree.NoMatch;
        }
    };


    /**
     * @param newConfig Reconfiguration data.
     * @param maskBits Fields which are specified. A ConfigureWindow request may specify only a part of the configuration.
     * @param updatePresentation Whether the presentation should be updated after configuring.
     * @param managedXY True/False means change the managed flag. null means don't change anything.
     */
    public ConfigureWindowConfigurator(@NotNull Window window, ConfigureWindowData newConfig, int maskBits, Client requestClient,
                                       boolean updatePresentation, Boolean managedXY)
    {
        // Validation runs from the parent, since siblings may be affected too.
        super(window.getParentForNonRoot(), VTKind.Other, requestClient);
        configWindow = window;
        this.newConfig = newConfig;
        this.maskBits = maskBits;
        this.updatePresentation = updatePresentation;
        this.managedXY = managedXY;

        oldWinClip = null;
        // Snapshot taken before any change. Every old/new comparison depends on it.
        oldConfig = new ConfigureWindowData(configWindow);

        wasViewable = configWindow.isViewable();
        hadBackingStore = configWindow.hasBackingStore();
        // Empty regions instead of null, so later unions and subtractions need no null checks.
        oldBackingClip = hadBackingStore ? RegionFactory.getInstance().createRegionWriter(configWindow.getBackingClip()) :
            RegionFactory.getInstance().createRegionWriter();
        oldVisibleRegion = wasViewable ? RegionFactory.getInstance().createRegionWriter(configWindow.getBorderClip()) :
            RegionFactory.getInstance().createRegionWriter();
        // One slot per gravity, indexed by ordinal. Null means no region was collected for that
        // gravity.
        gravitate = new RegionWriter[Gravity.values().length];
        borderVisible = RegionFactory.getInstance().createRegionWriter();
        bsExposed = null;
    }

    /**
     @return Whether any actual reconfigure should be applied in this ConfigureWindowRequest. This function sends us back when there's a redirection
     or no change in geometry.
     */
    @Override
    public boolean shouldConfigure() {
        // If the request was redirected as a ConfigureRequest, nothing is configured here.
        boolean doConfigure = !didSubstructureRedirect();
        if (doConfigure) {
            // Must run before the geometry test: a delivered ResizeRedirect resets the new size,
            // so isResized turns false and only a move or restack may remain.
            handleResizeRedirect();
            doConfigure = isGeometryChanging()  ||  isRestacked();
        }
        return doConfigure;
    }


    /**
     * Operations we have to carry out to setup for configuration
      */
    @Override
    public void beforeConfiguration() {
        super.beforeConfiguration();
        // Old clip is kept only when bits will be copied. Otherwise it stays empty, so later
        // unions and copies are no-ops.
        oldWinClip = wasViewable && effectiveBitGravity() != Gravity.ForgetGravity ?
            RegionFactory.getInstance().createRegionWriter(configWindow.getClipList()) : // save old clip for bitblting
            RegionFactory.getInstance().createRegionWriter();

        // config notify
        sendConfigureNotify();
        if (wasViewable) {
            // core resizing
            if (isResized()) {
                setupWinGravity();
            } else if (isMoved() && configWindow.getDDXWindow().isDDXSingleSurface()) {
                // On a pure move the whole old visible area is copied as one NorthWest region.
                gravitate[Gravity.NorthWestGravity.ordinal()] = RegionFactory.getInstance().createRegionWriter(oldVisibleRegion);
                Window srcWindow = configWindow.getScreen().getRootWindow();
                final ISurfaceCombiner srcInferiorsSupport = srcWindow.getDDXWindow().getCombinerForSource(SubwindowMode.IncludeInferiors,
                                                new ICalcIncludeInferiorsRegion() {
                                                    @Override
                                                    public Region getAbsoluteArea() {
                                                        return oldVisibleRegion;
                                                    }
                                                });
                // Runs while the window still has its old geometry, so the root combiner works on
                // the old visible area with IncludeInferiors.
                srcInferiorsSupport.beforeDrawing();
                srcInferiorsSupport.afterDrawing();
            }
            orAnyMarked(screen.markOverlappedWindows(configWindow, configWindow, pLayerWin));
            // Needs the marks set by markOverlappedWindows just above.
            computeOldBorderVisible(); // wants marks
        }
    }

    @Override
    public void windowConfiguration() {
        // update the size
        configWindow.setBorderWidth(newConfig.getBorderWidth());
        // Coordinates are cast to short, so values outside the short range wrap.
        configWindow.setOriginOutsideBorder((short)newConfig.getBorderOrigin().x, (short) newConfig.getBorderOrigin().y);
        configWindow.setSize(newConfig.getWidth(), newConfig.getHeight());
        configWindow.updateExtents();

        // resize children windows
        configWindow.resizeChildrenWinSize(newX() - oldX(), newY() - oldY(), diffWidth(), diffHeight());

        if (managedXY != null)
            configWindow.setManagedLocation(managedXY);

        // Kept for beforeValidate, which marks from this sibling when the window is its own layer
        // window.
        topSiblingAffected = configWindow.moveAbove(newConfig.getStackingSibling());

        // Only top-level windows are reported to the manager. The window is placed above its new
        // next sibling, or at the bottom when it has none.
        if (parentWin.isRoot()  &&  isRestacked()) {
            final TopLevelWindowManager topLevelWindowManager = configWindow.getScreen().getTopLevelWindowManager();
            Window sibling = configWindow.getNextSib();
            topLevelWindowManager.restackWindow(configWindow.getXID(), sibling != null ? sibling.getXID() : TopLevelWindowManager.STACK_AT_BOTTOM_XID);
        }
        // update drawable, if single-surface, and if composite redirected, and if moved.
        if (configWindow.getDDXWindow().isDDXSingleSurface()  &&  configWindow.isCompositeRedirected()  &&  isMoved())
            WindowOpsDamageTracker.notifyThisWindow(configWindow, configWindow.getWinSize());
    }

    @Override
    public void beforeValidate() {
        if (wasViewable) {
            final Window layerWindow = getLayerWindow();
            // Marks again with the new geometry, so both old and new overlaps are revalidated.
            orAnyMarked(screen.markOverlappedWindows(configWindow, layerWindow.equals(configWindow) ? topSiblingAffected : layerWindow, null));
            if (configWindow.isMarked()) {
                final BeforeValidate before = configWindow.getBeforeValidate();
                before.setResized();
                before.setBorderVisible(borderVisible);
            }
            checkSaveUnders();
        }
    }

    @Override
    public void afterValidatePreExposures() {

        // Exposure starts as the whole new clip list. Copied areas are subtracted below.
        if (wasViewable  &&  configWindow.isMarked())
            configWindow.getAfterValidate().getExposed().copy(configWindow.getClipList());

        final GravityData data = new GravityData(effectiveBitGravity());

        // Must run before the backing store step, because it can add saved doomed areas to
        // oldBackingClip, which translateBackingStore then uses.
        computeVisibleBitGravityArea(data);

        gravitateOrDiscardBackingStore(data);

        RegionWriter alreadyCopied = RegionFactory.getInstance().createRegionWriter();
        for (Gravity gravity: Gravity.values()) {
            final int index = gravity.ordinal();
            if (gravitate[index] == null)
                continue;

            // first move the regions all back to their new location and then
            // move them as a whole to their old location

            final GravityData gravityData = new GravityData(gravity);
            if (configWindow.getDDXWindow().isDDXSingleSurface()) {
                // Keep only bits visible both before and after the change. Shift to the new spot,
                // clip to the new border clip, then shift back, since the copy reads from old
                // coordinates.
                gravitate[index].intersect(oldVisibleRegion);
                gravitate[index].translate(gravityData.translateToNewCoords.x, gravityData.translateToNewCoords.y);
                gravitate[index].intersect(configWindow.getBorderClip());
                gravitate[index].translate(gravityData.translateToOldCoords.x, gravityData.translateToOldCoords.y);
            }

            // Regions are handled in gravity ordinal order. A pixel already copied for an earlier
            // gravity is not copied again.
            gravitate[index].subtract(alreadyCopied);
            alreadyCopied.union(gravitate[index]);
            if (configWindow.getDDXWindow().isDDXSingleSurface()) {
                // With separate surfaces only the effective bit gravity is copied, using the old
                // clip, and other gravity regions are skipped.
                configWindow.getDDXWindow().ddxCopyWindow(gravityData.gravityShift, gravitate[index], oldX(), oldY(), oldConfig.getBorderWidth());
            } else // different surfaces only one gravity region is copied up to the new visible area of the window
                if (gravity == effectiveBitGravity())
                    configWindow.getDDXWindow().ddxCopyWindow(gravityData.gravityShift, oldWinClip, oldX(), oldY(), oldConfig.getBorderWidth());

            // From here the region is in new coordinates, which is what the exposure and child
            // subtractions below need.
            gravitate[index].translate(gravityData.translateToNewCoords.x, gravityData.translateToNewCoords.y);

            // these are already set on the new positions
            if (configWindow.getDDXWindow().isDDXSingleSurface())
                oldVisibleRegion.subtract(gravitate[index]);

            if (isResized()) {
                for (Window child: configWindow.childrenFirstToLast()) {
                    if (child.getWinGravity() == gravity) {
                        // Only the part of the child's border clip that was gravitated is removed
                        // from the exposures of marked windows below it.
                        RegionWriter tempRegion = com.meldavex.rx.xserver.dix.region.RegionUtil.intersect(
                                child.getBorderClip(),
                                gravitate[index]);
                        child.walkTree(subtractWinGravityAreasFromExposures, tempRegion);
                    }
                }
            }

            // Do these operations *only* on the effective gravity
            if (gravity == effectiveBitGravity()  &&  configWindow.isMarked()) {
                AfterValidate after = configWindow.getAfterValidate();
                // On a single surface the gravity region (now in new coordinates) is what was
                // copied. Otherwise the old clip was the only source.
                Region bitsCopied = configWindow.getDDXWindow().isDDXSingleSurface()  ?  gravitate[index] : oldWinClip;
                after.getExposed().subtract(bitsCopied);

                // After moving bits, see if backingstore would have re-copied over
                // these bits. If so, then the backing stores had exposures in the
                // destination, so we have to generate some, too
                RegionWriter obscuring = com.meldavex.rx.xserver.dix.region.RegionUtil.intersect(bsExposed, bitsCopied);
                // Areas both restored by the backing store and covered by copied bits are removed
                // from bsExposed, so they raise no exposure.
                if (obscuring.isNotEmpty()) {
                    bsExposed.subtract(obscuring);
                    if (configWindow.getDDXWindow().isDDXSingleSurface())  {
                        configWindow.getDDXWindow().saveDoomedAreas(obscuring, new Point(0,0));
                    }
                }
            }
            // Clears the slot so each gravity is handled once.
            gravitate[index] = null;
        }
    }


    /**
     * Compute what part of the old location of the window are still visible
     * after we resize ourselves, and add it to the region of the effective bit gravity.
     *
     * @param data Gravity data of the effective bit gravity.
     */
    private void computeVisibleBitGravityArea(final GravityData data) {
        if (wasViewable) {

            assert oldWinClip != null;
            // Work in new coordinates. Doomed areas are old clip parts that fall outside the new
            // clip list.
            oldWinClip.translate(data.translateToNewCoords.x, data.translateToNewCoords.y);
            RegionWriter doomedAreas = RegionUtil.subtract(oldWinClip, configWindow.getClipList());
            if (!configWindow.hasBackingStore())
                oldWinClip.intersect(configWindow.getClipList());

            // clip to what's on the screen
            // keep shrinking this down as more pieces of oldClip are seen which whose gravity
            // is StaticGravity
            if (configWindow.getDDXWindow().isDDXSingleSurface()) {
                // Pieces of the old clip that fall inside a region gathered for a later gravity,
                // up to StaticGravity, belong to children moved by their own win gravity. They are
                // taken out of the bit gravity copy and treated as doomed.
                for (int index = effectiveBitGravity().ordinal() + 1; index <= Gravity.StaticGravity.ordinal(); index++) {
                    if (gravitate[index] == null)
                        continue;

                    RegionWriter doomedArea = com.meldavex.rx.xserver.dix.region.RegionUtil.intersect(oldWinClip, gravitate[index]);
                    doomedAreas.union(doomedArea);
                    assert oldWinClip != null;
                    oldWinClip.subtract(doomedArea);
                }

                // Save the areas which are no longer visible into backing store
                if (doomedAreas.isNotEmpty()  &&  configWindow.hasBackingStore()) {
                    // The doomed pixels still sit at the old location, so the region is moved back
                    // before saving.
                    doomedAreas.translate(data.translateToOldCoords.x, data.translateToOldCoords.y);    // to old coords
                    configWindow.getDDXWindow().saveDoomedAreas(doomedAreas, null, data.translateToOldCoords);
                    oldBackingClip.union(doomedAreas);
                }
            }

            assert oldWinClip != null;
            // Back to old coordinates, since ddxCopyWindow reads the source from the old position.
            oldWinClip.translate(data.translateToOldCoords.x, data.translateToOldCoords.y);
            final int index = effectiveBitGravity().ordinal();
            if (gravitate[index] != null) {
                gravitate[index].union(oldWinClip);
            } else
                gravitate[index] = oldWinClip;
        }
    }

    /**
     * Call the DDX as necessary to gravitate (move) or discard the window's backing store.
     * Discarding translates the backing store with an empty region.
     * @param data Prefetched progress indicator for gravity.
     */
    private void gravitateOrDiscardBackingStore(final GravityData data) {
        // Translating needs backing store both before and after. A window that lost it or never
        // had it is still discarded when it is an IO window.
        if (configWindow.hasBackingStore()  && hadBackingStore) {
            if (effectiveBitGravity() == Gravity.ForgetGravity) {
                discardBackingStore(data.gravityShift);
            } else {
                translateBackingStore(data.gravityShift);
            }
        }
        else if(configWindow.isIOWindow())
            discardBackingStore(data.gravityShift);
    }
    private void translateBackingStore(Point gravityShift) {
        bsExposed = configWindow.getDDXWindow().translateBackingStore(gravityShift, oldBackingClip, oldX(), oldY(), oldConfig.getBorderWidth());
    }

    private void discardBackingStore(Point gravityShift) {
        bsExposed = configWindow.getDDXWindow().translateBackingStore(gravityShift, RegionFactory.getInstance().getEmptyRegion(), oldX(), oldY(), oldConfig.getBorderWidth());
    }

    @Override
    public void afterValidateExposures() {
        // bsExposed stays null when neither backing store branch ran.
        if (bsExposed != null  &&  bsExposed.isNotEmpty())
            screen.windowExposures(configWindow, null, bsExposed);

        // handle any other exposure and re-validate SaveUnder clips if we found windows with them
        if (isAnyMarked()) {
            screen.handleExposures(getLayerWindow().getParent());
            postUpdateSaveUnders();
        }

        configWindow.getDDXWindow().ddxConfigureComplete(updatePresentation);

        // the drawable has changed location, update the presentation
        if (configWindow.isViewable()) {
            // Repositioning happens only when a presentation update was asked for.
            if (updatePresentation  &&  (isGeometryChanging() || isMoved())) {
                positionWindowAndChildren();
            }
            if (isRestacked())
                configWindow.getDDXWindow().ddxStackWindow(updatePresentation);
            // Dirty the presentation to force it to compose
            configWindow.getDDXWindow().getPresentation().dirtyAll();
        }
        configWindow.getDDXWindow().ddxFlushUnrealizes();
    }

    private void positionWindowAndChildren() {
        configWindow.getDDXWindow().ddxPositionWindow(! configWindow.isManagedLocation());
        // A move without geometry change repositions only this window. Children are walked only
        // when size, border or origin changed.
        if (isGeometryChanging()) {
            IVisitWindow positionChildProc = new IVisitWindow() {
                @Override
                public WalkTree visit(Window window, Object data) {
                    if (window.isViewable())
                        window.getDDXWindow().ddxPositionWindow(false);
                    return WalkTree.WalkChildren; //this is a recursive function, must keep going to detect viewable.
                }
            };
            for (Window myChild : configWindow.childrenFirstToLast()) {
                myChild.walkTree(positionChildProc, null);
            }
        }
    }

    @Override
    public void updatePointer() {
        if (configWindow.isMappedAndRealized())
            windowsRestructured();

        if (isGeometryChanging())
            configWindow.getServer().getGlobals().getInputInfo().getPointer().checkCursorConfinement(configWindow);
    }

    private void computeOldBorderVisible() {
        /* Figure out the previous location of the border, if necessary.  If the window
         * was shrunk, we need to force it to repaint anyway, so act as if it were
         * totally obscured previously.
         * No need to do this for sfc per window, we only set the viewable(present)
         * flag on those windows.
         */
        if (configWindow.getDDXWindow().isDDXSingleSurface()) {
            // Skipped for a plain move of a window whose border is not a pixel.
            if (isResized()  &&  configWindow.hasBorder()  &&
               (configWindow.isBorderIsPixel() ||  ! isMoved())) {
                // A window that grew in place repaints its whole border clip. A moved or shrunk
                // one repaints only the border space.
                if (! isMoved() && ! isShrinking()) {
                    borderVisible.copy(configWindow.getBorderClip());
                } else {
                    borderVisible.copy(configWindow.getBorderOnlySpace());
                }
            }
        }
    }

    /**
     * @return Whether the new window dimensions are smaller.
     */
    private boolean isShrinking() { return newConfig.getWidth() < oldConfig.getWidth() || newConfig.getHeight() < oldConfig.getHeight(); }
    private boolean isBorderOriginChanged()   { return oldConfig.isBorderOriginChanged(newConfig); }
    private boolean isBorderWidthChanged()    { return oldConfig.isBorderWidthChanged(newConfig); }
    private boolean isMoved()                 { return oldConfig.isMoved(newConfig); }
    private boolean isResized()               { return oldConfig.isResized(newConfig); }
    private boolean isRestacked()             { return oldConfig.isRestacked(newConfig); }
    private int newX()                      { return newConfig.getX(); }
    private int oldX()                      { return oldConfig.getX(); }
    private int newY()                      { return newConfig.getY(); }
    private int oldY()                      { return oldConfig.getY(); }
    private boolean didSubstructureRedirect() {
            assert requestClient != null;
            // maskBits is narrowed to short for the event, so bits above the low 16 are lost.
            return configWindow.redirectConfigurations()  &&
              configWindow.wasRedirectSent(new ConfigureRequestEvent(configWindow.getParent(), configWindow, newConfig, (short)maskBits), requestClient);
    }
    private int diffHeight()    { return newConfig.getHeight() - oldConfig.getHeight(); }
    private int diffWidth()     { return newConfig.getWidth()  - oldConfig.getWidth(); }
    private void handleResizeRedirect() {
        if (isResized()) { //  if size changed we may have to send a resize redirect event
            if (configWindow.isAnyoneListeningForThis(Event.ResizeRedirect)) {
                XEvent e = new ResizeRequestEvent(configWindow.getXID(), newConfig.getWidth(), newConfig.getHeight());
                EventDeliveryData deliveryData = new EventDeliveryData(e);
                assert requestClient != null;
                // A result of 1 means the redirect went to a client. The requested size is dropped
                // and the window keeps its old size.
                if (configWindow.maybeDeliverEventsToClient(deliveryData, requestClient) == 1) {
                    // the redirect was delivered, so keep the old size
                    newConfig.setWidth(oldConfig.getWidth());
                    newConfig.setHeight(oldConfig.getHeight());
                }
            }
        }
    }
    private boolean isGeometryChanging()  {
        return isBorderOriginChanged() || isBorderWidthChanged() || isResized();
    }
    private void sendConfigureNotify() {
        if (configWindow.hasStructureChangeListeners()) {
            final NotifyEvent event = new ConfigureNotifyEvent(configWindow.getXID(), newConfig, configWindow.isOverrideRedirect());
            configWindow.deliverStructureEvent(event);
        }
    }

    /**
     * On a size change, collect the border clips of the child windows per window gravity,
     * and unmap the children whose gravity is the first one.
     * See afterValidate process.
     */
    private void setupWinGravity() {
        for (Window child: configWindow.childrenFirstToLast()) {
            final int index = child.getWinGravity().ordinal();
            // Children with the first (ordinal 0) win gravity are unmapped instead of gravitated.
            // No region is collected for them.
            if (index == 0) {
                child.unmapWindowPerGravity();
                orAnyMarked(true);
                continue;
            }
            if (gravitate[index] == null)
                gravitate[index] = RegionFactory.getInstance().createRegionWriter();
            gravitate[index].union(child.getBorderClip());
        }
    }

    /**
     * Find the correct place to put our non-magical bits.
     *
     * If the window was just now resized, the window's bit gravity is used,
     * but if the window was just repositioned, the bits are kept in the
     * upper-left corner.
     *
     * @return That bit gravity which should be applied to the configured window.
     */
    private Gravity effectiveBitGravity() {
        Gravity result;
        // A pure move keeps bits in the upper left corner, so NorthWest is used.
        if (isResized())
            result = configWindow.getBitGravity();
        else
            result = Gravity.NorthWestGravity;
        return result;
    }

    /**
     * Contains information about where gravity, if applied, would put the window.
     */
    private class GravityData {
        protected final int nx, ny;
        protected final Point gravityShift;
        @NotNull protected final Point translateToNewCoords;
        protected final Point translateToOldCoords;

        /**
         * Example with translateX returning nx=35 for newX=30 and oldX=10: gravityShift.x=5,
         * translateToNewCoords.x=25, translateToOldCoords.x=-25.
         */
        protected GravityData(Gravity useGravity) {
            nx = useGravity.translateX(newX(), oldX(), diffWidth());
            ny = useGravity.translateY(newY(), oldY(), diffHeight());
            gravityShift = new Point(nx - newX(), ny - newY());
            translateToNewCoords = new Point(nx - oldX(), ny - oldY());
            translateToOldCoords = new Point(oldX() - nx, oldY() - ny);
        }
    }
}
