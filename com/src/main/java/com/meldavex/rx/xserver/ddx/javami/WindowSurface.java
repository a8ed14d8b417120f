/*
 * Serves as the abstract base for the DDX drawing surface behind one X window and mirrors the dix
 * window's state for presentation code. A listener registered in the constructor copies border
 * clip, background-None, visibility, location and bounding shape into pm* fields under the surface
 * lock, and pm* getters read them between pmLock and pmFree. The exposed area is kept in surface
 * coordinates, and the presentation switches between headless, nested and top-level forms as the
 * window is realized and unrealized. ddxGetImage fills a client buffer from child windows first,
 * then this window, then the backing surface, then the screen, and each step subtracts what it
 * filled from a shared remaining region. Subclasses supply the surface translation, image
 * production, cache clearing, repainting and backing content handling.
 */
package com.meldavex.rx.xserver.ddx.javami;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.ddx.javami.backingplanes.BackingPlanesFactory;
import com.meldavex.rx.xserver.ddx.javami.backingplanes.IBackingPlanes;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBufferZPixmap;
import com.meldavex.rx.xserver.ddx.javami.graphics.images.get.GetImage;
import com.meldavex.rx.xserver.ddx.javami.models.ColorModelManager;
import com.meldavex.rx.xserver.ddx.javami.models.InstalledColorModel;
import com.meldavex.rx.xserver.ddx.javami.presentation.HeadlessPresentation;
import com.meldavex.rx.xserver.ddx.javami.presentation.IPanelModelAccessor;
import com.meldavex.rx.xserver.ddx.javami.presentation.IXWindowPresentation;
import com.meldavex.rx.xserver.ddx.javami.presentation.RootWindowJ2D;
import com.meldavex.rx.xserver.ddx.mi.expose.MiPainterBackground;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.drawable.IDrawable;
import com.meldavex.rx.xserver.dix.gc.SubwindowMode;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionUtil;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.dix.structures.RxaInternalImageFormats;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.window.BackingStoreHint;
import com.meldavex.rx.xserver.dix.window.IDDXWindow;
import com.meldavex.rx.xserver.dix.window.NullWindowStateListener;
import com.meldavex.rx.xserver.dix.window.Visibility;
import com.meldavex.rx.xserver.dix.window.WindowType;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLXDirtySurfaceChecker;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.NullGLXDirtySurfaceChecker;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;

import java.awt.Image;
import java.awt.Point;
import java.awt.image.ColorModel;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses must supply getSurfaceTranslation, getSurfaceToViewTranslation, internalGetImage,
 * internalIsSameModel, getDrawnSurfaceArea, repaint, clearCachesForChangedColormap,
 * discardBackingContent and internalRestoreBacking.
 */
