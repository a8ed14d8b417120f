/*
 * Shows one X top-level window as a native AWT frame or dialog and keeps that host window in step
 * with the X window model. realize reads the client window's properties (size hints, Motif hints,
 * WM_HINTS, name and icon properties) to choose the host window type, title, icons, bounds and
 * size limits, then builds and shows it through Runnables run on the Swing event thread, waiting
 * for some and queueing others. The update methods (position, resize, restack, title, icons,
 * shape, size limits) each call the superclass first and then, while a frame exists, queue a
 * matching Runnable. Fields are split by thread: frame is written by the calling thread, while
 * frameOnAWT and rwmEventBridge are written and read on the event thread. unrealize removes the
 * listener bridge and disposes the host window, and realize and unrealize both rebuild any
 * realized transient windows.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.guiutils.SwingGetter;
import com.meldavex.rx.jni.awt.RxAWT;
import com.meldavex.rx.jni.awt.ZOrderManager;
import com.meldavex.rx.service.node.xconnector.client.CommandCompiler;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.util.ThreadUtil;
import com.meldavex.rx.xmanager.XManager;
import com.meldavex.rx.xmanager.view.XManagerIcons;
import com.meldavex.rx.xserver.ddx.javami.IHasSurface;
import com.meldavex.rx.xserver.ddx.javami.models.ColorModelManager;
import com.meldavex.rx.xserver.ddx.javami.presentation.panel.WindowJPanel;
import com.meldavex.rx.xserver.ddx.javami.presentation.rwmevents.NullEventBridge;
import com.meldavex.rx.xserver.ddx.javami.presentation.rwmevents.ViewChangeNums;
import com.meldavex.rx.xserver.ddx.javami.presentation.rwmevents.XClientWindowListenerFactory;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.clipboard.IUnicodeConverter;
import com.meldavex.rx.xserver.dix.clipboard.UnicodeConverterFactory;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.resource.ResourceUtil;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.DataFormat;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.Property;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.window.Gravity;
import com.meldavex.rx.xserver.dix.windowmgr.MWMHints;
import com.meldavex.rx.xserver.dix.windowmgr.WMHints;
import com.meldavex.rx.xserver.dix.windowmgr.WMHintsFlag;
import com.meldavex.rx.xserver.dix.windowmgr.WMSizeHints;
import com.meldavex.rx.xserver.dix.windowmgr.WMSizeHintsFlag;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A TopLevelWindow implementation specific to J2D.
 *
 */
public class TopLevelWindowJ2D extends TopLevelWindow
{
    private static final Logger logger = LogManager.getLogger();
    /**
     * Native capabilities are probed once when the class loads; when a flag is false, the matching
     * RxAWT call is skipped and only plain AWT behaviour is used.
     */
    private static final boolean isSetDecorationsImplemented = RxAWT.isSetDecorationsImplemented();
    private static final boolean isSetPointerGrabImplemented = RxAWT.isSetPointerGrabImplemented();
    private static final boolean isSetActiveWindowImplemented = RxAWT.isSetActiveWindowImplemented();

    /**
     * Top client window of this X window, or the top window itself when there is no client window;
     * set by realize and read by every property lookup through realizedClientWindow, so those
     * lookups need realize to have run first.
     */
    @OmitFromEqualsAndHashCode @Nullable private Window clientWindow = null;

    /**
     * The same host window as frame, but written only on the event thread (by CreateFrame, cleared
     * by UnrealizeFrame); the Runnables and listener code read this field instead of frame.
     */
    @OmitFromEqualsAndHashCode @Nullable private IXClientWindow frameOnAWT = null;
    /**
     * Host window as seen by the calling thread; non-null from realize until unrealize, and used
     * by realize, unrealize and the update methods as the realized flag.
     */
    @OmitFromEqualsAndHashCode @Nullable private IXClientWindow frame = null;
    /**
     * Forwards host-window events to the X side; starts as the shared no-op bridge and is replaced
     * on the event thread by AddRwmListener and RemoveRwmListener.
     */
    @OmitFromEqualsAndHashCode @NotNull private XClientWindowListener rwmEventBridge = NullEventBridge.instance;
    /**
     * Managed state taken from isRWMManaged at realize time; it selects frame, dialog or bare
     * frame, enables the position and gravity hints, and is reset to false by unrealize.
     */
    private boolean managed;

    /**
     * Sticky flag: once a bounding shape has been pushed it stays true, so a later removal of the
     * shape pushes an empty region instead of skipping the update.
     */
    private boolean everShaped = false;

    /**
     * Constructor.
     *
     * @param xWindow top-level window representing this object within the X Server model. MUST Not be null.
     * @throws HeadlessException in headless mode
     */
    public TopLevelWindowJ2D(@NotNull final Window xWindow)
            throws HeadlessException
    {
        super(xWindow);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Equality adds only the two flags to the superclass comparison; the window and bridge
        // fields carry OmitFromEqualsAndHashCode and are left out.
        if (!super.equals(o)) return false;

        TopLevelWindowJ2D that = (TopLevelWindowJ2D) o;

        return everShaped == that.everShaped &&
                managed == that.managed;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes in the same two flags that equals compares, so equal objects keep equal hashes.
        result = 31 * result + (managed ? 1 : 0);
        result = 31 * result + (everShaped ? 1 : 0);
        return result;
    }

