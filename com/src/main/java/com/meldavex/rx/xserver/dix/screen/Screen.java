/*
 * Models one X screen: it derives the root depth, visual class, image type and black/white pixels
 * from the screen settings, then holds the depths, visuals, scratch GCs, colormap manager, root
 * window and pixmap cache built from them. The constructor only computes values from settings;
 * init() must run next to fill depths, visuals, scratch GCs and the default colormap, then
 * createRootWindow() and initRootWindow() in that order, since width, height and cursor calls go
 * through the root window. Painting and exposure work is passed to mi helper objects held in
 * fields, while closing and cursor display go through decorator chains whose innermost links are
 * installed by the constructor. Internal pixmaps are taken from and returned to a per-screen
 * cache, which is rebuilt after deserialization because it is transient.
 */
package com.meldavex.rx.xserver.dix.screen;

import com.meldavex.rx.awtboot.DoNotCountReferencesInEqualsHashCode;
import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.identifiable.definition.BlackAndWhitePixel;
import com.meldavex.rx.identifiable.definition.ScreenElement;
import com.meldavex.rx.identifiable.definition.VisualType;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.pseudo.PointerMotionType;
import com.meldavex.rx.xserver.clientconnector.datatypes.pseudo.RawSETofPOINTER_MOTION;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawMotionNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.ddx.javami.BufferedImageType;
import com.meldavex.rx.xserver.ddx.javami.PointerMotionSynchronizer;
import com.meldavex.rx.xserver.ddx.javami.presentation.IXWindowPresentation;
import com.meldavex.rx.xserver.ddx.javami.presentation.PresentationMetrics;
import com.meldavex.rx.xserver.ddx.javami.presentation.rwmevents.ViewChangeNums;
import com.meldavex.rx.xserver.ddx.mi.expose.IMiClearToBackground;
import com.meldavex.rx.xserver.ddx.mi.expose.IMiMarkOverlappedWindows;
import com.meldavex.rx.xserver.ddx.mi.expose.IMiPaintWindow;
import com.meldavex.rx.xserver.ddx.mi.expose.IMiWindowExposures;
import com.meldavex.rx.xserver.ddx.mi.expose.MiClearToBackground;
import com.meldavex.rx.xserver.ddx.mi.expose.MiMarkOverlappedWindows;
import com.meldavex.rx.xserver.ddx.mi.expose.MiPaintWindow;
import com.meldavex.rx.xserver.ddx.mi.expose.MiWindowExposures;
import com.meldavex.rx.xserver.ddx.mi.expose.validatetree.MiValidateTree;
import com.meldavex.rx.xserver.ddx.mi.window.IMiHandleValidateExposures;
import com.meldavex.rx.xserver.ddx.mi.window.MiHandleValidateExposures;
import com.meldavex.rx.xserver.ddx.sharedsurface.ScreenSurfaces;
import com.meldavex.rx.xserver.ddx.sharedunique.ScreenSurfacesUnique;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Depth;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.ICursor;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.colormap.AllocOnCreate;
import com.meldavex.rx.xserver.dix.colormap.Colormap;
import com.meldavex.rx.xserver.dix.colormap.XColorItem;
import com.meldavex.rx.xserver.dix.colormap.XRGB;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.resource.VisualManager;
import com.meldavex.rx.xserver.dix.screen.wrapping.DecoratorChain;
import com.meldavex.rx.xserver.dix.screen.wrapping.closescreen.DefaultCloseScreen;
import com.meldavex.rx.xserver.dix.screen.wrapping.closescreen.ICloseScreen;
import com.meldavex.rx.xserver.dix.screen.wrapping.displaycursor.DisplayCursorNoOp;
import com.meldavex.rx.xserver.dix.screen.wrapping.displaycursor.IDisplayCursor;
import com.meldavex.rx.xserver.dix.structures.ColormapID;
import com.meldavex.rx.xserver.dix.structures.GCID;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.PaintWindow;
import com.meldavex.rx.xserver.dix.structures.PixmapID;
import com.meldavex.rx.xserver.dix.structures.QueryBestSizeShape;
import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;
import com.meldavex.rx.xserver.dix.structures.VTKind;
import com.meldavex.rx.xserver.dix.structures.VisualClass;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.window.BackingStoreHint;
import com.meldavex.rx.xserver.dix.window.ScreenSaverStuff;
import com.meldavex.rx.xserver.dix.window.WindowReference;
import com.meldavex.rx.xserver.dix.window.events.WindowEventRegistrations;
import com.meldavex.rx.xserver.dix.windowconfig.TopLevelWindowManager;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xevent.GraphicsExposeEvent;
import com.meldavex.rx.xserver.dix.xevent.NoExposeEvent;
import com.meldavex.rx.xserver.dix.xevent.XEvent;
import com.meldavex.rx.xserver.extensions.xfixes.structures.ScreenBarriers;
import com.meldavex.rx.xserver.extensions.xinput.EventDeliveryData;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.imageformats.PixmapFormat;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Screen implements IScreen
{
	/**
	 * Shared across all screens; only used to make each pixmap cache name unique, including caches
	 * rebuilt by readObject.
	 */
	private final static AtomicInteger nextScreenId = new AtomicInteger();
	/**
	 * Chain used by closeScreen(); the constructor installs DefaultCloseScreen as its first link,
	 * and start() returns whatever link is outermost.
	 */
	@NotNull
	private final DecoratorChain<ICloseScreen> closeScreenChain;

	@NotNull
	private final DecoratorChain<IDisplayCursor> displayCursorChain;

	/**
	 * Null until init() asks the DDX factory for it; readers copy it into a local first so one
	 * method sees a single value.
	 */
	@Nullable
	@DoNotCountReferencesInEqualsHashCode
	protected volatile ColormapManager colormapMgr;

	@Nullable
	private Colormap defaultColormap;

	/**
	 * Bit i+1 stands for gcPerDepth index i, so bit 0 is never set by getScratchGC; for example
	 * index 2 uses mask 1L << 3 = 8.
	 */
	protected long rgf; // bits marking scratch GCs in use
	/**
	 * One scratch GC per allowed depth, created in init() in the same order as allowedDepths, so
	 * an index here matches the rgf bit index minus one.
	 */
	@NotNull
	protected final List<GC> gcPerDepth;
	protected Window rootWindow;
	/**
	 * Set to null in the constructor and final, so it stays null for the life of the object.
	 */
	protected final ScreenSaverStuff savedScreenInfo;

	/**
	 * Each mi helper is created once in the constructor and called only through the screen method
	 * of the same purpose below.
	 */
	@NotNull
	protected final IMiPaintWindow paintWindowBackground; 		// always present
	@NotNull
	protected final IMiPaintWindow paintWindowBorder; 			// always present
	@NotNull
	protected final IMiMarkOverlappedWindows markOverlappedWindows; 		// always present
	@NotNull
	protected final IMiHandleValidateExposures handleValidateExposures; 	// always present
	@NotNull
	protected final IMiWindowExposures windowExposures; 		// always present
	@NotNull
	protected final IMiClearToBackground clearToBackground; 		// always present
	
	@NotNull
	protected final ScreenDef screenDef;
	@NotNull
	@OmitFromEqualsAndHashCode
	protected final XServer server;
	@NotNull
	protected final BackingStoreHint backingStoreSupport;
	protected final boolean saveUnderSupport;
	/**
	 * Count of viewable save-under windows; changes collect in deltaSaveUndersViewable and are
	 * folded in by applyDeltaSaveUnders().
	 */
	protected int numSaveUndersViewable;
	protected int deltaSaveUndersViewable;

	/**
	 * Index of the client treated as window manager; 0 until setWmClient is called.
	 */
	private int wmClient;

	@NotNull
    private final TopLevelWindowManager topLevelWindowManager;

	/**
	 * Transient, so readObject must recreate it; holds internal pixmaps handed back by
	 * destroyPixmap for reuse by createPixmap.
	 */
	@OmitFromEqualsAndHashCode
	private transient PixmapCache pixmapCache;
	
	/**
	 * 8 for PseudoColor8BitDepth, 24 for other fixed types, or the default image type's depth for
	 * BestVisual; initDepths rejects anything but 8 or 24.
	 */
	private final int rootDepth;
	/**
	 * Taken from the black-and-white settings only for the 8-bit PseudoColor visual type;
	 * otherwise white is Mask.nBits(rootDepth) and black is 0.
	 */
	private final int whitePixel;
	private final int blackPixel;
	private final boolean preallocateBWInClientCM;
	private final boolean linearVisuals;
	private final boolean singleDepthVisuals;
	/**
	 * Depth 1 always comes first, then the root-related depths, then any extra pixmap-format
	 * depths; findDepth and isDepthSupported search this list.
	 */
	@NotNull
	protected final List<Depth> allowedDepths; // all depths for this screen 
	@NotNull
	private final List<Visual> visuals;
	
	@NotNull
	private final VisualClass rootVisualClass;
	@NotNull
	private final BufferedImageType rootImageType;
	
	/**
	 * Set by init() from initVisuals(); null before that, and default colormap creation depends on
	 * it.
	 */
	private Visual rootVisual;

	/**
	 * Null until init() creates default barriers.
	 */
	private ScreenBarriers screenBarriers;

	@NotNull
	private final ScreenSurfaces surfaces;

	@NotNull
	private final ScreenSurfacesUnique uniqueSurfaces;

	/**
	 * The order of assignments matters: server must be set before the backing-store and save-under
	 * lookups, screenDef before createPixmapCache reads getMyNum(), and rootImageType before
	 * rootDepth and rootVisualClass, which take it as their device image type.
	 */
	public Screen(@NotNull ScreenDef screenDef, @NotNull XServer server)
	{
		this.screenDef = screenDef;
		this.server = server;
		this.gcPerDepth = new ArrayList<>();

		// The chain is created around this screen first, then DefaultCloseScreen wraps it as the
		// base link.
		closeScreenChain = new DecoratorChain<>(this);
		new DefaultCloseScreen(closeScreenChain).wrap();

		// DisplayCursorNoOp is the base cursor link; other decorators can wrap it later through
		// getDisplayCursorChain().
		displayCursorChain = new DecoratorChain<>(this);
		new DisplayCursorNoOp(displayCursorChain).wrap();

		this.colormapMgr = null;

		this.defaultColormap = null;

		this.savedScreenInfo = null;
		
		this.paintWindowBorder = new MiPaintWindow(); 		// always present
		this.paintWindowBackground = new MiPaintWindow(); 		// always present
		this.markOverlappedWindows = new MiMarkOverlappedWindows(); 		// always present
		this.handleValidateExposures = new MiHandleValidateExposures(); 	// always present
		this.windowExposures = new MiWindowExposures(); 		// always present
		this.clearToBackground = new MiClearToBackground(); 		// always present
		
		this.wmClient = 0;

		// Both read the backing-store mode from server settings, so they rely on server already
		// being assigned.
		this.backingStoreSupport = getBackingStoreFromSession();
		this.saveUnderSupport = isSaveUnderFromSession();
		this.numSaveUndersViewable = 0;
		this.deltaSaveUndersViewable = 0;
        this.topLevelWindowManager = new TopLevelWindowManager();
        // Builds the cache now because the name uses getMyNum(), which only needs screenDef.
        this.createPixmapCache();

		final ScreenElement uiSettings = screenDef.getSettings();
		final VisualType visualType = uiSettings.getDefaultVisualType();
		
		// Computed first because getRootDepth and getRootVisualClass below receive it as their
		// image type argument.
		this.rootImageType = getRootImageType(visualType, screenDef.getPreferredImageType());
		
		final boolean isBAWPsApplicable = isBlackAndWhitePixelsApplicable(visualType);
		final BlackAndWhitePixel bwPixels = uiSettings.getBlackAndWhitePixels();
		this.rootDepth = getRootDepth(visualType, rootImageType);
		// When the settings pixels don't apply, white is derived from rootDepth, which is why
		// rootDepth is computed just above.
		this.whitePixel = isBAWPsApplicable ? bwPixels.getWhite(rootDepth) : Mask.nBits(rootDepth);
		this.blackPixel = isBAWPsApplicable ? bwPixels.getBlack() : 0;
		this.preallocateBWInClientCM = uiSettings.isAllocateBWInClientMap();
		this.linearVisuals = uiSettings.isAdvertiseLinearVisuals();
		this.singleDepthVisuals = uiSettings.isAdvertiseSingleDepthVisuals();
		
		this.rootVisualClass = getRootVisualClass(visualType, rootImageType);
		this.allowedDepths = new ArrayList<>();
		this.visuals = new ArrayList<>();
		this.surfaces = new ScreenSurfaces(this);
        this.uniqueSurfaces = new ScreenSurfacesUnique(this);
	}
	
	/**
	 * True only for the 8-bit PseudoColor visual type; all other types ignore the configured black
	 * and white pixels.
	 */
	private boolean isBlackAndWhitePixelsApplicable(final VisualType type)
	{
		return type == VisualType.PseudoColor8BitDepth;
	}
	
	/**
	 * Adds depth 1, then 8 for an 8-bit root or 24 and 32 for a 24-bit root, and throws for any
	 * other root depth. Unless singleDepthVisuals is set, every pixmap format depth not yet
	 * present is appended; for root 24 the list starts 1, 24, 32 and isDepthSupported keeps format
	 * depths from being added twice.
	 */
	private void initDepths()
	{
		addAllowedDepth(1);

		switch (rootDepth)
		{
			case 8:
				addAllowedDepth(8);

				break;
			case 24:
				addAllowedDepth(24);
				addAllowedDepth(32);

				break;

			default:
				throw new IllegalStateException("Root depth is not expected: " + rootDepth);
		}
		
		// Fill in all possible supported depths, if appropriate
		if (!singleDepthVisuals)
		{
			for (PixmapFormat format : ServerImageFormats.instance.getPixmapFormats())
			{
				if (!isDepthSupported(format.getDepth())) addAllowedDepth(format.getDepth());
			}
		}
	}
	
	/**
	 * Requires initDepths() first, since allocation looks the depth up and throws if it is
	 * missing. A direct root image type gets both a TrueColor and a DirectColor visual at root
	 * depth and returns the one matching rootVisualClass; otherwise a single root visual is made.
	 * Standard visuals for depths 8, 24 and 32 follow, and because allocation reuses a matching
	 * visual, a root visual at 24 is not created twice.
	 */
	private Visual initVisuals()
	{
		final Visual rootVisualResult;
		if (rootImageType.isDirect())
		{
			final Visual tcVisual = allocateUnDuplicatedVisual(rootDepth, VisualClass.TrueColor, rootImageType);
			final Visual dcVisual = allocateUnDuplicatedVisual(rootDepth, VisualClass.DirectColor, rootImageType);
			
			rootVisualResult = rootVisualClass == VisualClass.TrueColor ? tcVisual : dcVisual;
		}
		else
		{
			rootVisualResult = allocateUnDuplicatedVisual(rootDepth, rootVisualClass, rootImageType);
		}
		
		if (isDepthSupported(8))
		{
			allocateUnDuplicatedVisual(8, VisualClass.PseudoColor, VisualManager.indexedVisualImageType);
		}

		if (isDepthSupported(24))
		{
			allocateUnDuplicatedVisual(24, VisualClass.TrueColor, VisualManager.imageType(24));
			allocateUnDuplicatedVisual(24, VisualClass.DirectColor, VisualManager.imageType(24));
		}
		
		// A 32-bit TrueColor visual is advertised only when depth 32 exists and both the Composite
		// and GLX extensions are enabled.
		if (isDepthSupported(32) && getServer().getSettings().getCompositeExtension().isEnabled() && getServer().getSettings().getGLXExtension().isEnabled())
		{
            allocateUnDuplicatedVisual(32, VisualClass.TrueColor, VisualManager.imageType(32));
		}
		
		return rootVisualResult;
	}
	
	/**
	 * Uses the device's image type when it reports itself suitable as an X default, otherwise
	 * falls back to INT_RGB.
	 */
	private BufferedImageType getDefaultImageType(final BufferedImageType deviceImageType)
	{
		final BufferedImageType result = deviceImageType.isSuitableXDefault() ? deviceImageType : BufferedImageType.INT_RGB; 
		
		return result;
	}
	
	/**
	 * BestVisual follows the depth of the default image type, PseudoColor8BitDepth gives 8, and
	 * any other type gives 24.
	 */
	private int getRootDepth(final VisualType visualType, final BufferedImageType deviceImageType)
	{
		final int result;
		switch (visualType)
		{
		case BestVisual:
			result = getDefaultImageType(deviceImageType).getDepth();
			break;

		case PseudoColor8BitDepth:
			result = 8;
			break;

		default:
			result = 24;
		}

		return result;
	}
	
	@Override
	public boolean isPreallocateBWInClientCM()
	{
		return preallocateBWInClientCM;
	}

	/**
	 * BestVisual yields TrueColor when the default image type is direct and PseudoColor when it is
	 * not; the fixed types map straight to their class.
	 */
	@NotNull
	// Should correspond to getRootDepth above
	private VisualClass getRootVisualClass(final VisualType visualType, final BufferedImageType deviceImageType)
	{
		final VisualClass result;
		switch (visualType)
		{
		case BestVisual:
			final BufferedImageType defaultType = getDefaultImageType(deviceImageType);
			if (defaultType.isDirect())
			{
				result = VisualClass.TrueColor;
			}
			else
			{
				result = VisualClass.PseudoColor;
			}

			break;

		case PseudoColor8BitDepth:
			result = VisualClass.PseudoColor;
			break;

		default: // TrueColor24BitDepth
			result = VisualClass.TrueColor;
			break;
		}
		
		return result;
	}
	
	/**
	 * PseudoColor8BitDepth uses the indexed image type, TrueColor24BitDepth the 24-bit type, and
	 * BestVisual the default derived from the device type.
	 */
	@NotNull
	// Should correspond to getRootVisualClass and getRootDepth above
	private BufferedImageType getRootImageType(final VisualType visualType, final BufferedImageType deviceImageType)
	{
		final BufferedImageType result;
		switch (visualType)
		{
			case PseudoColor8BitDepth:
				result = VisualManager.indexedVisualImageType;
				break;
				
			case TrueColor24BitDepth:
				result = VisualManager.imageType(24);
				break;
				
			default: // BestVisual
				result = getDefaultImageType(deviceImageType);
				break;
		}
		
		return result;
	}
	
	/**
	 * Only the Disabled mode maps to NotUseful; every other backing-store mode advertises Always.
	 */
	@NotNull
	private BackingStoreHint getBackingStoreFromSession()
	{
		final BackingStoreHint result;
		switch (server.getSettings().getBackingStore())
		{
			case Disabled:
				result = BackingStoreHint.NotUseful;

				break;

			default: //ByRequest, WhenMapped, and their WithUnders versions
				result = BackingStoreHint.Always;

				break;
		}
		return result;
	}

	/**
	 * True only for the two WithUnders modes; all other modes turn save-unders off.
	 */
	private boolean isSaveUnderFromSession()
	{
		final boolean result;
		switch (server.getSettings().getBackingStore())
		{
			case ByRequestWithUnders:
			case WhenMappedWithUnders:
				result = true;

				break;

			default: //Disabled, ByRequest, WhenMapped
				result = false;

				break;
		}
		return result;
	}
	
	public boolean isLinearVisuals()
	{
		return linearVisuals;
	}
	
	public int getRootDepth()
	{
		return rootDepth;
	}
	
	@NotNull
	public final List<Depth> getAllowedDepths()
	{
		return allowedDepths;
	}

	public Visual getRootVisual()
	{
		return rootVisual;
	}

	@NotNull
	public List<Visual> getVisuals()
	{
		return visuals;
	}
	
	public final int getWhitePixel()
	{
		return whitePixel;
	}
	
	public final int getBlackPixel()
	{
		return blackPixel;
	}

	@NotNull
	public final BackingStoreHint getBackingStoreSupport()
	{
		return backingStoreSupport;
	}

	/**
	 * Returns 0 when the server has no presentation metrics; otherwise maps this screen's device
	 * number to its Java device index.
	 */
	public final int getDeviceIndex()
	{
	    PresentationMetrics presentationMetrics = server.getPresentationMetrics();
		return presentationMetrics == null ? 0 : presentationMetrics.getOriginalJavaDeviceIndex(screenDef.getDeviceNum());
	}
	
	public final ScreenMonitor getDeviceNum()
	{
		return screenDef.getDeviceNum();
	}
	
	/**
	 * Null is allowed and gives false; the window must be mapped and realized, sit at 0,0 with no
	 * border, and match the root window's width and height exactly.
	 */
	private boolean looksLikeADesktop(Window win)
	{
		return win != null && win.isMappedAndRealized() && 
			win.getX() == 0 && 
			win.getY() == 0 &&
			win.getWidth() == getWidth() && 
			win.getHeight() == getHeight() &&
			win.getBorderWidth() == 0; 
	}
	
	/**
	 * Checks whether the root's first or last child is a realized, borderless window covering the whole screen.
	 * @return true if such a desktop window is present
	 */
	@Override
	public boolean isDesktopRealized()
	{
		// Only the first and last children are examined, so a full-screen window at either end of
		// the root's child list counts and children between them do not.
		return looksLikeADesktop(rootWindow.getFirstChild()) || looksLikeADesktop(rootWindow.getLastChild());
	}
	
	public void setWmClient(int index)
	{
		wmClient = index;
	}

	public int getWmClient()
	{
		return wmClient;
	}
	
	public boolean isWmClient(int index)
	{
		return wmClient == index;
	}

	public final short getMmHeight()
	{
		return screenDef.getMmHeight();
	}

	public final short getMmWidth()
	{
		return screenDef.getMmWidth();
	}

	public final int getMyNum()
	{
		return screenDef.getMyNum();
	}

	public final long getRgf()
	{
		return rgf;
	}

	public final void setRgf(final long rgf)
	{
		this.rgf = rgf;
	}

	public final Window getRootWindow()
	{
		return rootWindow;
	}

    @NotNull
    public ScreenDef getSettings()
    {
        return screenDef;
    }
    
    public final boolean isSaveUnderSupport()
    {
    	return saveUnderSupport;
    }

	@NotNull
	public XServer getServer()
	{
		return server;
	}

    /**
     * Get the graphical barriers for this screen.
     * This may be null if no barriers are defined for this screen.
     * @return The screen barriers
     */
    @Nullable
    @Override
    public ScreenBarriers getScreenBarriers() {
        return screenBarriers;
    }

	@NotNull
	public ScreenSurfaces getSurfaces()
	{
		return surfaces;
	}

	@NotNull
	public ScreenSurfacesUnique getUniqueSurfaces()
    {
        return uniqueSurfaces;
    }

    /**
     * Runs the outermost link of the close chain; the DefaultCloseScreen link installed by the
     * constructor sits innermost.
     */
    public void closeScreen()
	{
		closeScreenChain.start().closeScreen();
	}

	/**
	 * Hides the cursor by passing null through the cursor chain, then empties visuals and depths
	 * and closes the pixmap cache; gcPerDepth and rgf are left as they are.
	 */
	public final void onCloseScreen()
	{
		displayCursor(null);
		
		visuals.clear();
		allowedDepths.clear();

		pixmapCache.close();
	}
    
    public void paintWindowBackground(final Window window, final Region exposed) 
    {
    	paintWindowBackground.miPaintWindow(window, exposed, PaintWindow.BACKGROUND);
	}

	public void paintWindowBorder(final Window window, final Region exposed)
	{
		paintWindowBorder.miPaintWindow(window, exposed, PaintWindow.BORDER);
	}

	public boolean markOverlappedWindows(Window pWin, Window pFirst, WindowReference pLayerWin) 
	{
		return markOverlappedWindows.miMarkOverlappedWindows(pWin, pFirst, pLayerWin);
	}

	/**
	 * Unlike the other mi helpers, a new MiValidateTree is built on every call rather than kept in
	 * a field.
	 */
	public void validateTree(Window pParent, Window pChild, VTKind kind) 
	{
		final MiValidateTree validateTree = new MiValidateTree();
		validateTree.miValidateTree(pParent, pChild, kind);
	}

    public void handleExposures(Window parent)
	{
    	handleValidateExposures.miHandleValidateExposures(parent);
	}

	public void windowExposures(Window window, Region windowExposed, Region backingStoreExposed)
	{
		windowExposures.miWindowExposures(window, windowExposed, backingStoreExposed);
	}

	/**
	 * Depth 0 returns 0 without a lookup. Otherwise it returns the bits per pixel of the first
	 * pixmap format with that depth, and throws if no format matches or the match reports 0.
	 */
	public short getPixmapBitsPerPixel(final int depth)
	{
		short result = 0;
		if (depth != 0)
		{
		for (final PixmapFormat format : ServerImageFormats.instance.getPixmapFormats())
		{
		    if (format.getDepth() == depth)
		    {
			    result = format.getBitsPerPixel();
			    break;
		    }
		}

		if (result == 0)
		{
			throw new IllegalArgumentException("The depth requested is not a supported depth: " + depth);
		}
		}

		return result;
	}

	/**
	 * New GCs start with the server's global default font.
	 */
	@NotNull
	public GC createGC(GCID gcID, int depthNumber)
	{
		final GC result = new GC(this, gcID, depthNumber, server.getGlobals().getDefaultFont());
		
		return result;
	}

    // Installs a new color map on this screen
    public final void installColormap(Colormap cmap, InstalledColormapType installType)
    {
    	// Explicit installs the map outright; any other install type only asks the manager for a
    	// slot for the window's colormap.
    	if (installType == InstalledColormapType.Explicit)
    	{
    		getColormapManager().installColormap(cmap); // install it
    	}
    	else
    	{
    		getColormapManager().getSlotForWindowColormap(cmap);
    	}
    }

    public final void uninstallColormap(final Colormap cmap)
    {
    	getColormapManager().uninstallColormap(cmap);
    }

    public final XID[] listInstalledCMaps()
    {
    	return getColormapManager().listInstalledMaps();
    }

    // Stores specified colors in the specified color map.
    public void storeColors(Colormap colormap, XColorItem[] colorItems)
    {
       getColormapManager().storeColors(colormap, colorItems);
    }
    
    // Resolves the specified color for the given visual class.
	@Override
	public XRGB resolveColor(XRGB color, VisualClass visualClass)
	{
		return getColormapManager().resolveColor(color, visualClass);
	}

	public final Colormap getDefColormap()
	{
		return defaultColormap;
	}

	public final short getMinInstalledCmaps()
	{
		return getColormapManager().getMinInstalledCmaps();
	}

	public final short getMaxInstalledCmaps()
	{
		return getColormapManager().getMaxInstalledCmaps();
	}

    /**
     * The assert fires only with assertions enabled; without them this can return null if called
     * before init().
     */
    @NotNull
    public ColormapManager getColormapManager()
    {
        ColormapManager myManager = colormapMgr;
        assert myManager != null;

		return myManager;
    }

	public boolean isAnySaveUnders()
	{
		return numSaveUndersViewable != 0;
	}
	
	public boolean isAnyDeltaSaveUnders()
	{
        return deltaSaveUndersViewable != 0;
    }

    public void incrementDeltaSaveUnders()
    {
    	deltaSaveUndersViewable++;
    }
    
    public void decrementDeltaSaveUnders()
    {
    	deltaSaveUndersViewable--;
    }

    /**
     * Folds pending changes into the count and clears them; for example a count of 2 with a delta
     * of +1 becomes 3 with delta 0.
     */
    public void applyDeltaSaveUnders()
    {
    	numSaveUndersViewable += deltaSaveUndersViewable;
    	deltaSaveUndersViewable = 0;
    }
    
	/**
	 * Returns the given window's first child, which is null for a window without children.
	 */
	public Window getLayerWindow(Window pWin)
	{
		return pWin.getFirstChild();
	}
	
    /**
     * Scans gcPerDepth for a GC of the requested depth whose in-use bit in rgf is clear, claims it
     * by setting that bit, resets it with the default font and requires its validation attributes
     * to be empty. With depths 1, 24, 32 a request for 24 finds index 1 and sets mask 1L << 2 = 4.
     * If none is free, a new scratch GC is made that is not tracked in rgf.
     */
    public GC getScratchGC(int depth)
    {
    	GC pGC;

    	for (int i = 0; i < getNumDepths(); i++)
    	{
    		pGC = getGcPerDepth().get(i); 
    		if (pGC == null)
    			continue;
    		// Null entries are skipped; the shift by i + 1 keeps bit 0 unused, so a long covers
    		// indexes up to 62.
    		if ((pGC.getDepth() == depth) && ((getRgf() & (1L << (i + 1))) == 0))
    		{
    	
    			setRgf(getRgf() | (1L << (i + 1)));
    			pGC.init(server.getGlobals().getDefaultFont());
    			if(!pGC.getValidationAttributes().isEmpty())
    				throw new IllegalStateException("validation attrs should already be empty when getting a scratch GC");
    			return pGC;
    		}
    	}

		final Client serverClient = getServer().getGlobals().getClientManager().getServerClient();

		// The final false argument differs from the true used for the per-depth GCs built in
		// init().
		pGC = GC.createScratchGC(this, serverClient.fakeClientID(), depth, false);
    	return pGC;
    }
    
	/**
	 * Width and height come from the root window, so both fail before createRootWindow() has run.
	 */
	public final int getWidth()
    {
    	return getRootWindow().getWidth();
    }
    
	public final int getHeight()
    {
    	return getRootWindow().getHeight();
    }

	@NotNull
	public final List<GC> getGcPerDepth()
	{
		return gcPerDepth;
	}

	/**
	 * Tile and Stipple always answer 64 by 8, Cursor asks the server's originating defaults, and
	 * every other shape answers 0 by 0.
	 */
	public Dimension queryBestSize(QueryBestSizeShape shape)
    {
		final Dimension bestSize;
        switch (shape)
        {
            case Tile:
            case Stipple:
                bestSize = new Dimension(64, 8);
                
                break;

            case Cursor:
            	bestSize = server.getOriginatingDefaults().getBestCursorSize();
                break;

            default:
                bestSize = new Dimension(0, 0);
                
                break;
        }
        
        return bestSize;
    }
    
	public final boolean hasSaverWindow()
	{
		return false;
	}
	
	/**
	 * Steps run in dependency order: depths, then visuals that need those depths, then one scratch
	 * GC per depth, then the colormap manager, then the default colormap built on rootVisual. A
	 * dynamic root visual class gets AllocNone and a static one AllocAll.
	 */
	public void init()
	{
		initDepths();
		
		this.rootVisual = initVisuals();
		
		final Client serverClient = getServer().getGlobals().getClientManager().getServerClient();
		// We need a temporary ID for the gc creation stage, we don't actually expose the ID to anyone
		final ColormapID colormapID = new ColormapID(serverClient.fakeClientID().value());

		for (Depth depth : getAllowedDepths())
		{
			gcPerDepth.add(GC.createScratchGC(this, serverClient.fakeClientID(), depth.getDepth(), true));
		}

		colormapMgr = server.getDDXFactory().createColormapManager(this);
		
		defaultColormap = getColormapManager().createColormap(rootVisual, colormapID, (rootVisual.getVisualClass().isDynamic()) ? AllocOnCreate.AllocNone : AllocOnCreate.AllocAll, serverClient, true);
		
		// A new screen starts with default barriers
		screenBarriers = new ScreenBarriers();
	}

    /**
     * Builds the root window through the DDX factory for the server client and registers it as
     * that client's window resource so it can be looked up by XID.
     */
    public final void createRootWindow()
	{
		Client client = server.getClientManager().getServerClient();
		rootWindow = constructWindow(client);

		ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();
		client.addResource(new Resource(client, rootWindow.getXID(), rtm.rtWindow, rootWindow));
	}

    /**
     * Needs both init() for the default colormap and createRootWindow() for the window to exist.
     */
    public final void initRootWindow()
	{
		rootWindow.initRootWindow();

		// If the root window ends up mapped after its init, the default colormap is installed.
		if (rootWindow.isMappedAndRealized())
		{
			installColormap(defaultColormap, InstalledColormapType.Explicit);
		}
	}
	
	public final void destroyRootWindow()
	{
		rootWindow.deleteRootWindow();
	}

	public void clearToBackground(Window pWin, int x, int y, int w, int h, boolean generateExposures) 
	{
		clearToBackground.miClearToBackground(pWin, x, y, w, h, generateExposures);
	}
	
	/**
	 * Returns hotLimits unchanged, so the cursor's current state never narrows the limits here.
	 */
	public Box cursorLimits(ICursor current, Box hotLimits)
	{
		return hotLimits;
	}

	@NotNull
	public DecoratorChain<IDisplayCursor> getDisplayCursorChain()
	{
		return displayCursorChain;
	}

	/**
	 * Passes through the outermost cursor link; null is how onCloseScreen hides the cursor.
	 */
	public void displayCursor(@Nullable final ICursor cursor)
	{
		displayCursorChain.start().displayCursor(cursor);
	}

	/**
	 * Timer ticks go to the same cursor chain as displayCursor.
	 */
	public void timerEvent(int eventSerialNumber)
	{
		displayCursorChain.start().timerEvent(eventSerialNumber);
	}

	public void constrainCursor(Box physLimits)
	{
	}

	public int miGetZeroLineBias()
	{
		return 0;
	}

	/**
	 * A non-empty region yields one GraphicsExpose per rectangle, each carrying how many follow,
	 * so three rectangles carry counts 2, 1 and 0. A null or empty region yields a single
	 * NoExpose. Events go straight to the client with no window registrations.
	 */
	public void sendGraphicsExpose(Client client, Region pRgn, final Drawable drawable, OpCode major, int minor)
	{
		final XEvent[] events;
		if (pRgn != null && pRgn.isNotEmpty())
		{
			events = new XEvent[pRgn.getNumRects()];
			int i = 0;
			for (Box box : pRgn)
			{
				events[i] = new GraphicsExposeEvent(drawable.getXID(),
						box.getX1(),
						box.getY1(),
						box.getWidth(),
						box.getHeight(),
						major.ordinal(),
						minor,
						events.length - i - 1);
                i++;
			}
		}
		else
		{
			events = new XEvent[1];
			events[0] = new NoExposeEvent(drawable.getXID(), major.ordinal(), minor);
		}
		final EventDeliveryData deliveryData = new EventDeliveryData(events);
		client.tryClientEvents(deliveryData, WindowEventRegistrations.NO_REGISTRATIONS, null);
	}
	
	protected Window constructWindow(final Client client)
	{
		Window result = server.getDDXFactory().createWindow(this, client);
		return result;
	}

	/**
	 * Pixmaps from this overload come from the DDX factory and never pass through the cache.
	 */
	public Pixmap createPixmap(PixmapID id, int w, int h, int depth,
			Client client)
	{
		Pixmap result = server.getDDXFactory().createPixmap(w, h, depth, id, client, this);
		
		return result;
	}

	/**
	 * Tries the pixmap cache first, passing exactSize so the cache decides whether a different
	 * size may be reused; on a miss it makes a new internal pixmap.
	 */
	@NotNull
	public Pixmap createPixmap(int w, int h, int depth, boolean exactSize)
	{
		Pixmap result = pixmapCache.get(w, h, depth, exactSize);
		if (result == null)
		{
			result = createInternalPixmap(w, h, depth);
		}
		
		return result;
	}
	
	/**
	 * Internal pixmaps use PixmapID 0 and belong to the server client.
	 */
	private Pixmap createInternalPixmap(int w, int h, int depth)
	{
		return createPixmap(new PixmapID(0), w, h, depth, server.getClientManager().getServerClient());
	}

	/**
	 * The drawable is destroyed before an internal pixmap is handed to the cache, so later
	 * createPixmap calls can reuse it.
	 */
	public void destroyPixmap(final Pixmap pixmap)
	{
		pixmap.destroyDrawable();

		if (pixmap.isInternal())
		{
			pixmapCache.put(pixmap);
		}
	}

	/**
	 * The server parameter shadows the field and is the one used here. The presentation moves the
	 * cursor, receiving the motion synchronizer only when an event is wanted; in that case a
	 * synthetic absolute-motion request on the root window is run as the server client, and any
	 * ErrorException is rethrown unchecked.
	 */
	public void setCursorPosition(int x, int y, boolean generateEvent, XServer server)
	{
		PointerMotionSynchronizer pms = server.getPointerMotionSynchronizer();

		Client serverClient = server.getClientManager().getServerClient();
		IXWindowPresentation rootWindowPresentation = rootWindow.getDDXWindow().getPresentation();

		rootWindowPresentation.setCursorPosition(x, y, generateEvent ? pms : null);

		if (generateEvent)
		{
			// Run a synthetic absolute motion request on behalf of the server client
			PseudoRawMotionNotifyEvent event = new PseudoRawMotionNotifyEvent(
					(byte) 0, new RawWINDOW(rootWindow.getIDvalue()), x, y,
					RawSETofPOINTER_MOTION.create(EnumSet
							.of(PointerMotionType.PointerAbsolute)));
			RawRequest rawRequest = event.createRealRawRequest();
			Request realRequest = rawRequest.createRealRequest(serverClient);
			try
			{
				assert realRequest != null;
				realRequest.runRequest();
			}
			catch (ErrorException e)
			{
				throw new RuntimeException(e);
			}
		}

	}

	@NotNull
	public TopLevelWindowManager getTopLevelWindowManager()
	{
		return topLevelWindowManager;
	}

	/**
	 * Relies on the server having presentation metrics; the assert is the only check.
	 */
	@Override
	public Rectangle getRootWindowBounds()
	{
		final PresentationMetrics presentationMetrics = getServer().getPresentationMetrics();
        assert presentationMetrics != null;
		return presentationMetrics.getRootWindowBounds(getSettings().getDeviceNum());
	}

	@Override
	public Rectangle[] getMonitors()
	{
		PresentationMetrics presentationMetrics = getServer().getPresentationMetrics();
		assert presentationMetrics != null;
		return presentationMetrics.getMonitorsForScreen(getSettings().getDeviceNum());
	}

	protected void addAllowedDepth(int depth)
	{
		allowedDepths.add(new Depth(depth));
	}

	/**
	 * Reuses an existing visual of the same class and image type in that depth instead of adding a
	 * duplicate.
	 */
	protected Visual allocateUnDuplicatedVisual(int depthBits, final VisualClass vClass, final BufferedImageType imageType)
	{
		return allocateVisual(depthBits, vClass, imageType, false);
	}
	
	/**
	 * Throws through findDepth when the depth is not allowed. Unless forced, a matching visual in
	 * that depth is returned; otherwise a new one is built by the visual manager and added to both
	 * the depth and the flat visuals list.
	 */
	@NotNull
	public Visual allocateVisual(int depthBits, final VisualClass vClass, final BufferedImageType imageType, boolean forceAllocate)
	{
		Depth depth = findDepth(depthBits);

		Visual result = forceAllocate ? null : Visual.findMatchingVisual(depth.getVisuals(), vClass, imageType);
		if (result == null)
		{
			result = screenDef.getVisualManager().constructVisual(vClass, depthBits, imageType);
			depth.addVisual(result);

			visuals.add(result);
		}

		return result;
	}

	/**
	 * Returns the first allowed depth with that bit count, or throws IllegalStateException when
	 * none exists.
	 */
	@NotNull
	private Depth findDepth(final int depthBits)
	{
		Depth depth = null;
		for (Depth candidateDepth : allowedDepths)
		{
			if (candidateDepth.getDepth() == depthBits)
			{
				depth = candidateDepth;
				break;
			}
		}

		if (depth == null)
		{
			throw new IllegalStateException("bad depth");
		}
		
		return depth;
	}

	public boolean isDepthSupported(int requestDepth)
	{
		for (Depth pDepth : allowedDepths)
		{
			if (requestDepth == pDepth.getDepth())
				return true;
		}
		
		return false;
	}

	public final int getNumDepths()
    {
        return allowedDepths.size();
    }

	/**
	 * Compares all state except the server and the pixmap cache, which are kept out of equality;
	 * the volatile colormap manager is read once into a local.
	 */
	@Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Screen that = (Screen) o;

        ColormapManager myManager = colormapMgr;

        return blackPixel == that.blackPixel &&
                deltaSaveUndersViewable == that.deltaSaveUndersViewable &&
                linearVisuals == that.linearVisuals &&
                numSaveUndersViewable == that.numSaveUndersViewable &&
                preallocateBWInClientCM == that.preallocateBWInClientCM &&
                rgf == that.rgf &&
                rootDepth == that.rootDepth &&
                saveUnderSupport == that.saveUnderSupport &&
                singleDepthVisuals == that.singleDepthVisuals &&
                whitePixel == that.whitePixel &&
                wmClient == that.wmClient &&
                backingStoreSupport == that.backingStoreSupport &&
                rootImageType == that.rootImageType &&
                rootVisualClass == that.rootVisualClass &&
                allowedDepths.equals(that.allowedDepths) &&
                clearToBackground.equals(that.clearToBackground) &&
                closeScreenChain.equals(that.closeScreenChain) &&
                displayCursorChain.equals(that.displayCursorChain) &&
                gcPerDepth.equals(that.gcPerDepth) &&
                handleValidateExposures.equals(that.handleValidateExposures) &&
                markOverlappedWindows.equals(that.markOverlappedWindows) &&
                paintWindowBackground.equals(that.paintWindowBackground) &&
                paintWindowBorder.equals(that.paintWindowBorder) &&
                screenDef.equals(that.screenDef) &&
                topLevelWindowManager.equals(that.topLevelWindowManager) &&
                visuals.equals(that.visuals) &&
                windowExposures.equals(that.windowExposures) &&
                surfaces.equals(that.surfaces) &&
                uniqueSurfaces.equals(that.uniqueSurfaces) &&
                (screenBarriers != null ?  screenBarriers.equals(that.screenBarriers) : that.screenBarriers == null) &&
                (myManager != null ?  myManager.equals(that.colormapMgr) : that.colormapMgr == null) &&
                (defaultColormap != null ?  defaultColormap.equals(that.defaultColormap) : that.defaultColormap == null) &&
                (rootVisual != null ?  rootVisual.equals(that.rootVisual) : that.rootVisual == null) &&
                (rootWindow != null ?  rootWindow.equals(that.rootWindow) : that.rootWindow == null) &&
                (savedScreenInfo != null ?  savedScreenInfo.equals(that.savedScreenInfo) : that.savedScreenInfo == null);
        
    }

    /**
     * Combines fields with the usual multiply-by-31 step over the same set equals compares; the
     * long rgf is folded by xoring its high and low 32 bits.
     */
    @Override
    public int hashCode()
    {
    	ColormapManager myManager = colormapMgr;
    	int result = closeScreenChain.hashCode();
        result = 31 * result + displayCursorChain.hashCode();
        result = 31 * result + (myManager != null ? myManager.hashCode() : 0);
        result = 31 * result + (defaultColormap != null ? defaultColormap.hashCode() : 0);
        result = 31 * result + (int) (rgf ^ (rgf >>> 32));
        result = 31 * result + gcPerDepth.hashCode();
        result = 31 * result + (rootWindow != null ? rootWindow.hashCode() : 0);
        result = 31 * result + (savedScreenInfo != null ? savedScreenInfo.hashCode() : 0);
        result = 31 * result + paintWindowBackground.hashCode();
        result = 31 * result + paintWindowBorder.hashCode();
        result = 31 * result + markOverlappedWindows.hashCode();
        result = 31 * result + handleValidateExposures.hashCode();
        result = 31 * result + windowExposures.hashCode();
        result = 31 * result + clearToBackground.hashCode();
        result = 31 * result + screenDef.hashCode();
        result = 31 * result + backingStoreSupport.hashCode();
        result = 31 * result + (saveUnderSupport ? 1 : 0);
        result = 31 * result + numSaveUndersViewable;
        result = 31 * result + deltaSaveUndersViewable;
        result = 31 * result + wmClient;
        result = 31 * result + topLevelWindowManager.hashCode();
        result = 31 * result + rootDepth;
        result = 31 * result + whitePixel;
        result = 31 * result + blackPixel;
        result = 31 * result + (preallocateBWInClientCM ? 1 : 0);
        result = 31 * result + (linearVisuals ? 1 : 0);
        result = 31 * result + (singleDepthVisuals ? 1 : 0);
        result = 31 * result + allowedDepths.hashCode();
        result = 31 * result + visuals.hashCode();
        result = 31 * result + rootVisualClass.hashCode();
        result = 31 * result + rootImageType.hashCode();
        result = 31 * result + (rootVisual != null ? rootVisual.hashCode() : 0);
        result = 31 * result + (screenBarriers != null ? screenBarriers.hashCode() : 0);
        result = 31 * result + surfaces.hashCode();
        result = 31 * result + uniqueSurfaces.hashCode();
        return result;
    }

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		out.defaultWriteObject();
	}
	
	/**
	 * Default reading leaves the transient cache null, so it is rebuilt, with a fresh sequence
	 * number in its name.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		createPixmapCache();
	}

	/**
	 * Names the cache with the screen number plus the next value of the shared counter, so two
	 * caches for one screen number still differ.
	 */
	private void createPixmapCache()
	{
		pixmapCache = new PixmapCache("Screen " + getMyNum() + " (" + (nextScreenId.incrementAndGet()) + ")");
	}

	/**
	 * Resets top-level window tracking and sets the view change number for this server and screen
	 * number back to 0.
	 */
	@Override
	public void reset()
	{
		getTopLevelWindowManager().reset();
		ViewChangeNums.getInstance().setChangeNum(getServer().getServerID(), getMyNum(), 0);
	}
}