public abstract class WindowSurface
        implements IDDXWindow, IPanelModelAccessor {

    /**
     * Used only for debug tracing of exposed-area changes, keyed by window XID.
     */
    private static final Logger logger = LogManager.getLogger();

    /**
     * The presentation of this surface.
     */
    @NotNull
    protected transient IXWindowPresentation presentation;

    /**
     * Left out of equals and hashCode; equality uses windowID instead of the window object.
     */
    @SuppressWarnings({"NonFinalFieldReferencedInHashCode", "NonFinalFieldReferenceInEquals"})
    @OmitFromEqualsAndHashCode
    @NotNull
    protected final Window dixWindow;

    /**
     * Kept so that doneWithSurface can deregister the same instance that the constructor
     * registered.
     */
    @NotNull
    private final WindowSurfaceStateListener baseStateListener;

    /** Tracks the current surface draw operation, if any. */
    @NotNull
    protected final DrawTracker drawTracker;

    /**
     * Not final because ddxNotifyBackingPlanes replaces it with a fresh instance built from the
     * window's current settings.
     */
    @NotNull
    private IBackingPlanes backingPlanes;

    /**
     * Set by dirtyForUpdatedColormap and read and cleared by updateColorModel. Being volatile, a
     * write from one thread is seen by the thread that next calls pmGetImage.
     */
    protected volatile boolean colormapUpdated;

    /** ColorModel for AWT panel streaming. */
    @OmitFromEqualsAndHashCode
    protected transient ColorModel imageColorModel;

    /** The exposed Area that gets monitored by ddxExposed and unexposeDoomedArea. */
    @NotNull
    private final RegionWriter exposedArea;

    /**
     * True between setConfigInProgress and ddxConfigureComplete. It is transient, so readObject
     * resets it, and writeObject asserts that it is false.
     */
    private transient boolean configInProcess;
    /**
     * Snapshot of the exposed area taken when a configure begins; null whenever no configure is in
     * progress.
     */
    @OmitFromEqualsAndHashCode
    @Nullable
    private transient Region configExposedArea;

    /** XID of the window. */
    @NotNull
    private final XID windowID;

    /**
     * Latched at construction; it selects WinRoot in getWinType and enables windowMoving and
     * isDrawnAreaApplicable.
     */
    private final boolean isRootWindow;
    /** Location of the root window, latched when this surface is constructed. */
    @NotNull
    protected final java.awt.Point rootLocation;

    /**
     * Never null: the constructor, readObject and a null argument to the setter all install
     * NullGLXDirtySurfaceChecker.INSTANCE. It runs on each acquireDrawingSurface.
     */
    @OmitFromEqualsAndHashCode
    @NotNull
    private transient IGLXDirtySurfaceChecker glxDirtySurfaceChecker;

// <editor-fold defaultstate="collapsed" desc="Synchronized window state (pm = presentation manager) info">

    @NotNull
    private Visibility pmVisibility;
    /**
     * Together with isRootWindow, decides isDrawnAreaApplicable.
     */
    private boolean pmIsBackgroundNONE;

    /**
     * Replaced with a new Point under the surface lock by setPmLocation rather than mutated in
     * place.
     */
    @NotNull
    protected Point pmLocation;

    /**
     * Written together with pmLocation, under the same lock.
     */
    protected int pmBorderWidth;

    /**
     * Tracks only the BOUNDING shape kind; the listener ignores changes to other kinds.
     */
    private boolean pmIsBorderShaped;

    /**
     * Final and updated in place by copy, so pmGetBorderClip hands out this same instance; read it
     * only while locked.
     */
    @NotNull
    private final RegionWriter pmBorderClip;
    /**
     * The root window's default border box, taken once at construction; nothing in this class
     * updates it afterwards.
     */
    @NotNull
    private final Box pmScreenRect;

// </editor-fold>

    /**
     * Returns the color model associated with a color map or a default color model if the color map is null. The color can be null if it has
     * been freed.
     *
     * @param pWindow    the window whose default color model is required
     * @param colorModel color model, or null
     * @return color model for colorModel, or default color model for the null colorModel
     */
    @Nullable
    public static ColorModel defaultNullColorModel(@Nullable final ColorModel colorModel, @NotNull final Window pWindow) {
        // Fallback order: the given model, then the model defined for the window's colormap, then
        // a default built from the window's visual.
        ColorModel result;
        if (colorModel == null) {
            result = getDefinedColorModel(pWindow.getColormap());
            if (result == null) {
                result = InstalledColorModel.createDefaultColorModel(pWindow.getVisual());
            }
        } else {
            result = colorModel;
        }
        return result;
    }

    @Nullable
    private static ColorModel getDefinedColorModel(@Nullable final Colormap pColormap) {
        // A null colormap (for example, a freed one) yields null so that callers fall back to a
        // visual-based default.
        if (pColormap == null) {
            return null;
        } else {
            // The screen's colormap manager must be a ColorModelManager, or this cast throws
            // ClassCastException.
            final ColorModelManager mapMgr = (ColorModelManager) pColormap.getScreen().getColormapManager();
            final ColorModel result = mapMgr.getColorModel(pColormap);
            if (result != null) {
                // A premultiplied model is rejected with IllegalStateException instead of being
                // returned.
                if (result.isAlphaPremultiplied()) {
                    throw new IllegalStateException("Window color models are not expected to have premultiplied alpha");
                }
            }
            return result;
        }
    }

    /**
     * subclassID is stored in the state listener and takes part in its equals and hashCode.
     */
    public WindowSurface(@NotNull final Window dixWindow, final int subclassID) {
        this.dixWindow = dixWindow;
        windowID = dixWindow.getXID();
        isRootWindow = dixWindow.isRoot();
        rootLocation = new java.awt.Point(dixWindow.getRootWindow().getX(), dixWindow.getRootWindow().getY());
        // Absolute coordinates in this class are therefore root-relative with the root at (0,0);
        // the assertion checks this only when assertions are enabled.
        assert (rootLocation.x == 0 && rootLocation.y == 0);
        // Must exist before the border clip is copied into it at the end of the constructor.
        pmBorderClip = RegionFactory.getInstance().createRegionWriter();
        pmScreenRect = dixWindow.getRootWindow().getDefaultBorder();
        // Every surface starts headless; resetPresentation swaps in a real presentation when the
        // window is realized.
        this.initPresentation();
        this.drawTracker = new DrawTracker();
        this.backingPlanes = BackingPlanesFactory.build(dixWindow);
        this.colormapUpdated = false;
        this.exposedArea = RegionFactory.getInstance().createRegionWriter();
        this.glxDirtySurfaceChecker = NullGLXDirtySurfaceChecker.INSTANCE;
        // Starts with no configure in progress and no snapshot.
        this.resetConfigInProgress();
        baseStateListener = new WindowSurfaceStateListener(dixWindow.getXID(), subclassID);
        // After registration, only listener callbacks and setPmLocation change the mirror fields
        // seeded below.
        dixWindow.registerWindowStateListener(baseStateListener);

        // Seeds the presentation-manager mirror from the window's current state.
        pmVisibility = dixWindow.getVisibility();
        pmIsBackgroundNONE = dixWindow.isBackgroundNone();
        pmLocation = new java.awt.Point(dixWindow.getX(), dixWindow.getY());
        pmBorderWidth = dixWindow.getBorderWidth();
        pmIsBorderShaped = dixWindow.getRegion(ShapeKind.BOUNDING).isShaped();
        pmBorderClip.copy(dixWindow.getBorderClip());
    }

    /**
     * After this call the pm* mirror fields stop following window changes.
     */
    public void doneWithSurface() {
        dixWindow.deregisterWindowStateListener(baseStateListener);
    }

    /**
     * Returns false in this class; doneWithSurface does not change the result.
     */
    public boolean isSurfaceDone() {
        return false;
    }

    /**
     * True only for IncludeInferiors on a drawable that actually has children. The same mode on a
     * childless drawable gives false.
     */
    protected final boolean isIncludeInferiorsApplicable(final SubwindowMode mode, @NotNull final IDrawable srcDrawable) {
        return mode == SubwindowMode.IncludeInferiors && srcDrawable.hasChildren();
    }

    /**
     * pmLock calls this, so each lock of the surface first runs the GLX dirty-surface checker.
     */
    public void acquireDrawingSurface() {
        this.runGlxDirtySurfaceChecker();
    }

    /**
     * Called from both the constructor and readObject, because presentation is transient and must
     * be rebuilt after deserialization.
     */
    private void initPresentation() {
        this.presentation = new HeadlessPresentation(this.getDixWindow());
    }

    /**
     * Sets the GLX dirty surface checker.
     *
     * @param checker the new checker instance, can be null for none
     */
    public void setGlxDirtySurfaceChecker(@Nullable final IGLXDirtySurfaceChecker checker) {
        // Must be called between pmLock and pmFree; only an assertion checks this.
        assert (pmIsLocked());
        this.glxDirtySurfaceChecker = checker == null ? NullGLXDirtySurfaceChecker.INSTANCE : checker;
    }

    /**
     * Runs the current GLX dirty surface checker.
     */
    public void runGlxDirtySurfaceChecker() {
        glxDirtySurfaceChecker.check();
    }

    /**
     * Drops the configure snapshot so that getConfigExposedArea returns null again.
     */
    private void resetConfigInProgress() {
        this.configInProcess = false;
        this.configExposedArea = null;
    }

    protected final void setConfigInProgress() {
        this.configInProcess = true;
        // The snapshot is a new region built from exposedArea at this moment. It stays fixed while
        // exposedArea changes during the configure, until ddxConfigureComplete clears it.
        this.configExposedArea = RegionFactory.getInstance().createRegion(this.getExposedArea());
    }

    protected final boolean isConfigInProcess() {
        return this.configInProcess;
    }

    @Nullable
    protected final Region getConfigExposedArea() {
        // Null unless setConfigInProgress has run since the last reset.
        return configExposedArea;
    }

    /// <editor-fold defaultstate="collapsed" desc="Information for use by the presentation manager code.">

    protected void setPmLocation(final int x, final int y, final int borderWidth) {
        // Written under the surface lock so that a presentation reader holding the lock sees the
        // location and border width change together.
        SurfaceHelper.withLockedSurface(this, new Runnable() {
            @SuppressWarnings("AssignmentToCollectionOrArrayFieldFromParameter")
            @Override
            public void run() {
                pmLocation = new java.awt.Point(x, y);
                pmBorderWidth = borderWidth;
            }
        });
    }

    /// </editor-fold>

    @NotNull
    public IDrawable getDrawable() {
        // Returns the dix window itself, not this surface.
        return dixWindow;
    }

    /**
     * @return the dix-centric representation of this Window.
     */
    @NotNull
    public Window getDixWindow() {
        return dixWindow;
    }

    /**
     * Example: a non-root top-level window gives WinShell in multiple-window mode and WinOther in
     * single-window mode; deeper windows always give WinOther.
     */
    private WindowType getWinType() {
        final WindowType result;
        if (this.isRootWindow) {
            result = WindowType.WinRoot;
        } else {
            final boolean isMultipleWindowMode = !dixWindow.getServer().getSettings().isSingleWindowMode();
            // A top-level client is a window whose parent is the root.
            final boolean isTopLevelClient = dixWindow.getParentForNonRoot().isRoot();
            result = isMultipleWindowMode && isTopLevelClient ? WindowType.WinShell : WindowType.WinOther;
        }
        return result;
    }

    /**
     * Unrealized windows get a headless presentation, WinOther windows get a nested one, and root
     * and shell windows get a top-level one from the DDX factory.
     */
    private void resetPresentation() {
        final IXWindowPresentation newPresentation;
        if (!dixWindow.isRealized()) {
            newPresentation = new HeadlessPresentation(getDixWindow());
        } else if (getWinType() == WindowType.WinOther) {
            newPresentation = dixWindow.getServer().getDDXFactory().createNestedWindow(getDixWindow());
        } else {
            newPresentation = dixWindow.getServer().getDDXFactory().createTopLevelWindow(getDixWindow());
        }
        // The presentation is replaced only when its class changes. Re-realizing a nested window
        // that already has a nested presentation keeps the existing object and discards the new
        // one.
        if (newPresentation.getClass() != presentation.getClass()) {
            setPresentation(newPresentation);
        }
    }

    @NotNull
    public final IXWindowPresentation getPresentation() {
        return presentation;
    }

    /**
     * The swap happens under the surface lock so that code holding pmLock does not see the
     * presentation change mid-operation.
     */
    private void setPresentation(@NotNull final IXWindowPresentation newPresentation) {
        SurfaceHelper.withLockedSurface(this, new Runnable() {
            @Override
            public void run() {
                presentation = newPresentation;
            }
        });
    }

    /**
     * The reset runs before realize so that realize reaches the presentation type that matches the
     * window's current state.
     */
    public void ddxRealizeWindow(final boolean isPresentationChange) {
        resetPresentation();
        this.presentation.realize(isPresentationChange);
    }

    /**
     * The current presentation is unrealized first; the reset afterwards can then switch an
     * unrealized window back to headless.
     */
    public void ddxUnrealizeWindow() {
        this.presentation.unrealize();
        this.resetPresentation();
    }

    public void ddxPositionWindow(final boolean applyGravityHint) {
        this.presentation.position(applyGravityHint);
    }

    public void ddxStackWindow(final boolean updatePresentation) {
        this.presentation.restack(updatePresentation);
    }

    public void ddxConfigureComplete(final boolean resizePresentation) {
        this.resetConfigInProgress();
        // The presentation is opaque only when neither the window nor any parent is shaped.
        presentation.setOpaque(dixWindow.isWindowAndParentsUnshaped());
    }

    /**
     * Copies a portion of the Window into a given buffer.
     *
     * @param sx          Source window X
     * @param sy          Source window Y
     * @param pWidth      Width of the box to copy
     * @param pHeight     Height of the box to copy
     * @param format      format of the data
     * @param planeMask   planemask
     * @param buffer      preallocated buffer of the data
     * @param bufferOffset offset into the buffer
     */
    public void ddxGetImage(final int sx, final int sy, final int pWidth, final int pHeight, final Imaging format, final int planeMask,
            @NotNull final ImageBuffer buffer, final int bufferOffset) {
        // Create a box covering the request area
        final int x1 = dixWindow.getX() + sx;
        final int y1 = dixWindow.getY() + sy;
        // The request box is in absolute coordinates. Example: a window at (100,50) with sx=10,
        // sy=5, width 20 and height 10 gives the box (110,55)-(130,65).
        final Box requestBox = new Box(x1, y1, x1 + pWidth, y1 + pHeight);

        // Starts as the whole request box. Each source below subtracts what it filled, so later
        // sources only fill what earlier ones left.
        final RegionWriter regionRemaining = RegionFactory.getInstance().createRegionWriter(requestBox);

        // Copy as much as possible from our children and from this window
        getFromInferiorsAndThis(dixWindow, requestBox, regionRemaining, format, planeMask, buffer, bufferOffset, false);

        // The rest is taken from the backing surface, but only where it is inside the backing clip
        // and currently exposed.
        final RegionWriter regionToGet = RegionUtil.intersect(dixWindow.getBackingClip(), regionRemaining);

        // The exposed area is held in surface coordinates, so it is moved to absolute coordinates
        // before it is intersected with the absolute regionToGet.
        final RegionWriter absoluteExposed = RegionFactory.getInstance().createRegionWriter(dixWindow.getDDXWindow().getExposedArea());
        translateSurfaceToAbsolute(absoluteExposed);

        // Only remaining pixels that are both inside the backing clip and exposed on the surface
        // are read from the backing surface.
        regionToGet.intersect(absoluteExposed);

        // Fill the region with backingPixel
        getBackingPlanes().applyBackingPixel(regionToGet);

        // Reads regionToGet from the backing surface and removes it from regionRemaining.
        rootSurfaceGet(requestBox, regionRemaining, format, planeMask, buffer, bufferOffset, regionToGet);

        // Anything still missing is taken from the screen, skipping the requesting window itself
        if (regionRemaining.isNotEmpty()) {
            // The root's surface walks the screen's windows with excludeRequestWin set. At each
            // level, the loop stops on reaching the requesting window, and the parent's own border
            // clip covers what is left.
            final WindowSurface screenSurface = (WindowSurface) dixWindow.getScreen().getRootWindow().getDDXWindow();
            screenSurface.getFromInferiorsAndThis(dixWindow, requestBox, regionRemaining, format, planeMask, buffer, bufferOffset, true);
        }
    }

    private void rootSurfaceGet(@NotNull final Box requestBox, @NotNull final RegionWriter regionRemaining, final Imaging format,
            final int planeMask, @NotNull final ImageBuffer buffer, final int bufferOffset, @NotNull final Region regionToGet) {
        // Passes getFromBacking=true, so boxes are read from getBackingSurface rather than from
        // this surface.
        getFromThis(dixWindow, requestBox, regionRemaining, format, planeMask, buffer, bufferOffset, regionToGet, true);
    }

    /**
     * Converts the absolute coordinates based region to a surface-based one.
     *
     * @param absoluteRegion  the absolute coordinates based region to be translated
     * @return the surface-based region
     */
    public Region convertRegionToSurface(final Region absoluteRegion) {
        // Adds the surface translation to the region passed in.
        final RegionWriter result = RegionFactory.getInstance().createRegionWriter(absoluteRegion);
        translateAbsoluteToSurface(result);
        return result;
    }

    @NotNull
    public Box convertBoxToSurface(@NotNull final Box absoluteBox) {
        // Example: if the translation is (-100,-50), the absolute box (110,55)-(130,65) becomes
        // (10,5)-(30,15).
        final Point translation = getSurfaceTranslation();
        return new Box(absoluteBox.getX1() + translation.x, absoluteBox.getY1() + translation.y, absoluteBox.getX2() + translation.x,
                absoluteBox.getY2() + translation.y);
    }

    @NotNull
    public XRectangle convertRectToSurface(@NotNull final XRectangle absoluteRect) {
        final Point translation = getSurfaceTranslation();
        // Only the origin moves; width and height are kept.
        return new XRectangle(absoluteRect.getX() + translation.x, absoluteRect.getY() + translation.y, absoluteRect.getWidth(), absoluteRect.getHeight());
    }

    @NotNull
    public Point convertPointToSurface(@NotNull final Point absolutePoint) {
        final Point translation = getSurfaceTranslation();
        return new Point(absolutePoint.x + translation.x, absolutePoint.y + translation.y);
    }

    /**
     * Marks the area of the rectangle as dirty.
     *
     * @param rect rectangle to mark as dirty
     */
    public void dirtyRectangle(@NotNull final XRectangle rect) {
        // The right and bottom edges are x+width and y+height, each passed through
        // RawRECTANGLE.asShort. Example: x=10 and width=20 give a right edge of 30.
        dirtyArea(rect.getX(), rect.getY(), RawRECTANGLE.asShort(rect.getX() + rect.getWidth()), RawRECTANGLE.asShort(rect.getY() + rect.getHeight()));
    }

    /**
     * Marks the area of the box as dirty.
     *
     * @param extents extents of the box to mark as dirty
     */
    public void dirtyBox(@NotNull final Box extents) {
        // The box corners are passed straight through as left, top, right and bottom.
        dirtyArea(extents.getX1(), extents.getY1(), (extents.getX2()), extents.getY2());
    }

    /**
     * Marks the area of the region as dirty.
     *
     * @param region the region to mark as dirty
     */
    public void dirtyRegion(@NotNull final Region region) {
        // Dirties the whole bounding box of the region. An L-shaped region therefore dirties its
        // full enclosing rectangle.
        dirtyBox(region.getExtents());
    }

    public boolean isDrawTracking() {
        return drawTracker.isTracking();
    }

    public boolean isStartDrawTracking() {
        return drawTracker.isStart();
    }

    /**
     * @return a new region in absolute coordinates; or null if nothing was tracked.
     */
    @Nullable
    public Region stopDrawTracking() {
        // The tracker's result is in surface coordinates and is moved to absolute coordinates
        // before it is returned.
        final Region temp = drawTracker.stop();
        if (temp == null) {
            return null;
        }
        final RegionWriter result = RegionFactory.getInstance().createRegionWriter(temp);
        this.translateSurfaceToAbsolute(result);
        return result;
    }

    protected final void translateSurfaceToAbsolute(@NotNull final RegionWriter region) {
        // Subtracting the translation undoes translateAbsoluteToSurface. Example: with translation
        // (-100,-50), surface point (10,5) maps to absolute (110,55).
        this.translateSurfaceToAbsolute(region, this.getSurfaceTranslation());
    }

    /**
     * The offset that is added to absolute coordinates to get surface coordinates.
     */
    protected abstract Point getSurfaceTranslation();

    protected final void translateAbsoluteToSurface(@NotNull final RegionWriter region) {
        this.translateAbsoluteToSurface(region, this.getSurfaceTranslation());
    }

    protected final void translateAbsoluteToSurface(@NotNull final RegionWriter region, @NotNull final Point translation) {
        // Adds the translation. Example: with translation (-100,-50), absolute (110,55) becomes
        // surface (10,5).
        region.translate(translation.x, translation.y);
    }

    protected final void translateSurfaceToAbsolute(@NotNull final RegionWriter surfaceRegion, @NotNull final Point translation) {
        surfaceRegion.translate(-translation.x, -translation.y);
    }

    protected final void translateRelativeToAbsolute(@NotNull final RegionWriter region) {
        // Window-relative to absolute uses the window's own x and y, not the surface translation.
        region.translate(getDixWindow().getX(), getDixWindow().getY());
    }

    protected final void translateAbsoluteToRelative(@NotNull final RegionWriter region) {
        region.translate(-getDixWindow().getX(), -getDixWindow().getY());
    }

    /**
     * Clears subclass caches at most once per colormap change, then picks the colormap's model. If
     * the colormap defines none, the previous model is kept, and a visual default is made only
     * when there has never been one.
     */
    private void updateColorModel() {
        if (colormapUpdated) {
            colormapUpdated = false;
            clearCachesForChangedColormap();
        }
        final ColorModel colorModel = WindowSurface.getDefinedColorModel(getDixWindow().getColormap());
        if (colorModel != null) {
            this.imageColorModel = colorModel;
        } else if (this.imageColorModel == null) {
            this.imageColorModel = InstalledColorModel.createDefaultColorModel(getDixWindow().getVisual());
        }
    }

    protected abstract void clearCachesForChangedColormap();

    /**
     * Caches are not cleared here; the flag makes the next pmGetImage clear them before it builds
     * an image.
     */
    public void dirtyForUpdatedColormap() {
        colormapUpdated = true;
        repaint();
    }

    /**
     * Removes the given area from the exposed area and discards its backing content.
     *
     * @param backingArea  the backing store area to discard, absolute coordinates
     */
    public final void discardBackingStore(final Region backingArea) {
        // The surface is held for both steps and released in finally, even if unexposing or
        // discarding throws.
        this.acquireDrawingSurface();
        try {
            // The offset is zero; the returned region is already in surface coordinates, as
            // discardBackingContent expects.
            final Region backingAreaOnSurface = unexposeDoomedArea(backingArea, 0, 0);
            discardBackingContent(backingAreaOnSurface);
        } finally {
            releaseDrawingSurface();
        }
    }

    /**
     * Does all the work of discardBackingStore except the unexposing, which has already been taken care of.
     *
     * @param backingArea the area of the backing store that will no longer be available, surface coordinates
     */
    protected abstract void discardBackingContent(final Region backingArea);

    // <editor-fold defaultstate="collapsed" desc="IDDXWindow interface implementation (except for draw-related items).">

    public final void ddxFlushUnrealizes() {
        this.getDixWindow().getServer().getUnrealizeManager().flushUnrealizes();
    }

    /**
     * pmLock and pmFree must be paired; pmFree asserts that the lock is held before releasing it.
     */
    public final void pmLock() {
        acquireDrawingSurface();
    }

    public final void pmFree() {
        assert (pmIsLocked());
        releaseDrawingSurface();
    }

    /**
     * Like the other pm* getters, it asserts that the caller holds pmLock, since listener updates
     * write these fields under the same lock.
     */
    public final Region pmGetBorderClip() {
        assert (pmIsLocked());
        return pmBorderClip;
    }

    public final Box pmGetScreenRectangle() {
        assert (pmIsLocked());
        return pmScreenRect;
    }

    public final Point pmGetSurfaceToViewTranslation() {
        assert (this.pmIsLocked());
        return this.getSurfaceToViewTranslation();
    }

    /**
     * Returns the same offset that translateAbsoluteToSurface adds.
     */
    public final Point pmGetAbsoluteToSurfaceTranslation() {  //translates an absolute-coordinates Point to surface coordinates
        assert (this.pmIsLocked());
        return this.getSurfaceTranslation();
    }

    public final boolean pmIsShaped() {
        assert (pmIsLocked());
        return pmIsBorderShaped;
    }

    public final Visibility pmGetVisibility() {
        assert (pmIsLocked());
        return pmVisibility;
    }

    public final boolean pmIsDrawnAreaApplicable() {
        assert (this.pmIsLocked());
        return this.isDrawnAreaApplicable();
    }

    public final Region pmGetDrawnSurfaceArea() {
        assert (this.pmIsLocked());
        return this.getDrawnSurfaceArea();
    }

    /**
     * Unlike the neighbouring pm* methods, this one does not assert the lock.
     */
    public final boolean pmIsSameModel(final IPanelModelAccessor other) {
        return this.internalIsSameModel(other);
    }

    public final Image pmGetImage() {
        assert (pmIsLocked());
        // Refreshes the colormap state and model first, so internalGetImage receives the current
        // color model.
        this.updateColorModel();
        return this.internalGetImage(this.imageColorModel);
    }

    protected abstract Image internalGetImage(@NotNull final ColorModel destColorModel);

    protected abstract boolean internalIsSameModel(final IPanelModelAccessor other);

    protected abstract Region getDrawnSurfaceArea();

    /** Gives the translation of the surface to view coordinates */
    protected abstract Point getSurfaceToViewTranslation();

    protected abstract void repaint();

    /** Refreshes the root window frame when it is visible in multiple window mode without a shown root window. */
    public final void windowMoving() {
        // Acts only for the root in multiple-window mode with the root window not shown. In that
        // case the presentation must be a RootWindowJ2D, or the cast throws ClassCastException.
        if (this.isRootWindow) {
            if (this.presentation.isVisible()) {
                final XSessionElement element = dixWindow.getServer().getSettings();
                if (!element.isSingleWindowMode() && !element.isShowRootWindow()) {
                    ((RootWindowJ2D) this.presentation).refreshFrame();
                }
            }
        }
    }

    /**
     * Paints the background into the given window-relative area inside the backing clip. A width or height of 0 extends to the window edge.
     *
     * @return the painted region in absolute coordinates, or an empty region if no exposures are to be generated
     */
    public final Region clearBackingStore(final int x, final int y, int w, int h, final boolean generateExposures) {
        // A zero width extends to the right edge. Example: a window width of 200 and x=50 with w=0
        // give w=150.
        if (w == 0) {
            w = this.getDixWindow().getWidth() - x;
        }
        if (h == 0) {
            h = this.getDixWindow().getHeight() - y;
        }
        // The box is window-relative; it is moved to absolute coordinates and then clipped to the
        // backing clip before painting.
        final RegionWriter result = RegionFactory.getInstance().createRegionWriter(new Box(x, y, x + w, y + h));
        if (result.isNotEmpty()) {
            this.translateRelativeToAbsolute(result);
            result.intersect(this.ddxGetBackingClip());
            if (result.isNotEmpty()) {
                new MiPainterBackground(this.getDixWindow(), result).doPaint();
                // Painting has already happened; emptying the region only stops the caller from
                // generating exposures for it.
                if (!generateExposures) {
                    result.empty();
                }
            }
        }
        return result;
    }

    /**
     * Restores backing content for the exposed region.
     *
     * @param prgnExposed  exposed Region
     * @return the region to expose
     */
    public abstract RegionWriter internalRestoreBacking(final Region prgnExposed);

    // <editor-fold defaultstate="collapsed" desc="Exposed area management.">

    public final void ddxExposed(final Region exposed) {
        // Exposures arrive in absolute coordinates and are stored in surface coordinates.
        logger.debug("{}: ddxExposed, exposed={}", this.dixWindow.getXID(), exposed);
        final Region surfaceRegion = convertRegionToSurface(exposed);
        addExposedArea(surfaceRegion);
    }

    protected final void addExposedArea(final Region surfaceRegion) {
        logger.debug("{}: addExposedArea, adding={}", this.dixWindow.getXID(), surfaceRegion);
        exposedArea.union(surfaceRegion);
        logger.debug("{}: addExposedArea, exposed={}", this.dixWindow.getXID(), exposedArea);
    }

    /**
     * Removes the given area, translated by (dx, dy), from the exposed area.
     *
     * @param pObscured  area to unexpose, absolute coordinates
     * @param dx         x offset applied to pObscured
     * @param dy         y offset applied to pObscured
     * @return the removed region in surface coordinates
     */
    protected final Region unexposeDoomedArea(final Region pObscured, final int dx, final int dy) {
        // The region is shifted by (dx,dy) and then moved into surface coordinates. Example: dx=5
        // moves absolute x=110 to 115, and a translation of -100 gives surface x=15.
        final RegionWriter temp = RegionFactory.getInstance().createRegionWriter(pObscured);
        temp.translate(dx, dy);
        this.translateAbsoluteToSurface(temp);
        // Logs the region as passed in, before translation.
        logger.debug("{}: unexposeDoomedArea, removing={}", this.dixWindow.getXID(), pObscured);
        exposedArea.subtract(temp);
        logger.debug("{}: unexposeDoomedArea, exposed={}", this.dixWindow.getXID(), exposedArea);
        return temp;
    }

    public final Region getExposedArea() {
        logger.debug("{}: getExposedArea, exposed={}", this.dixWindow.getXID(), exposedArea);
        // Returns the live writer, not a copy, so changes made through it alter this surface's
        // exposed area.
        return exposedArea;  //this will never be null
    }

    protected final void resetExposedArea() {
        logger.debug("{}: resetExposedArea", this.dixWindow.getXID());
        exposedArea.reset();
    }

    // </editor-fold>

    /// <editor-fold defaultstate="collapsed" desc="Backing plane methods.">

    public final void ddxNotifyBackingPlanes(final int oldBackingPlanes) {
        // Pixels are applied by the outgoing planes object before it is replaced by one built from
        // the window's current settings.
        backingPlanes.applyBackingPixels();
        backingPlanes = BackingPlanesFactory.build(dixWindow);
    }

    @NotNull
    protected final IBackingPlanes getBackingPlanes() {
        return backingPlanes;
    }

    // </editor-fold>

    private void getFromInferiorsAndThis(@NotNull final Window requestWin, @NotNull final Box requestBox, @NotNull final RegionWriter regionRemaining,
            final Imaging format, final int planeMask, @NotNull final ImageBuffer buffer, final int bufferOffset, final boolean excludeRequestWin) {
        // Children are visited before this window, and each removes what it filled, so a child's
        // pixels take priority over the parent's for overlapping areas.
        for (final Window child : dixWindow.childrenFirstToLast()) {
            if (excludeRequestWin && child == requestWin) {
                // With excludeRequestWin, the remaining children at this level are skipped once
                // the requesting window is reached in this order.
                break;
            }

            // Composite-redirected requests read a child's own DDX drawable, otherwise its visible
            // surface; both must be WindowSurface instances for the cast.
            final IDDXDrawable childSurface = requestWin.isCompositeRedirected() ? child.getDDXDrawable() : child.getVisibleSurface();
            ((WindowSurface) childSurface).getFromInferiorsAndThis(requestWin, requestBox, regionRemaining, format, planeMask, buffer, bufferOffset, excludeRequestWin);
            if (regionRemaining.isEmpty()) {
                // Once nothing remains, both the rest of the children and this window's own
                // content are skipped.
                return;
            }
        }

        // This window supplies only the part of the remaining area inside its own border clip.
        final RegionWriter regionToGet = RegionUtil.intersect(dixWindow.getBorderClip(), regionRemaining);
        getFromThis(requestWin, requestBox, regionRemaining, format, planeMask, buffer, bufferOffset, regionToGet, false);
    }

    private void getFromThis(@NotNull final Window requestWin, @NotNull final Box requestBox, @NotNull final RegionWriter regionRemaining,
            final Imaging format, final int planeMask, @NotNull final ImageBuffer buffer, final int bufferOffset, @NotNull final Region regionToGet,
            final boolean getFromBacking) {
        // An empty regionToGet leaves regionRemaining unchanged.
        if (regionToGet.isNotEmpty()) {
            assert (dixWindow.getDepth() >= 8);
            assert (requestWin.getDepth() >= 8);
            // The depth assertions keep pixelBytes to depths of 8 or more.
            final int myPixelBytes = GetImage.pixelBytes(dixWindow.getDepth());
            final int requestWinPixelBytes = GetImage.pixelBytes(requestWin.getDepth());
            // The mask of every plane this depth has. Depth 24 gives 0xFFFFFF; the 1L shift keeps
            // depth 32 from overflowing, and it yields -1 (all bits) once cast to int.
            final int myPlanes = (int) ((1L << dixWindow.getDepth()) - 1);

            for (final Box box : regionToGet) {
                if (format == Imaging.XYPixmap) {
                    // An XYPixmap box is read only if the plane mask selects a plane this depth
                    // has. Depth 8 with mask 0x100 reads nothing, yet the region is still
                    // subtracted below.
                    if ((planeMask & myPlanes) != 0) {
                        getBoxFromThis(box, format, planeMask, buffer, bufferOffset, requestBox, requestWinPixelBytes, getFromBacking);
                    }
                } else if (dixWindow.getDepth() == requestWin.getDepth()) {
                    getBoxFromThis(box, format, planeMask, buffer, bufferOffset, requestBox, requestWinPixelBytes, getFromBacking);
                } else    // request depth and my depth are different so we have to use a temporary image
                {
                    // When depths differ, the box is read at this window's depth into a box-sized
                    // buffer at offset 0. Passing the box as its own request box makes its offset
                    // 0.
                    ImageBufferZPixmap tempBuffer = new ImageBufferZPixmap(RxaInternalImageFormats.instance, dixWindow.getDepth(), box.getWidth(), box.getHeight());
                    getBoxFromThis(box, format, planeMask & myPlanes, tempBuffer, 0, box, myPixelBytes, getFromBacking);

                    // Convert the box into the depth the request wants and copy it row by row into the buffer.
                    tempBuffer = GetImage.convertBetweenDepths(tempBuffer, requestWin.getDepth());
                    int iDst = calcBoxOffsetInImage(bufferOffset, box, requestBox, buffer.getStride(), requestWinPixelBytes);
                    int iTemp = 0;
                    for (int row = 0; row < box.getHeight(); row++) {
                        // Copies one converted row at a time, width times the requested pixel
                        // size, stepping each side by its own stride.
                        System.arraycopy(tempBuffer.getData(), iTemp, buffer.getData(), iDst, box.getWidth() * requestWinPixelBytes);
                        iTemp += tempBuffer.getStride();
                        iDst += buffer.getStride();
                    }
                }
            }

            // The whole regionToGet is marked as filled, including boxes skipped for XYPixmap.
            regionRemaining.subtract(regionToGet);
        }
    }

    private void getBoxFromThis(@NotNull final Box box, final Imaging format, final int planeMask, @NotNull final ImageBuffer buffer, final int bufferOffset,
            @NotNull final Box requestBox, final int pBufPixelBytes, final boolean getFromBacking) {
        // The assertion requires a backing surface whenever getFromBacking is set.
        final IDDXDrawable surface = getFromBacking ? this.getBackingSurface() : this;
        assert (surface != null);
        getBoxFromThisSurface(surface, box, format, planeMask, buffer, bufferOffset, requestBox, pBufPixelBytes);
    }

    private void getBoxFromThisSurface(@NotNull final IDDXDrawable surface, @NotNull final Box box, final Imaging format, final int planeMask,
            @NotNull final ImageBuffer buffer, final int bufferOffset, @NotNull final Box requestBox, final int pBufPixelBytes) {
        // If the format is XYPixmap and this is not the left-most piece drawn, then return without doing anything
        if (format == Imaging.XYPixmap && box.getX1() != requestBox.getX1()) {
            return;
        }

        // SurfaceHelper expects window-relative coordinates, so the window origin is subtracted
        // from the absolute box corner.
        SurfaceHelper.ddxGetImage(surface, box.getX1() - dixWindow.getX(), box.getY1() - dixWindow.getY(), box.getWidth(), box.getHeight(), format, planeMask,
                buffer, calcBoxOffsetInImage(bufferOffset, box, requestBox, buffer.getStride(), pBufPixelBytes));
    }

    protected static int calcBoxOffsetInImage(final int bufferOffset, @NotNull final Box box, @NotNull final Box requestBox, final int stride, final int pixelBytes) {
        // Example: bufferOffset 0, box corner (120,60), request corner (110,55), stride 80 and 4
        // bytes per pixel give 5*80 + 10*4 = 440.
        return bufferOffset + (box.getY1() - requestBox.getY1()) * stride + (box.getX1() - requestBox.getX1()) * pixelBytes;
    }

    // </editor-fold>

    @SuppressWarnings("AccessingNonPublicFieldOfAnotherObject")
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Requiring the exact same class means surfaces of different subclasses never compare
        // equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final WindowSurface that = (WindowSurface) obj;

        // Compares the mirror and state fields but not dixWindow, imageColorModel,
        // configExposedArea or the GLX checker.
        return colormapUpdated == that.colormapUpdated &&
                configInProcess == that.configInProcess &&
                isRootWindow == that.isRootWindow &&
                pmBorderWidth == that.pmBorderWidth &&
                pmIsBackgroundNONE == that.pmIsBackgroundNONE &&
                pmIsBorderShaped == that.pmIsBorderShaped &&
                pmVisibility == that.pmVisibility &&
                backingPlanes.equals(that.backingPlanes) &&
                baseStateListener.equals(that.baseStateListener) &&
                drawTracker.equals(that.drawTracker) &&
                exposedArea.equals(that.exposedArea) &&
                pmBorderClip.equals(that.pmBorderClip) &&
                pmScreenRect.equals(that.pmScreenRect) &&
                pmLocation.equals(that.pmLocation) &&
                presentation.equals(that.presentation) &&
                rootLocation.equals(that.rootLocation) &&
                windowID.equals(that.windowID);

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, combined with the usual 31 multiplier.
        int result = presentation.hashCode();
        result = 31 * result + baseStateListener.hashCode();
        result = 31 * result + drawTracker.hashCode();
        result = 31 * result + backingPlanes.hashCode();
        result = 31 * result + (colormapUpdated ? 1 : 0);
        result = 31 * result + exposedArea.hashCode();
        result = 31 * result + (configInProcess ? 1 : 0);
        result = 31 * result + windowID.hashCode();
        result = 31 * result + (isRootWindow ? 1 : 0);
        result = 31 * result + rootLocation.hashCode();
        result = 31 * result + pmVisibility.hashCode();
        result = 31 * result + (pmIsBackgroundNONE ? 1 : 0);
        result = 31 * result + pmLocation.hashCode();
        result = 31 * result + pmBorderWidth;
        result = 31 * result + (pmIsBorderShaped ? 1 : 0);
        result = 31 * result + pmBorderClip.hashCode();
        result = 31 * result + pmScreenRect.hashCode();
        return result;
    }

    private void writeObject(@NotNull final ObjectOutputStream out) throws IOException {
        // configExposedArea is transient, so writing during a configure would lose the snapshot;
        // only an assertion guards this.
        assert (!this.configInProcess);
        out.defaultWriteObject();
    }

    private void readObject(@NotNull final ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Restores every transient field: no configure, no snapshot, no color model until the next
        // pmGetImage, the null GLX checker and a headless presentation.
        this.configInProcess = false;
        this.configExposedArea = null;
        this.imageColorModel = null;
        this.glxDirtySurfaceChecker = NullGLXDirtySurfaceChecker.INSTANCE;
        this.initPresentation();
    }

    /**
     * Returns true if the window is viewable, has nothing exposed yet and its effective backing store is WhenMapped.
     *
     * @return true if first-when-mapped backing drawing can be done
     */
    protected final boolean isFirstWhenMappedDrawing() {
        // Each check runs only if the one before it passed: the window is viewable, nothing is
        // exposed yet and the effective backing store is WhenMapped.
        boolean result = dixWindow.isViewable();
        if (result) {
            result = getExposedArea().isEmpty();
            if (result) {
                result = dixWindow.getEffectiveBackingStore() == BackingStoreHint.WhenMapped;
            }
        }
        return result;
    }

    /**
     * Sets the exposed area to the union of the window's clip list and backing clip.
     *
     * @param pExposed receives a copy of the resulting region
     * @return the union of the clip list and the backing clip
     */
    protected final RegionWriter firstWhenMappedExposeAndPaint(@NotNull final RegionWriter pExposed) {
        // Does not change exposedArea itself; the union is copied into pExposed and also returned
        // as a separate writer.
        final RegionWriter exposedResult = RegionFactory.getInstance().createRegionWriter(dixWindow.getClipList());
        exposedResult.union(dixWindow.getBackingClip());
        pExposed.copy(exposedResult);
        return exposedResult;
    }

    /**
     * Not final, so subclasses may widen or narrow when the drawn area applies.
     */
    protected boolean isDrawnAreaApplicable() {
        // Applies to windows with a None background and to the root window.
        return this.pmIsBackgroundNONE || this.isRootWindow;
    }

    /**
     * Overrides a subset of NullWindowStateListener's callbacks; each one updates the mirror
     * fields under the outer surface's lock.
     */
    private class WindowSurfaceStateListener extends NullWindowStateListener {

        /**
         * The window XID; together with subclassID it gives the listener its identity in equals
         * and hashCode.
         */
        @NotNull
        private final XID listenerID;
        private final int subclassID;

        private WindowSurfaceStateListener(@NotNull final XID listenerID, final int subclassID) {
            super();
            this.listenerID = listenerID;
            this.subclassID = subclassID;
        }

        public void windowBorderClipChanged(final Region region) {
            // Copies into the existing border-clip writer under the lock instead of storing the
            // caller's region.
            SurfaceHelper.withLockedSurface(WindowSurface.this, new Runnable() {
                @Override
                public void run() {
                    pmBorderClip.copy(region);
                }
            });
        }

        public void windowBackgroundNoneChanged(final boolean isNone) {
            SurfaceHelper.withLockedSurface(WindowSurface.this, new Runnable() {
                @Override
                public void run() {
                    pmIsBackgroundNONE = isNone;
                }
            });
        }

        public void windowVisibilityChanged(@NotNull final Visibility visibility) {
            SurfaceHelper.withLockedSurface(WindowSurface.this, new Runnable() {
                @Override
                public void run() {
                    pmVisibility = visibility;
                }
            });
        }

        public void windowLocationChanged(final int x, final int y, final int borderWidth) {
            // Goes through setPmLocation, which takes the lock itself.
            WindowSurface.this.setPmLocation(x, y, borderWidth);
        }

        public void windowShapedChanged(final ShapeKind kind, final boolean isShaped) {
            // Other shape kinds are ignored, so pmIsBorderShaped follows only the bounding shape.
            if (kind == ShapeKind.BOUNDING) {
                SurfaceHelper.withLockedSurface(WindowSurface.this, new Runnable() {
                    @Override
                    public void run() {
                        pmIsBorderShaped = isShaped;
                    }
                });
            }
        }

        @SuppressWarnings({"AccessingNonPublicFieldOfAnotherObject", "SimplifiableIfStatement"})
        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            // Also requires the superclass's equality before the fields here are compared.
            if (!super.equals(obj)) {
                return false;
            }

            final WindowSurfaceStateListener that = (WindowSurfaceStateListener) obj;
            return subclassID == that.subclassID &&
                    listenerID.equals(that.listenerID);
        }

        @Override
        public int hashCode() {
            // Combines the superclass hash with subclassID and listenerID, matching equals.
            int result = super.hashCode();
            result = 31 * result + subclassID;
            result = 31 * result + listenerID.hashCode();
            return result;
        }
    }

}