    @Override
    public void realize(final boolean isPresentationChange)
    {
        // frame doubles as the realized flag; a second realize without an unrealize only logs a
        // warning.
        if (frame == null)
        {
        	logger.debug("Presentation: realizing {}", getXID());

            // clientWindow must be set before getOwnerWindow, getWmNormalHints and the other
            // property readers run, since each goes through realizedClientWindow.
            clientWindow = window.getTopClientWindow();
            if ( clientWindow == null)
            	clientWindow = window.getTopWindow();
            managed = window.isRWMManaged();

        	final Window ownerWindow = getOwnerWindow();

    		Point location;
    		// For a managed window on first realization an explicit location is used only for
    		// transients, user-positioned windows, or program-positioned windows not at the
    		// origin; otherwise location stays null and the platform places the window. For
    		// example a managed window with PPosition at (0,0) and no owner gets null.
    		// Presentation changes and unmanaged windows always keep their computed location.
    		if (managed && !isPresentationChange) {
    			final EnumSet<WMSizeHintsFlag> flags = getWmNormalHints().getFlags();
    			if (ownerWindow != null || flags.contains(WMSizeHintsFlag.UserPosition) ||
        			(flags.contains(WMSizeHintsFlag.PPosition) && (window.getX() != 0 || window.getY() != 0))) {
                    // set our location if we're a transient for another window or we have a hint to set our position.
    				location = getLocation();
    			}
                else
                    location = null;
    		}
    		else
    			location = getLocation();

		    Gravity winGravity = null;
    		// Gravity stays null for a presentation change, so RealizeFrame1 uses the location
    		// unchanged; otherwise it is NorthWest unless a managed, positioned window carries
    		// PWinGravity.
    		if (!isPresentationChange) {
    			winGravity = Gravity.NorthWestGravity;
    			if (managed && location != null) {
    				final WMSizeHints wmNormalHints = getWmNormalHints();
    				if (wmNormalHints.getFlags().contains(WMSizeHintsFlag.PWinGravity))
    					winGravity = wmNormalHints.getWinGravity();
    			}
    		}

    		final MWMHints mwmHints = getMWMHints();

            // A window can take focus when WM_HINTS asks for keyboard input or WM_TAKE_FOCUS is
            // listed; CreateFrame uses this only for the focusable state of unmanaged windows.
            final boolean isInputEnabled = isWMHintsInputEnabled() || isWMTakeFocusRegistered();

    		final Dimension size = getSize();
    		// Both getters build their objects on the event thread; CreateFrame also stores the
    		// result in frameOnAWT there, before frame is assigned here.
    		panel = new CreatePanel(this).get();
    		frame = new CreateFrame(window, isInputEnabled, panel, managed,
    				ownerWindow, mwmHints, getTitle()).get();
    		assert frame != null;

    		// Records the screen's current top-level change number under this server and screen,
    		// as unrealize and restack also do.
    		updateViewChangeNum();

    		// Blocks until the host window has its listener, title, icons, decorations, bounds and
    		// iconified state; an unmapped X window starts iconified.
    		Platform.swingInvokeAndWait(new RealizeFrame1(
                frame, windowListener, monitors, ownerWindow, location, winGravity, size, getTitle(), getIcons(), !window.isMapped(),
                managed, window.isCompositeOverlayWindow(), mwmHints, window.getServer().getOriginatingDefaults().getMinDecoratedClientSize()));

            // Size limits and shape are queued only after RealizeFrame1 finished, so they act on a
            // host window that already has its bounds.
            constrainSizeImpl();

            updateFrameShape(false);

            final Window nextSiblingWindow = window.getNextRealizedSiblingAbove();
            final boolean isIconified = !window.isMapped();
            // A z-order event is awaited only on first realization of a mapped window that has a
            // realized sibling above it; in every other case the gate holds no latch and await
            // returns at once.
            final boolean expectZOrderEvent = !isPresentationChange && nextSiblingWindow != null && !isIconified;

    		final ZOrderEventGate zOrderEventGate = ZOrderEventGate.create(expectZOrderEvent);
    		Platform.swingInvokeAndWait(new RealizeFrame2(panel, frame, nextSiblingWindow, isIconified, zOrderEventGate));
    		// Holds the calling thread until the host window reports a ZOrder configure event, or
    		// logs and continues after a five-second timeout or an interrupt.
    		zOrderEventGate.await();

    		// Queued after RealizeFrame2 completed, so events fired while the window was shown
    		// reach only the gate, not the bridge.
    		SwingUtilities.invokeLater(new AddRwmListener(window.getServer().isInputEventServer()));

    		// Generate at least one configure event so the client learns the frame size including insets.
    		generateEventForInsets(XClientWindowListener.ConfigType.Resize);

            // Queued after AddRwmListener and the insets event, so the bridge exists when it runs;
            // it reports activation only if the AWT window is already active.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    generateActivationEvent();
                }
            });

            // The superclass realize runs only after the host window exists and is shown.
            super.realize(isPresentationChange);

            // Transients of this window are rebuilt so they are realized again now that this
            // window has a host window.
            rebuildFrameOnTransients();

        } else {
        	logger.warn("Attempt to realize already realized window: " + getTitle());
        }
    }

    /**
     * For each transient of the client window whose top window is realized, unrealizes it,
     * realizes it again as a presentation change and marks it fully dirty; passing true skips the
     * position hints and the z-order wait. Unrealized transients are skipped.
     */
    private void rebuildFrameOnTransients() {
        for ( Window transientWindow: realizedClientWindow().getTransientWindows()) {
            Window topWindow = transientWindow.getTopWindow();
            if ( !topWindow.isRealized()) {
                continue;
            }
            // rebuild the realized transient: unrealize first, then realize, then dirty all
            topWindow.getDDXWindow().getPresentation().unrealize();
            topWindow.getDDXWindow().getPresentation().realize(true);
            topWindow.getDDXWindow().getPresentation().dirtyAll();
        }
    }

    /**
     * Only the input-event server sends configure events; the event runs on the event thread
     * through the current bridge with true as the second argument, while notifyInputServerChange
     * passes false.
     */
    private void generateEventForInsets(final XClientWindowListener.ConfigType configType) {
    	if (server.isInputEventServer())
    		SwingUtilities.invokeLater(new Runnable() {
    			@Override
    			public void run() {
    				rwmEventBridge.configured(configType, true);
    			}
    		});
    }

    /**
     * Runs on the event thread because it reads frameOnAWT and AWT activation state; does nothing
     * once the host window is gone.
     */
    private void generateActivationEvent()
    {
        if ( frameOnAWT != null )
        {
            java.awt.Window actualAWTWindow = frameOnAWT.getAwtWindow();
            if ( actualAWTWindow.isActive() )
            {
                //our window is active, so send activation
                rwmEventBridge.activated(null);
            }
        }
    }

    /**
     * The assertion holds only after realize has set clientWindow, so this must not run before the
     * first realize.
     */
    private void updateViewChangeNum() {
		assert clientWindow != null;
		final IScreen screen = clientWindow.getScreen();
		final ViewChangeNums viewChangeNums = ViewChangeNums.getInstance();
		viewChangeNums.setChangeNum(server.getServerID(), screen.getMyNum(),
				screen.getTopLevelWindowManager().getCurrentChangeNum());
	}

    @SuppressWarnings({"ConstantConditions", "AnnotationAttributeMayBeEmpty"})
    @NotNull private Window realizedClientWindow() {
        assert clientWindow != null;
        return clientWindow;
    }

    @Override
    public void unrealize()
    {
        // The superclass unrealize runs first here, whereas realize calls the superclass last.
        super.unrealize();
    	if (frame != null)
        {
    		logger.debug("Presentation: unrealizing {}", getXID());

    		// Update view change number for this window root in the change number map.
    		updateViewChangeNum();

    		// invokeLater puts the listener removal ahead of UnrealizeFrame in the event queue, so
    		// it runs while frameOnAWT is still set, as its assertion requires.
    		SwingUtilities.invokeLater(new RemoveRwmListener());

            // This object is handed over as the key event dispatcher to remove from the keyboard
            // focus manager; the call waits until the host window is disposed.
            Platform.swingInvokeAndWait(new UnrealizeFrame(this, panel, windowListener));
            // Clearing frame marks the window unrealized for every later update method.
            panel = null;
            frame = null;
        	managed = false;

            // Transients are rebuilt after frame is null, so their realize sees this window
            // without a host window.
            rebuildFrameOnTransients();

        } else {
        	logger.warn("Attempt to unrealize already unrealized window: " + getTitle());
        }
    }

    @Override
    public void position(boolean applyGravityHint)
    {
        super.position(applyGravityHint);
        if ( frame != null )
        {
            // Gravity is applied only for managed windows when requested, defaulting to NorthWest
            // without PWinGravity; null makes the frame take the location unchanged.
            Gravity winGravity = null;
            if ( managed && applyGravityHint )
            {
                WMSizeHints wmNormalHints = getWmNormalHints();
                if ( wmNormalHints.getFlags().contains(WMSizeHintsFlag.PWinGravity))
                    winGravity = wmNormalHints.getWinGravity();
                else
                    winGravity = Gravity.NorthWestGravity;
            }

            // Location already includes border width, view origin and root bounds, as computed in
            // getLocation.
            final Point location = getLocation();
            SwingUtilities.invokeLater(new PositionXClientWindow(frame, location, winGravity));

            // When gravity is applied, send a configure event to the client.
            if ( applyGravityHint )
                generateEventForInsets(XClientWindowListener.ConfigType.Move);
        }
    }


    @Override
    public void resize() {
        super.resize();

        if ( frame != null) {
            // The current view size is captured now and applied later on the event thread.
            SwingUtilities.invokeLater(new ResizeXClientWindow(frame, getSize()));
        }
    }

    @Override
    public void restack(boolean updatePresentation) {
        super.restack(updatePresentation);
    	if (frame != null) {
    		// The change number is updated on every restack, even when the presentation is left
    		// alone.
    		updateViewChangeNum();
            if ( updatePresentation ) {
                logger.debug("Presentation: restacking {}", getXID());
                // The next realized sibling above is the reference window; the host window is
                // placed below it.
                final Window stackBelow = window.getNextRealizedSiblingAbove();
                SwingUtilities.invokeLater(new RestackXClientWindow(frame, stackBelow));
            }
        }
    }

    @Override
    public void iconify() {
        super.iconify();

    	SwingUtilities.invokeLater(new IconifyXClientWindow(frame));
    }

    @Override
    public void deiconify() {
        super.deiconify();

    	// Deiconifying uses the same z-order reference as restack so the window comes back below
    	// its next realized sibling.
    	SwingUtilities.invokeLater(new DeiconifyXClientWindow(frame, window.getNextRealizedSiblingAbove()));
    }

    @Override
    public void setIcons() {
        super.setIcons();

    	if (frame != null)
    		SwingUtilities.invokeLater(new SetXClientWindowIcons(frame, getIcons()));
    }

    @Override
    @Nullable
    protected JRootPane getRootPane() {
        // Must run on the event thread because it reads frameOnAWT; returns null while no host
        // window exists.
        ThreadUtil.verifyAWT();
        return (frameOnAWT == null) ? null : frameOnAWT.getRootPane();
    }

    // Pushes the bounding shape to the frame, optionally redrawing the panel.
    private void updateFrameShape(boolean triggerRedraw) {
        // The shape is read on the calling thread; everShaped is passed before it is updated, so
        // the Runnable sees whether an earlier shape existed. For example, after a shape is
        // removed the Runnable gets null with wasEverShaped true and pushes an empty region.
        final Region shape = getShape();

        final boolean isShaped = shape != null;
        SwingUtilities.invokeLater(new TopLevelWindowJ2D.SetFrameShape(triggerRedraw, everShaped, shape, frame, panel));
        everShaped = isShaped || everShaped;
    }

    @Override
    public void setOpaque(boolean isOpaque) {
        super.setOpaque(isOpaque);
        // Redraw is requested only when the X window is realized.
        updateFrameShape(window.isRealized());
    }


    @Override
    public void setPointerGrab(final boolean isGrabbed) {
    	super.setPointerGrab(isGrabbed);
    	// Unlike the other updates, the grab is set directly on the calling thread rather than
    	// queued.
    	if (isSetPointerGrabImplemented)
    		RxAWT.setPointerGrab(frame, isGrabbed);
    }

    @Override
    public void setTitle() {
        super.setTitle();
        if ( frame != null )
            SwingUtilities.invokeLater(new SetXClientWindowTitle(frame, getTitle()));
    }

    @Override
    public void constrainSize() {
        super.constrainSize();
        if ( frame != null )
            constrainSizeImpl();
    }

    /**
     * Each of min, max, base size and increment is passed only when its WM_NORMAL_HINTS flag is
     * set, otherwise null; for example hints with only PMinSize give Dimension(minWidth,
     * minHeight) and three nulls. Resizability comes from the Motif hints.
     */
    private void constrainSizeImpl() {
        final MWMHints mwmHints = getMWMHints();
        final WMSizeHints wmNormalHints = getWmNormalHints();
        SwingUtilities.invokeLater(new ConstrainXClientWindowSize(
            frame, mwmHints.isResizable(),
            wmNormalHints.getFlags().contains(WMSizeHintsFlag.PMinSize) ? new Dimension(wmNormalHints.getMinWidth(), wmNormalHints.getMinHeight()) : null,
            wmNormalHints.getFlags().contains(WMSizeHintsFlag.PMaxSize) ? new Dimension(wmNormalHints.getMaxWidth(), wmNormalHints.getMaxHeight()) : null,
            wmNormalHints.getFlags().contains(WMSizeHintsFlag.PBaseSize) ? new Dimension(wmNormalHints.getBaseWidth(), wmNormalHints.getBaseHeight()) : null,
            wmNormalHints.getFlags().contains(WMSizeHintsFlag.PResizeIncrement) ? new Dimension(wmNormalHints.getWidthIncrement(), wmNormalHints.getHeightIncrement()) : null
       ));
    }

    @Override
	public Point getAbsContentOrigin() {
		// The view origin is negated and then shifted by the panel's screen position; for example
		// view origin (10,5) with the panel at (100,200) gives (90,195). Without a panel location,
		// the nested-window calculation for this X window supplies the offset.
		final Point result = getPanelModel().getViewOrigin();
		result.x *= -1;
		result.y *= -1;

		final Point swingResult = getPanelLocation();
		if (swingResult != null)
			result.translate(swingResult.x, swingResult.y);
		else {
			final Point p = NestedWindowJ2D.getAbsContentOrigin(window);
			result.translate(p.x, p.y);
		}
		return result;
	}

    @Override
	public boolean isVisible() {
    	// Reads visibility of the host window through a Swing getter.
    	return new GetVisible(frame).get();
    }

    /**
     * Must run on the event thread; runs the remove and add Runnables directly to rebuild the
     * bridge for the new input role. Only the controlling server then sends activation and a
     * Resize configure event, with false as the second argument.
     */
    public void notifyInputServerChange(boolean isControllingServer) {
        ThreadUtil.verifyAWT();
        new RemoveRwmListener().run();
        new AddRwmListener(isControllingServer).run();
        if ( isControllingServer ) {
            generateActivationEvent();

            rwmEventBridge.configured(XClientWindowListener.ConfigType.Resize, false);
        }
    }

    /** Supplies the upper left corner of the {@link TopLevelWindowJ2D}, adjusted for
     *  the border width, the view origin and the root bounds.
     *  @return a new point, never null.
     */
    @SuppressWarnings({ "AnnotationAttributeMayBeEmpty", "ConstantConditions" })
	@NotNull protected Point getLocation() {
		// Example: window at (50,40) with border width 2, view origin (0,0) and root bounds at
		// (100,0) gives (148,38).
		final Point result = new Point(window.getX(), window.getY());
		result.translate(-window.getBorderWidth(), -window.getBorderWidth());

		final Point viewOrigin = getPanelModel().getViewOrigin();
		result.translate(viewOrigin.x, viewOrigin.y);
		result.translate(rootBounds.x, rootBounds.y);

		return result;
    }

    /**
     * @return the view's width and height as a Dimension object.
     */
    private Dimension getSize() {
    	// Size of the panel model's view, the same size that resize later pushes.
    	return getPanelModel().getViewSize();
    }

    /**
     * @return the bounding shape as a {@link com.meldavex.rx.xserver.dix.region.Region} or null
     */
    @Nullable private Region getShape()
    {
        // Bounding region's shape, null when no bounding shape is set.
        return window.getRegion(ShapeKind.BOUNDING).getShape();
    }

    /**
     * @return the client window's owner window (the one it's transient for) as a Window or null.
     */
    @SuppressWarnings("ConstantConditions")
    @Nullable private Window getOwnerWindow() {
        // An owner exists only when the transient-for window is a top client window; its top
        // window is returned, otherwise null.
        final Window transientForWindow = realizedClientWindow().getTransientForWindow();
        if ( transientForWindow != null && transientForWindow.isTopClientWindow() ) {
            return transientForWindow.getTopWindow();
        }
        return null;
    }

    /**
     * Determines and returns the title of our top-level host window.
     * The _NET_WM_NAME property is used if set, otherwise the WM_NAME property;
     * if neither is usable a name is generated from the client index and XID.
     * The product name is appended in every case.
     *
     * @return our top-level window's title.
     */
    private String getTitle() {
        final StringBuilder builder = new StringBuilder();
        // _NET_WM_NAME is tried first and WM_NAME only when that appends nothing; without either
        // the title is 'X', whatever appendAnnotations adds, ' Client ', the client index, a space
        // and the XID. For example client index 3 gives "X… Client 3 <xid> - " followed by
        // PRODUCT_NAME.
        if (!isNetWMNameTitle(builder)) {
            if (!isWMNameTitle(builder)) {
                builder.append('X');
                appendAnnotations(builder);
                builder.append(' ');
                builder.append("Client ");
                builder.append(realizedClientWindow().getClient().getClientIndex());
                builder.append(' ');
                builder.append(realizedClientWindow().getXID().toString());
            }
        }
        builder.append(" - ");
        builder.append(XManager.PRODUCT_NAME);
        return builder.toString();
    }

    /**
     * Returns whether _NET_WM_NAME property is present or not
     *
     * @param builder name property will be appended to this builder
     * @return whether _NET_WM_NAME property is present or not
     */
    private boolean isNetWMNameTitle(@NotNull final StringBuilder builder) {
        assert builder != null;
        // _NET_WM_NAME
        final Atom netWMNameAtom = server.getGlobals().getAtomFactory().getAtom(159);
        return isNamePropertyTitle(builder, netWMNameAtom);
    }

    /**
     * Returns whether WM_NAME property is present or not
     *
     * @param builder name property will be appended to this builder
     * @return whether WM_NAME property is present or not
     */
    private boolean isWMNameTitle(@NotNull final StringBuilder builder) {
        assert builder != null;
        // WM_NAME
        final Atom nameAtom = server.getGlobals().getAtomFactory().getAtom(39);
        return isNamePropertyTitle(builder, nameAtom);
    }

    /**
     * Appends the value of an 8-bit name property, converted to unicode by the converter
     * for the property's type and with embedded UTF-7 decoded.
     *
     * @param builder builder to insert the name
     * @param nameAtom it would be WM_NAME or NET_WM_NAME
     * @return whether a non-blank name was appended
     */
    private boolean isNamePropertyTitle(@NotNull final StringBuilder builder, final Atom nameAtom) {
        assert builder != null;

        // Only 8-bit properties are accepted; the property type selects the unicode converter, and
        // a missing converter or a name that is blank after trimming returns false without
        // touching the builder, so the caller can fall back.
        final Property p = realizedClientWindow().findProperty(nameAtom);
        if ((p == null) || (p.getFormat() != DataFormat.Format8))
            return false;

        final Atom type = p.getType();
        final byte[] data = (byte[])p.getData();

        final IUnicodeConverter conv = UnicodeConverterFactory.getConverter(type);
        if ( conv == null )
            return false;

        final String s = conv.convertToUnicode(data);
        final String result = CommandCompiler.decodeEmbeddedUTF7(s);
        if (result.trim().length() == 0) {
            return false;
        }

        builder.append(result);
        return true;
    }

    /**
     * Utility method to return the appropriate icons.
     * If no icons are set under the _NET_WM_ICON property, the WM_HINTS icon pixmap
     * is used; if that is absent too, the known list of image icons is used.
     *
     * @return a List of Image objects for potential use with Frame.setIconImages()
     */
    @Nullable
    private List<Image> getIcons() {
        // _NET_WM_ICON takes priority; otherwise the WM_HINTS icon pixmap is wrapped as a
        // one-element list, and without that the default client-frame image list is used.
        List<Image> result = getNetWmIcons();
        if ( result == null ) {
            final Image image = getWmHintsIcon();
            if ( image != null ) {
                result = Collections.singletonList(image);
            } else {
                result = XManagerIcons.clientFrameImageList;
            }
        }
        return result;
    }

    /**
     * Returns whether WM_TAKE_FOCUS is registered as value of WM_PROTOCOLS property.
     *
     * @return whether WM_TAKE_FOCUS is registered as value of WM_PROTOCOLS property.
     */
    private boolean isWMTakeFocusRegistered() {
    	// WM_PROTOCOLS, WM_TAKE_FOCUS
    	return realizedClientWindow().isValueInAtomListProperty(96, 99);
    }

    /**
     * Returns WM_HINTS property. If this property is absent, returns null.
     *
     * @return WM_HINTS property. If this property is absent, returns null.
     */
    private WMHints getWMHints()
	{
		// WM_HINTS
		final Atom atom = server.getGlobals().getAtomFactory().getAtom(35);
		// Accepted only when the property's type is the WM_HINTS atom itself and the format is
		// 32-bit; otherwise null.
		final Property property = realizedClientWindow().findProperty(atom);
		if ((property != null) && (property.getType() == atom) &&
			(property.getFormat() == DataFormat.Format32))
		{
			return new WMHints(property.getData());
		} else {
			return null;
		}
	}

	/**
     * Checks input value of hints.
     *
     * @return whether WM give the focus to client
     */
    private boolean isWMHintsInputEnabled() {
    	// Input counts as enabled only when both the InputHint flag is set and the input field
    	// asks for keyboard input; no WM_HINTS means false.
    	final WMHints wmHints = getWMHints();
    	return (wmHints != null) ?
    		(wmHints.getFlags().contains(WMHintsFlag.InputHint)) && (wmHints.isWMKeyboardInput()) :
    		false;
    }

    /**
     * Returns the image for the icon pixmap of the WM_HINTS property when the icon pixmap flag is set,
     * with the icon mask applied when the mask flag is set and the sizes match.
     */
    @Nullable private Image getWmHintsIcon()
    {
       final WMHints wmHints = getWMHints();
       if ( wmHints == null || !wmHints.getFlags().contains(WMHintsFlag.IconPixmapHint) )
           return null;

        final ResourceTypeManager rtm = server.getGlobals().getResourceTypeManager();

        // A null result means the ID does not resolve to a pixmap resource, and no icon is built.
        final Pixmap iconPixmap = (Pixmap) ResourceUtil.lookupIDByType(server, wmHints.getIconPixmap(), rtm.rtPixmap);
        if ( iconPixmap == null ) {
            return null;
        }

        final Pixmap iconPixmapMask = (Pixmap) ResourceUtil.lookupIDByType(server, wmHints.getIconMask(), rtm.rtPixmap);

        // A colour model is supplied only when the pixmap depth equals the root window's depth;
        // otherwise null is passed to getBufferedImage.
        ColorModel iconColorModel = getCompatibleRootColorModel(iconPixmap.getDepth());

        BufferedImage bImage = getIconPixmapImage(iconPixmap, iconColorModel);

        // The mask is applied only with IconMaskHint set, a resolved mask pixmap and identical
        // width and height; otherwise the image is returned unmasked.
        if ( wmHints.getFlags().contains(WMHintsFlag.IconMaskHint) && iconPixmapMask != null ) {
            final BufferedImage bMask = getIconPixmapImage(iconPixmapMask, null);
            if ( bImage.getWidth() == bMask.getWidth() && bImage.getHeight() == bMask.getHeight() ) {
                bImage  = applyMaskToImage(bMask, bImage);
            }
        }

       return bImage;
    }

    /**
     * Copies the image into a new ARGB image, then clears each pixel whose mask pixel has zero
     * alpha or, for a colour mask, zero RGB. For example mask pixel 0xFF000000 in a colour mask
     * clears the pixel, while 0xFFFFFFFF keeps it.
     */
    private BufferedImage applyMaskToImage(BufferedImage mask, BufferedImage image) {
        boolean maskHasColor = hasColor(mask.getColorModel());
        BufferedImage newImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        newImage.getGraphics().drawImage(image, 0, 0, null);
        for ( int row=0; row<image.getHeight(); row++ ) {
            for ( int col=0; col < image.getWidth(); col++) {
                int maskColor = mask.getRGB(col, row);
                boolean dst = (maskHasColor && ((maskColor & 0x00ffffff) == 0)) ||  ((maskColor & 0xff000000) == 0);
                if ( dst ) {
                    newImage.setRGB(col, row, 0);
                }
            }
        }
        return newImage;
    }

    public static boolean hasColor(ColorModel colorModel) {
        // True when the model has at least three components and one of the first three has a
        // nonzero bit size; a single-component grey model gives false.
        int [] sizes = colorModel.getComponentSize();
        return ( sizes.length >= 3 && (sizes[0] > 0 || sizes [1] > 0 || sizes[2] >0));
    }

    /**
     * Returns a colormodel compatible with the given depth pulled from the client window's root colormap.
     * If no compatible color model is found null is returned.
     * @param pixmapDepth Depth of the pixmap for which the compatible colormodel is requested.
     * @return  a compatible color model or null
     */
    private ColorModel getCompatibleRootColorModel(int pixmapDepth) {
        ColorModel newColorModel = null;

        final Window rootWindow = realizedClientWindow().getRootWindow();
        // Depth must match the root window exactly; any other depth returns null.
        if ( pixmapDepth == rootWindow.getDepth() ) {
            final ColorModelManager mapMgr = (ColorModelManager)rootWindow.getScreen().getColormapManager();
            newColorModel = mapMgr.getColorModel(rootWindow.getColormap());
        }
        return newColorModel;
    }
    /**
     * Returns the raw image of the given pixmap, read while its drawing surface is acquired.
     */
    private BufferedImage getIconPixmapImage(@NotNull final Pixmap pixmap, @Nullable final ColorModel colorModel) {
        final IHasSurface pixmapSurface = pixmap.getDDXDrawable();
        // The drawing surface is held only while the image is read, and the finally block releases
        // it even if getBufferedImage throws.
        pixmapSurface.acquireDrawingSurface();
        try {
            return pixmapSurface.getBufferedImage(colorModel);
        } finally {
            pixmapSurface.releaseDrawingSurface();
        }
    }

    /**
     * Returns the image list for desired icon defined by the _NET_WM_ICON property of the target window.
     * The property holds a sequence of width, height and width * height ARGB pixels.
     *
     * @return the list of icons corresponding to the _NET_WM_ICON property or null if there is no such property.
     */
    @Nullable private List<Image> getNetWmIcons() {
		// _NET_WM_ICON, CARDINAL
		final Atom netIconAtom = server.getGlobals().getAtomFactory().getAtom(140);
		final Atom cardinalAtom = server.getGlobals().getAtomFactory().getAtom(6);
		final Property p = realizedClientWindow().findProperty(netIconAtom);
        if ((p == null) || (p.getType() != cardinalAtom) || (p.getFormat() != DataFormat.Format32))
			return null;

		final List<Image> iconList = new ArrayList<>();

		// Layout trace: for data [2,1,p0,p1,1,1,p2] the loop builds a 2x1 image from index 2, then
		// a 1x1 image from index 6, and stops at offset 7 because fewer than two values remain.
		final int[] intArray = (int[])p.getData();
		int offset = 0;
		// Ensure that we've got at least two data elements (width and height) and maybe more
		while (offset + 2 <= intArray.length) {
			final int width = intArray[offset++];
			final int height = intArray[offset++];

			// Stop at an image with no pixels or whose pixel data would run past the end of the property.
			if (width <= 0 || height <= 0 || (long) width * height > intArray.length - offset)
				break;

			// The long check above bounds width * height by the remaining length, so this int
			// product cannot overflow; without it 65536 by 65536 would wrap to 0.
			final int imageDataLength = width * height;

			{
				// The buffer views the property array starting at offset for exactly
				// imageDataLength values; setData then copies those pixels into the new image's
				// raster.
				final DataBufferInt dataBuffer = new DataBufferInt(intArray, imageDataLength, offset);
				// ARGB color mask
				final int[] rgba = new int[]{0xFF0000, 0x00FF00, 0x0000FF, 0xFF000000};
				final SampleModel sampleModel = new SinglePixelPackedSampleModel(
						DataBuffer.TYPE_INT, width, height, rgba);

				final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				image.setData(Raster.createRaster(sampleModel, dataBuffer, null));
				iconList.add(image);
			}

			// Skips past this image's pixels to the next width/height pair.
			offset += imageDataLength;
		}

		assert iconList != null;

		return iconList;
	}

	/**
	 * Returns the given window's WM_NORMAL_HINTS property's standard interpretation. If the property
	 * is not found or is invalid, it returns a reasonable default.
	 */
	@NotNull
	private WMSizeHints getWmNormalHints()
	{
		// WM_NORMAL_HINTS, WM_SIZE_HINTS
		final Atom atom = server.getGlobals().getAtomFactory().getAtom(40);
		final Atom sizeHintsAtom = server.getGlobals().getAtomFactory().getAtom(41);
		// Accepted only with type WM_SIZE_HINTS and 32-bit format; otherwise a default WMSizeHints
		// is returned, so callers never get null.
		final Property property = realizedClientWindow().findProperty(atom);
		final WMSizeHints result;
		if ((property != null) && (property.getType() == sizeHintsAtom) &&
			(property.getFormat() == DataFormat.Format32))
		{
			result = new WMSizeHints(property.getData());
		} else {
			result = new WMSizeHints();
		}
        assert result != null;
		return result;
	}

	/**
	 * Returns the given window's _MWM_HINTS property's standard interpretation. If the property
	 * is not found or is invalid, it returns a reasonable default.
	 */
	private MWMHints getMWMHints()
	{
		// _MOTIF_WM_HINTS
		final Atom atom = server.getGlobals().getAtomFactory().getAtom(90);
		// Accepted only when the property's type equals the _MOTIF_WM_HINTS atom itself and the
		// format is 32-bit; otherwise the shared MWMHints.DEFAULTS is used.
		final Property property = realizedClientWindow().findProperty(atom);
		final MWMHints result;
		if ((property != null) && (property.getType() == atom) &&
			(property.getFormat() == DataFormat.Format32))
		{
			result = new MWMHints(property.getData());
		} else {
            result = MWMHints.DEFAULTS;
        }

		return result;
	}


    /**
     * Runs on the event thread, building a bridge for frameOnAWT in the given input role and
     * attaching it as a listener; frameOnAWT must already be set.
     */
    private class AddRwmListener implements Runnable
    {
        private final boolean isInputServer;

        private AddRwmListener(boolean isInputServer)
        {
            this.isInputServer = isInputServer;
        }

        @Override
        public void run()
        {
            assert frameOnAWT != null;
            rwmEventBridge = XClientWindowListenerFactory.build(frameOnAWT, isInputServer);
            frameOnAWT.addListener(rwmEventBridge);
        }
    }

    /**
     * Detaches the current bridge from frameOnAWT and installs one built with no window and no
     * input role; frameOnAWT must still be set.
     */
    private class RemoveRwmListener implements Runnable
    {
        @Override
        public void run()
        {
            assert frameOnAWT != null;
            frameOnAWT.removeListener(rwmEventBridge);
            rwmEventBridge = XClientWindowListenerFactory.build(null, false);
        }
    }

    /**
     * Captures shape, flags and target windows on the calling thread so run needs no access to the
     * outer object on the event thread.
     */
    private static class SetFrameShape implements Runnable
    {
        private final boolean redraw;
        private final boolean wasEverShaped;
        @Nullable private final Region boundingShape;
        private final IXClientWindow frame;
        private final WindowJPanel panel;

        protected SetFrameShape(boolean redraw, boolean wasEverShaped, @Nullable Region boundingShape, IXClientWindow frame, WindowJPanel panel) {
            this.redraw = redraw;
            this.wasEverShaped = wasEverShaped;
            this.boundingShape = boundingShape;
            this.frame = frame;
            this.panel = panel;
        }

        private boolean isShaped() {
            return boundingShape != null;
        }

        @Override
        public void run() {
            final Region shape;
            // A shaped window gets a copy of the bounding shape; on Windows it is shifted by the
            // frame insets and united with a strip across the top. For example insets left 8 and
            // top 31 on a 400-wide frame shift the shape by (8,31) and add Box(0, 0, 400, 31).
            if ( isShaped() ) {
                final Insets insets = frame.getInsets();
                // copy the shape; on Windows translate it by the frame's insets
                final RegionWriter temp = RegionFactory.getInstance().createRegionWriter(boundingShape);
                if (Platform.isWindows()) {
                    temp.translate(insets.left, insets.top);
                    // include the title bar area in the shape
                    temp.union(RegionFactory.getInstance().createRegion(new Box(0, 0, frame.getWidth(), insets.top)));
                }
                shape = temp;
            }
            else
                shape = wasEverShaped ? RegionFactory.getInstance().getEmptyRegion() : null;

            // A null shape means the window was never shaped, so nothing is pushed;
            // panel.onShapeUpdated runs only when a redraw was requested.
            if (shape != null) {
                TopLevelWindow.setShape(frame, shape, redraw);
                if (redraw)
                    panel.onShapeUpdated();
            }
        }
    }

    /**
     * Builds the host window on the event thread through SwingGetter. A managed window without
     * owner becomes a frame (undecorated for undecorated or partial Motif hints when no min/max is
     * requested); a managed window with an owner becomes a dialog; an unmanaged window becomes an
     * undecorated, non-resizable frame.
     */
    protected class CreateFrame extends SwingGetter<IXClientWindow> {
        private final Window xWindow;
        private final boolean isInputEnabled;
        private final WindowJPanel panel;
        private final boolean isManaged;
        private final Window ownerWindow;
        private final MWMHints decorationHints;
        private final String title;

        protected CreateFrame(final Window xWindow,
                  final boolean isInputEnabled,
                  final WindowJPanel panel,
                  final boolean isManaged,
                  final Window ownerWindow,
                  final MWMHints decorationHints,
                  final String title) {
            this.xWindow = xWindow;
            this.isInputEnabled = isInputEnabled;
            this.panel = panel;
            this.ownerWindow = ownerWindow;
            this.title = title;
            this.isManaged = isManaged;
            this.decorationHints = decorationHints;
        }

        @Override
        protected IXClientWindow getOnSwing() {
            final IXClientWindow result;
            if ( isManaged ) {
                if ( ownerWindow == null && decorationHints.isNoMinOrMax() ) {
                    XClientFrame theFrame = createFrame();

                    if ( decorationHints.isUndecorated() || isNativeDecorationsRequired(this.isManaged, decorationHints) ) {
                        theFrame.setUndecorated(true);
                    }
					theFrame.setResizableAWT(decorationHints.isResizable());
                    result = theFrame;
                } else if ( ownerWindow == null && !decorationHints.isNoMinOrMax() ) {
                    // This branch is reached only when min or max is requested, and the assertion
                    // expects such hints never to be undecorated.
                    assert !decorationHints.isUndecorated();
                    IXClientWindow theDialog = createFrame();

                    theDialog.setResizableAWT(decorationHints.isResizable());
                    result = theDialog;

                } else {
                    result = createDialog();
                }
            } else {
                XClientFrame theFrame = createFrame();

                theFrame.setUndecorated(true);
                theFrame.setResizableAWT(false);
                // An unmanaged frame is focusable only without an owner and with input enabled.
                theFrame.setFocusableWindowState(ownerWindow == null && isInputEnabled);
                result = theFrame;
            }

            assert result != null;
            // pack runs before the window is published, so it already has its preferred size when
            // RealizeFrame1 sets bounds.
            result.pack();

            // Hand the new window to TopLevelWindowJ2D for use on the event thread.
            frameOnAWT = result;

            return result;
        }

        @NotNull
        protected IXClientWindow createDialog() {
            final XClientDialog dialog;

            // The owner's AWT window is found through its presentation component; it is null when
            // there is no owner or the component has no window ancestor.
            final Component ownerComponent = ownerWindow != null ?
                    ownerWindow.getDDXWindow().getPresentation().getComponent() : null;
            final java.awt.Window ownerAWTWindow = ownerComponent != null ?
                    SwingUtilities.getWindowAncestor(ownerComponent) : null;
            dialog = new XClientDialog(ownerAWTWindow, xWindow, panel,title);
            // Partial decorations make the dialog undecorated so native decorations can be set
            // later in RealizeFrame1.
            if ( decorationHints.isUndecorated() || isNativeDecorationsRequired(isManaged, decorationHints)) {
                dialog.setUndecorated(true);
            }

            dialog.setResizableAWT(decorationHints.isResizable());

            return dialog;
        }

        @NotNull
        protected XClientFrame createFrame() {
            return new XClientFrame(xWindow, panel, title);
        }
    }

    /**
     * Gate to hold up realization until a z-order event is fired by a newly realized window.
     */
    private static class ZOrderEventGate implements XClientWindowListener
	{
		@Nullable private final CountDownLatch zOrderEventSignal;
		@Nullable private IXClientWindow realizingWindow;

        public static ZOrderEventGate create(boolean expectZOrderChange)
        {
            if (expectZOrderChange)
                return new ZOrderEventGate(new CountDownLatch(1));
            else
                return new ZOrderEventGate(null);
        }

		private ZOrderEventGate(@Nullable final CountDownLatch zOrderEventSignal)
		{
			this.zOrderEventSignal = zOrderEventSignal;
		}

		public void listenForEvents(final IXClientWindow windowBeingRealized)
		{
			if (zOrderEventSignal != null)
			{
				realizingWindow = windowBeingRealized;
				realizingWindow.addListener(this);
			}
		}

		public void await()
		{
			if (zOrderEventSignal != null)
			{
				try
				{
					// A false result means five seconds passed without a z-order event;
					// realization then continues anyway after logging.
					if (!zOrderEventSignal.await(5, TimeUnit.SECONDS))
						logger.error("Timed out waiting for an expected z-order event");
				}
				catch (InterruptedException e)
				{
					logger.warn("Interrupted while waiting for z-order event");
				}
			}
		}

		@Override public void configured(ConfigType configType, boolean isRWMConfigure)
		{
			if (configType == ConfigType.ZOrder)
			{
				// ZOrder events reach this listener only after listenForEvents registered it,
				// which happens only with a latch, so both fields are set here.
				assert zOrderEventSignal != null;
				assert realizingWindow != null;
				realizingWindow.removeListener(this);
				zOrderEventSignal.countDown();
			}
		}

		@Override public void expectLocation(Point location) {}
		@Override public void expectSize(Dimension size) {}
		@Override public void expectIconified() {}
		@Override public void expectDeiconified() {}
		@Override public void expectZOrder() {}
		@Override public void activated(@Nullable java.awt.Window oppositeAwtWindow) {}
		@Override public void deactivated(@Nullable java.awt.Window oppositeAwtWindow) {}
		@Override public void iconified() {}
		@Override public void deiconified() {}
		@Override public void stateChanged(int oldState, int newState) {}
		@Override public void closing() {}
	}

    /**
     * True only for a managed window when native decoration setting exists and the Motif hints are
     * partial, neither undecorated nor fully decorated; such windows are made undecorated in AWT
     * and then get their decorations through RxAWT.setDecorations.
     */
    private static boolean isNativeDecorationsRequired( boolean isManaged, MWMHints decorationHints ) {
        return ( isManaged && isSetDecorationsImplemented && !decorationHints.isUndecorated() && !decorationHints.isFullyDecorated() );
    }

    /**
     * Adjusts the given location by the border insets according to the gravity, which specifies
     * which reference point of the window the location refers to.
     */
    @NotNull
    public static Point getGravityAdjustedLocation(Point location, @NotNull final Insets border, @NotNull final Gravity gravity) {
        // Vertical and horizontal shifts are chosen separately. With insets top 30, left 8, bottom
        // 8, right 8: NorthWest moves by (+8,+30), South by (0,-8), Center by (0,+11) since
        // round((30-8)/2) is 11, and East by (-8,+11). Unknown gravities fall to the default
        // branches, like NorthWest.
        assert border != null : "null->border";
        assert gravity != null : "null->gravity";
        final Point p = new Point(location);

        switch (gravity) {
            case WestGravity: case CenterGravity: case EastGravity:
                p.y += Math.round(((float)border.top - border.bottom) / 2);
                break;
            case SouthWestGravity: case SouthGravity: case SouthEastGravity:
                p.y -= border.bottom;
                break;
            case NorthWestGravity: case NorthGravity: case NorthEastGravity: default:
                p.y += border.top;
                break;
        }

        switch (gravity) {
            case CenterGravity: case SouthGravity: case NorthGravity:
                p.x += Math.round(((float)border.left - border.right) / 2);
                break;
            case EastGravity: case SouthEastGravity: case NorthEastGravity:
                p.x -= border.right;
                break;
            case SouthWestGravity: case WestGravity: case NorthWestGravity: default:
                p.x +=  border.left;
                break;
        }

        assert p != null;
        return p;
    }

    /**
     * Carries every value computed in realize to the event thread; run applies listener, title,
     * icons, native decorations, bounds and finally the iconified state, in that order.
     */
    private static class RealizeFrame1 implements Runnable {
        private final IXClientWindow frame;
        private final WindowListener windowListener;
        private final Rectangle[] monitors;
        private final Window ownerWindow;
        private final Point location;
        private final Gravity gravity;
        private final Dimension size;
        private final String title;
        private final List<? extends Image> icons;
        private final boolean iconified;
        private final boolean isManaged;
        private final boolean isOverlayWindow;
        private final MWMHints decorationHints;
        private final Dimension minDecoratedClientSize;

        private RealizeFrame1(final IXClientWindow frame,
                              final WindowListener windowListener,
                              final Rectangle[] monitors,
                              final Window ownerWindow,
                              final Point location,
                              final Gravity gravity,
                              final Dimension size,
                              final String title,
                              final List<? extends Image> icons,
                              final boolean iconified,
                              final boolean isManaged,
                              final boolean isOverlayWindow,
                              final MWMHints decorationHints,
                              final Dimension minDecoratedClientSize) {
            this.frame = frame;
            this.windowListener = windowListener;
            this.monitors = monitors;
            this.ownerWindow = ownerWindow;
            this.location = location;
            this.gravity = gravity;
            this.size = size;
            this.title = title;
            this.icons = icons;
            this.iconified = iconified;
            this.isManaged = isManaged;
            this.isOverlayWindow = isOverlayWindow;
            this.decorationHints = decorationHints;
            this.minDecoratedClientSize = minDecoratedClientSize;
        }
        @Override
        public void run() {
            frame.getAwtWindow().addWindowListener(windowListener);
			frame.setTitle(title);
			frame.setIconImages(icons);
			if (isNativeDecorationsRequired(isManaged, decorationHints)) {
								// The decoration mask comes from the Motif hints' function-enabled
								// decorations and is applied only for partial decorations.
								RxAWT.setDecorations(frame, new Mask(decorationHints.getFuncEnabledDecorations()).get());
			}

			setFrameLocationAndSize();
            frame.setIconified(iconified);
        }

        /**
         * Initializes frame location and size.
         */
        private void setFrameLocationAndSize() {
            // A null location sets only the size and lets the platform choose where the window
            // appears.
            if ( location != null ) {
                // Panel insets serve both for the gravity adjustment and as the decoration size
                // given to WindowLocator.
                final Insets decoratedInsets = frame.getPanelInsets();
                final Point adjustedLocation;
                if ( gravity != null )
                    adjustedLocation = getGravityAdjustedLocation(location, decoratedInsets, gravity);
                else
                    adjustedLocation = new Point(location);
                final Dimension adjustedSize = new Dimension(size);
                // Let the WindowLocator pick the best bounds for windows without an owner or overlapping the
                // virtual desktop. Overlay windows are excluded.
                if ( ownerWindow == null || WindowLocator.isOverlapOfVirtualDesktop(
                        adjustedLocation.x,adjustedLocation.y, adjustedSize.width, adjustedSize.height, monitors)) {
                    if (!isOverlayWindow) {
						final Rectangle result = new WindowLocator(adjustedLocation.x, adjustedLocation.y, adjustedSize.width,
								adjustedSize.height, !frame.isUndecorated(), minDecoratedClientSize, decoratedInsets, monitors).getBestLocation();
                        adjustedSize.setSize(result.getSize());
                        adjustedLocation.setLocation(result.getLocation());
                    }
                }

                frame.setWindowSize(adjustedSize);
                // Platform placement is turned off before the explicit location is set.
                frame.getAwtWindow().setLocationByPlatform(false);
                frame.setWindowLocation(adjustedLocation.x, adjustedLocation.y);
            } else {
                frame.setWindowSize(size);
                frame.getAwtWindow().setLocationByPlatform(true);
            }
        }
    }

    /**
     * Shows the host window and stacks it on the event thread; the reference component is resolved
     * in the constructor on the calling thread.
     */
    private static class RealizeFrame2 implements Runnable {
        private final WindowJPanel panel;
        private final IXClientWindow frame;
        @Nullable private final Component insertBelowWindowComponent;
        private final boolean iconified;
        private final ZOrderEventGate zOrderEventGate;

        private RealizeFrame2(final WindowJPanel panel, final IXClientWindow frame, @Nullable Window insertBelowWindow,
                              final boolean iconified,
                              final ZOrderEventGate zOrderEventGate) {
            this.panel = panel;
            this.frame = frame;
            insertBelowWindowComponent = getInsertBelowWindowComponent(insertBelowWindow);  // Grab the component out before the run is invoked.
            this.iconified = iconified;
            this.zOrderEventGate = zOrderEventGate;
        }

        @Override
        public void run() {
            // The gate listens before setVisible and setZOrder, so a z-order event fired by either
            // is not missed.
            zOrderEventGate.listenForEvents(frame);
            frame.setVisible(true);
            // Stack the window below its next realized sibling so it starts with an accurate z-order.
            if ( !iconified ) {
                final java.awt.Window zOrderReferenceWindow = getInsertBelowAWTWindow();
                frame.setZOrder(zOrderReferenceWindow);
            }
            // The panel is told it is realized only after the window is visible and stacked.
            panel.onRealize();
        }

        @Nullable
        private Component getInsertBelowWindowComponent(Window insertBelowWindow) {
            return insertBelowWindow != null ? insertBelowWindow.getDDXWindow().getPresentation().getComponent() : null;
        }


        @Nullable
        private java.awt.Window getInsertBelowAWTWindow() {
            return insertBelowWindowComponent != null ? SwingUtilities.getWindowAncestor(insertBelowWindowComponent) : null;
        }
    }

    /**
     * An inner class because it clears the outer frameOnAWT after disposing the host window.
     */
    private class UnrealizeFrame implements Runnable {
        private final KeyEventDispatcher keyEventDispatcher;
        private final WindowJPanel panel;
        private final WindowListener windowListener;

        protected UnrealizeFrame(final KeyEventDispatcher keyEventDispatcher, final WindowJPanel panel, final WindowListener windowListener) {
            this.keyEventDispatcher = keyEventDispatcher;
            this.panel = panel;
            this.windowListener = windowListener;
        }
        @Override
        public void run() {
            assert frameOnAWT != null;
            // Detach the panel before taking the window off the screen.
            panel.onUnrealize();
            // This object stops receiving key events before the window is hidden.
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyEventDispatcher);
            frameOnAWT.setVisible(false);
            UnrealizePanel.removeChildComponents(panel);
            // Runs after the window is hidden, so the search skips it, and before frameOnAWT is
            // cleared, since it reads that field.
            setTopVisibleWindowActive();
            frameOnAWT.dispose();
            frameOnAWT.getAwtWindow().removeWindowListener(windowListener);
            frameOnAWT = null;
        }

        /**
         * Only for dialogs with an owner and native support: walks the z-order list and stops at
         * the first visible window, activating its owner when it shares the closed dialog's owner
         * and the window itself otherwise.
         */
        private void setTopVisibleWindowActive() {
            if (isSetActiveWindowImplemented && frameOnAWT instanceof XClientDialog) {
                final XClientDialog dialog = (XClientDialog)frameOnAWT;
                if (dialog.getOwner() == null)
                    return;

                for (final Object replacementWindow : ZOrderManager.getInstance().getZOrder()) {
                    final java.awt.Window window = (java.awt.Window)replacementWindow;
                    if (window.isVisible()) {
                        if (window.getOwner() == dialog.getOwner()) {
                            // Dialog has another sibling supporting the same owner.
                            RxAWT.setActiveWindow(window.getOwner());
                        }
                        else {
                            // Found a visible window to replace the destroyed dialog.
                            RxAWT.setActiveWindow(window);
                        }
                        break;
                    }
                }
            }
        }
    }

}
