package com.meldavex.rx.xclients.lib;

import com.meldavex.rx.guiutils.WindowUtils;
import com.meldavex.rx.launcher.ResourceUtils;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xclients.BaseClient;
import com.meldavex.rx.xclients.connection.ErrorReplyException;
import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.datatypes.GCAttributesBuilder;
import com.meldavex.rx.xclients.protocol.request.AllocColorBuilder;
import com.meldavex.rx.xclients.protocol.request.AllocNamedColorBuilder;
import com.meldavex.rx.xclients.protocol.request.AllowEventsBuilder;
import com.meldavex.rx.xclients.protocol.request.ChangeGCBuilder;
import com.meldavex.rx.xclients.protocol.request.ChangePropertyBuilder;
import com.meldavex.rx.xclients.protocol.request.ChangeSaveSetBuilder;
import com.meldavex.rx.xclients.protocol.request.ChangeWindowAttributesBuilder;
import com.meldavex.rx.xclients.protocol.request.ConfigureWindowBuilder;
import com.meldavex.rx.xclients.protocol.request.CopyAreaBuilder;
import com.meldavex.rx.xclients.protocol.request.CreateGCBuilder;
import com.meldavex.rx.xclients.protocol.request.CreateGlyphCursorBuilder;
import com.meldavex.rx.xclients.protocol.request.CreatePixmapBuilder;
import com.meldavex.rx.xclients.protocol.request.CreateWindowBuilder;
import com.meldavex.rx.xclients.protocol.request.DeletePropertyBuilder;
import com.meldavex.rx.xclients.protocol.request.DestroyWindowBuilder;
import com.meldavex.rx.xclients.protocol.request.FreeGCBuilder;
import com.meldavex.rx.xclients.protocol.request.FreePixmapBuilder;
import com.meldavex.rx.xclients.protocol.request.GetGeometryBuilder;
import com.meldavex.rx.xclients.protocol.request.GetInputFocusBuilder;
import com.meldavex.rx.xclients.protocol.request.GetPropertyBuilder;
import com.meldavex.rx.xclients.protocol.request.GetWindowAttributesBuilder;
import com.meldavex.rx.xclients.protocol.request.GrabButtonBuilder;
import com.meldavex.rx.xclients.protocol.request.GrabKeyBuilder;
import com.meldavex.rx.xclients.protocol.request.GrabPointerBuilder;
import com.meldavex.rx.xclients.protocol.request.GrabServerBuilder;
import com.meldavex.rx.xclients.protocol.request.InstallColormapBuilder;
import com.meldavex.rx.xclients.protocol.request.KillClientBuilder;
import com.meldavex.rx.xclients.protocol.request.MapWindowBuilder;
import com.meldavex.rx.xclients.protocol.request.OpenFontBuilder;
import com.meldavex.rx.xclients.protocol.request.PolyFillRectangleBuilder;
import com.meldavex.rx.xclients.protocol.request.PolyLineBuilder;
import com.meldavex.rx.xclients.protocol.request.PolyPointBuilder;
import com.meldavex.rx.xclients.protocol.request.QueryExtensionBuilder;
import com.meldavex.rx.xclients.protocol.request.QueryFontBuilder;
import com.meldavex.rx.xclients.protocol.request.QueryTreeBuilder;
import com.meldavex.rx.xclients.protocol.request.ReparentWindowBuilder;
import com.meldavex.rx.xclients.protocol.request.SendEventBuilder;
import com.meldavex.rx.xclients.protocol.request.SetInputFocusBuilder;
import com.meldavex.rx.xclients.protocol.request.TranslateCoordinatesBuilder;
import com.meldavex.rx.xclients.protocol.request.UngrabButtonBuilder;
import com.meldavex.rx.xclients.protocol.request.UngrabKeyBuilder;
import com.meldavex.rx.xclients.protocol.request.UngrabPointerBuilder;
import com.meldavex.rx.xclients.protocol.request.UngrabServerBuilder;
import com.meldavex.rx.xclients.protocol.request.UninstallColormapBuilder;
import com.meldavex.rx.xclients.protocol.request.UnmapWindowBuilder;
import com.meldavex.rx.xclients.protocol.request.randr.RRGetMonitorsBuilder;
import com.meldavex.rx.xclients.protocol.request.shape.ShapeCombineBuilder;
import com.meldavex.rx.xclients.protocol.request.shape.ShapeMaskBuilder;
import com.meldavex.rx.xclients.protocol.request.shape.ShapeQueryExtentsBuilder;
import com.meldavex.rx.xclients.protocol.request.shape.ShapeQueryVersionBuilder;
import com.meldavex.rx.xclients.protocol.request.shape.ShapeRectanglesBuilder;
import com.meldavex.rx.xclients.protocol.request.shape.ShapeSelectInputBuilder;
import com.meldavex.rx.xclients.protocol.request.xinput.XInput2QueryPointerBuilder;
import com.meldavex.rx.xclients.protocol.request.xinput.XInput2SelectEventsBuilder;
import com.meldavex.rx.xclients.rwm.widget.RWMWindow;
import com.meldavex.rx.xserver.clientconnector.IRawResponse;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofPOINTER_EVENT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawClientMessageEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawConfigureRequestEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.reply.RawAllocColorReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawAllocNamedColorReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetGeometryReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetPropertyReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetWindowAttributesReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawGrabPointerReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawQueryExtensionReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawQueryFontReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawQueryTreeReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawTranslateCoordinatesReply;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetMonitorsReply;
import com.meldavex.rx.xserver.clientconnector.reply.shape.RawShapeQueryExtentsReply;
import com.meldavex.rx.xserver.clientconnector.reply.shape.RawShapeQueryVersionReply;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInput2QueryPointerReply;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;
import com.meldavex.rx.xserver.dix.client.SaveSetMode;
import com.meldavex.rx.xserver.dix.colormap.XRGB;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.dix.structures.InputFocusRevertTo;
import com.meldavex.rx.xserver.dix.structures.XRectangle;
import com.meldavex.rx.xserver.dix.window.BackingStoreHint;
import com.meldavex.rx.xserver.dix.window.Gravity;
import com.meldavex.rx.xserver.dix.window.PropertyMode;
import com.meldavex.rx.xserver.dix.window.WindowClass;
import com.meldavex.rx.xserver.dix.windowconfig.ConfigureWindowAttributes;
import com.meldavex.rx.xserver.dix.windowmgr.MWMHints;
import com.meldavex.rx.xserver.dix.windowmgr.WMHints;
import com.meldavex.rx.xserver.dix.windowmgr.WMSizeHints;
import com.meldavex.rx.xserver.dix.xevent.StackMode;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOperation;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOrdering;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;
import com.meldavex.rx.xserver.protocol.AllowEventsMode;
import com.meldavex.rx.xserver.protocol.Event;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import java.awt.Rectangle;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Xlib gives access to the X server wrapped around the request builder APIs.
 * It doesn't include any notion of an event device.
 * <p/>
 * This should be treated as a library; things like the event loop and the
 * dispatching of events to windows are not part of this class.
 * <p/>
 * A reasonably thin layer of functions (apart from the context manager
 * and the display reference) to get at the basic X calls to the X server.
 */
public class Xlib {
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Length requested when reading window and icon name properties
	 */
	private static final int X_OUTPUT_BUF_SIZE = 2048;

	/**
	 * Time in milliseconds after a _NET_WM move/resize stops during which it is
	 * still reported as active.
	 */
	private static final int POST_EWMHINTS_MOVERESIZE_INTERVAL = 250;

	/**
	 * Connection to the X server
	 */
	private final XServerClient client;

	/**
	 * String representation of display
	 */
	private final String display;

	/**
	 * Manages context within the client
	 */
	private final ContextManager contextManager;

	/**
	 * True while runWithServerGrab holds the server grab.
	 */
	private boolean haveServerGrab;


	/**
	 * Font ID used to get cursor font.
	 * 0 means not loaded yet, -1 means loading failed.
	 */
	private int cursorFontID;

	/**
	 * Atoms for common window manager properties
	 */
	public final int wmProtocolsAtom, wmMotifWMHintsAtom, wmStateAtom, wmTakeFocusAtom, mwmMessagesAtom, mwmOffsetAtom;

	/**
	 * Window with an event selection for XI2 events.
	 */
	private RWMWindow xi2EventsWindow;

	/**
	 * Root window ID
	 */
	private int rootWindowID;

	/**
	 * Whether a pointer button is currently pressed
	 */
	private boolean buttonPressed;

	/**
	 * User moving/resizing window using _NET_WM Hints
	 */
	private boolean eWMHintsMoveResize;

	/**
	 * Time a _NET_WM move/resize stopped while no button was pressed.
	 */
	private long eWMHintsMoveResizedStoppedTime;


	public Xlib(BaseClient aBaseClient) {
		this.client = aBaseClient.getXServerClient();
		this.display = aBaseClient.getSettings().getDisplayName();
		this.contextManager = new ContextManager();
		haveServerGrab = false;

		//
		// ignore prior errors
		//
		client.setIgnorePriorErrors(true);
		//
		// cache the atoms to avoid looking them up when needed.
		//
		wmProtocolsAtom = internAtom("WM_PROTOCOLS", false);
		wmMotifWMHintsAtom = internAtom("_MOTIF_WM_HINTS", false);
		wmStateAtom = internAtom("WM_STATE", false);
		wmTakeFocusAtom = internAtom("WM_TAKE_FOCUS", false);
		mwmMessagesAtom = internAtom("_MOTIF_WM_MESSAGES", false);
		mwmOffsetAtom = internAtom("_MOTIF_WM_OFFSET", false);
		buttonPressed = false;
		eWMHintsMoveResize = false;
		eWMHintsMoveResizedStoppedTime = 0;
	}

	/**
	 * Method supportsProtocol checks if a protocol is supported
	 *
	 * @param aWindowID XServerClient window ID
	 * @param listAtom  atom ID
	 * @param atomInList  atom to see if supported
	 * @return true if the protocol is supported
	 */
	@SuppressWarnings("SpellCheckingInspection")
	public boolean supportsProtocol(final int aWindowID, final int listAtom, final int atomInList) {
		boolean found = false;
		final int[] protocols = getProtocolList(aWindowID, listAtom);
		// A window whose list can't be read counts as not supporting the protocol.
		if (protocols != null) {
			for (final int protocol : protocols) {
				if (protocol == atomInList) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

	public ProtocolDebugContext getDebugContext() {
		return client.getDebugContext();
	}

	public int getDisplayWidth() {
		return client.getScreen().width;
	}

	public int getDisplayHeight() {
		return client.getScreen().height;
	}

	public int getDefaultColorMapID() {
		return client.getScreen().defColormapXId.xid;
	}


	public void configureWindow(RawConfigureRequestEvent aConfigureRequest) {
		ConfigureWindowBuilder builder = new ConfigureWindowBuilder(client, aConfigureRequest.window.xid);
		// Only the fields flagged in the request mask are forwarded. The rest of the window's
		// configuration stays unchanged.
		if ((aConfigureRequest.mask & ConfigureWindowAttributes.CWX.getMask()) != 0) {
			builder.setX(aConfigureRequest.x);
		}
		if ((aConfigureRequest.mask & ConfigureWindowAttributes.CWY.getMask()) != 0) {
			builder.setY(aConfigureRequest.y);
		}
		if ((aConfigureRequest.mask & ConfigureWindowAttributes.CWWidth.getMask()) != 0) {
			builder.setWidth(aConfigureRequest.width);
		}
		if ((aConfigureRequest.mask & ConfigureWindowAttributes.CWHeight.getMask()) != 0) {
			builder.setHeight(aConfigureRequest.height);
		}
		if ((aConfigureRequest.mask & ConfigureWindowAttributes.CWBorderWidth.getMask()) != 0) {
			builder.setBorderWidth(aConfigureRequest.borderWidth);
		}
		if ((aConfigureRequest.mask & ConfigureWindowAttributes.CWSibling.getMask()) != 0) {
			builder.setSibling(aConfigureRequest.sibling.xid);
		}
		if ((aConfigureRequest.mask & ConfigureWindowAttributes.CWStackMode.getMask()) != 0) {
			// The stack mode value is used as an index into StackMode. This relies on the enum
			// order matching the protocol encoding, and a value outside the enum throws.
			builder.setStackMode(StackMode.values()[aConfigureRequest.stackMode]);
		}
		builder.send();
	}

	public XWindowAttributes getWindowAttributes(int aWindowID) {
		//
		// errors are logged and rethrown to the caller
		//
		try {
			//
			// both the attributes and the geometry are needed
			// to build the window attributes.
			//
			RawGetWindowAttributesReply windowAttrReply = new GetWindowAttributesBuilder(client, aWindowID).send();
			// The reply fields are read after deleteResponse. Both requests must succeed, and an
			// error from either is rethrown.
			client.deleteResponse(windowAttrReply);
			RawGetGeometryReply geomReply = new GetGeometryBuilder(client, aWindowID).send();
			client.deleteResponse(geomReply);
			return new XWindowAttributes(windowAttrReply, geomReply);
		}
		catch (ErrorReplyException e) {
			logger.debug("Failed to get window attributes: {}", Integer.toHexString(aWindowID));
			throw e;
		}
	}

	private int intersectionArea(Rectangle a, Rectangle rectangle) {
		Rectangle intersect = a.intersection(rectangle);
		// Disjoint rectangles give an intersection with negative width or height, and isEmpty
		// catches that. For example, (0,0,100,100) and (50,50,100,100) overlap in 50x50, so the
		// area is 2500.
		return intersect.isEmpty() ? 0 : intersect.width * intersect.height;
	}


	/**
	 * Gets the bounds of the monitor that has the largest intersection with the given rectangle.
	 * Uses the RANDR extension when it is enabled or when running headless, otherwise the local
	 * monitor metrics.
	 *
	 * @param win  rectangle describing the X program's location on the screen
	 * @param windowID window ID
	 * @return the bounds of the matching monitor
	 */
	@SuppressWarnings("PMD.AccessorMethodGeneration")
	public Rectangle getDisplayMonitorDimensionsForRectangle(Rectangle win, int windowID) {
		int largestArea = 0;
		List<Rectangle> rectList = new ArrayList<Rectangle>();
		Rectangle retRect = new Rectangle(0, 0);

		//check if the RSS server has the Randr extension enabled
		final RawQueryExtensionReply reply = new QueryExtensionBuilder(client, ExtensionDefinition.RandR.name).send();
		client.deleteResponse(reply);
		final boolean randrEnabled = (reply.present == 1);

		// RANDR is queried on every call. Headless without RANDR returns a fixed 1280x960, and
		// RANDR monitors are looked up for windowID.
		if (WindowUtils.isHeadless() || randrEnabled) {
			if (! randrEnabled) {
				logger.warn("RANDR extension not enabled - unable to determine workstation metrics for RSS session.");
				logger.warn("RANDR extension not enabled - maximize window using internal default display dimensions 1280x960.");
				return new Rectangle(0, 0, 1280, 960);
			}

			//query the RSS server for available monitors
			final RawRRGetMonitorsReply getMonitorsReply = new RRGetMonitorsBuilder(client).setWindow(windowID).send();
			client.deleteResponse(getMonitorsReply);

			//build our monitor's list
			for (int i = 0; i < getMonitorsReply.numMonitors; i++) {
				rectList.add(new Rectangle(getMonitorsReply.monitorInfos[i].x, getMonitorsReply.monitorInfos[i].y, getMonitorsReply.monitorInfos[i].widthInPixels, getMonitorsReply.monitorInfos[i].heightInPixels));
			}
		}
		else {
			if (Platform.isWindows()) {
				rectList = WindowUtils.getUsableMonitorBounds();
				final Rectangle rootRect = OriginatingDefaults.getRootRectangle();
				for (final Rectangle monitor : rectList) {
					// Monitor origins are moved into root-window coordinates, in place. For
					// example, with the root at x=-1920, a monitor at x=-1920 becomes 0 and one at
					// x=0 becomes 1920. A coordinate below the root origin is left unchanged.
					if (monitor.x >= rootRect.x) {
						monitor.x -= rootRect.x;
					}
					if (monitor.y >= rootRect.y) {
						monitor.y -= rootRect.y;
					}
				}

			} else {
				//ask the physical GUI for the metrics
				rectList = WindowUtils.getMonitorMetrics();
			}
		}

		// A single monitor is returned without checking whether the rectangle overlaps it.
		if (rectList.size() == 1) {
			return rectList.get(0);
		}

		//now iterate through the monitors & see which one has the biggest intersection with the rectangle
		for (final Rectangle monitor : rectList) {
			// The comparison is strict, so on equal areas the earlier monitor wins. If the
			// rectangle meets no monitor, or the list is empty, the zero-size Rectangle at the
			// origin is returned.
			if (intersectionArea(win, monitor) > largestArea) {
				largestArea = intersectionArea(win, monitor);
				retRect = monitor;
			}
		}
		return retRect;
	}

	/**
	 * Save context data for a resource.
	 *
	 * @param aResourceID window ID
	 * @param aContext  context to save
	 * @param aDataValue data to save in context
	 */
	public void saveContext(int aResourceID, UUID aContext, Object aDataValue) {
		contextManager.saveContext(display, aResourceID, aContext, aDataValue);
	}

	/**
	 * Find context data saved for a resource
	 *
	 * @param aResourceID window ID
	 * @param aContext  context you want
	 * @return context you wanted
	 */
	public Object findContext(int aResourceID, UUID aContext) {
		//
		// a resource ID of -1 refers to the active XI2 events window, if set
		//
		if ((-1 == aResourceID) && (null != xi2EventsWindow)) {
			aResourceID = xi2EventsWindow.getClientID();
		}
		return contextManager.findContext(display, aResourceID, aContext);
	}

	/**
	 * Select XI2 Button-Release events, for drag & drop purposes, on the root window
	 *
	 * @param rootWindowID ID of the root window.
	 */
	public void selectXI2EventsRootWindow(int rootWindowID) {
		// Stored for clearXI2EventsRootWindow. Clearing before any select uses a root ID of 0.
		this.rootWindowID = rootWindowID;

		final XInput2SelectEventsBuilder selectEventsBuilder = new XInput2SelectEventsBuilder(client, rootWindowID);
		// device 1: all master devices
		selectEventsBuilder.addDevice(1, EnumSet.of(XInput2EventCode.ButtonRelease));
		selectEventsBuilder.send();
	}

	/**
	 * Clear the button release XI2 event from the root window.
	 */
	public void clearXI2EventsRootWindow() {
		final XInput2SelectEventsBuilder selectEventsBuilder = new XInput2SelectEventsBuilder(client, rootWindowID);
		// An empty mask removes the XI2 selection for device 1 on this window.
		selectEventsBuilder.addDevice(1, new byte[0]);
		selectEventsBuilder.send();
	}

	/**
	 * Select XI2 Button-Press/Release events on the provided window.
	 *
	 * @param xi2EventsWindow Window to select XI2 events.
	 */
	public void selectXI2Events(@NotNull RWMWindow xi2EventsWindow) {
		// This only selects events. setActiveXI2EventsWindow is a separate step that decides which
		// window findContext(-1) uses.
		final XInput2SelectEventsBuilder selectEventsBuilder = new XInput2SelectEventsBuilder(client, xi2EventsWindow.getClientID());
		selectEventsBuilder.addDevice(1, EnumSet.of(XInput2EventCode.ButtonPress, XInput2EventCode.ButtonRelease));
		selectEventsBuilder.send();
	}

	/**
	 * Set window we expect to get XI2 events to.
	 *
	 * @param xi2EventsWindow the window we'd expect we get XI2 events to
	 */
	public void setActiveXI2EventsWindow(@NotNull RWMWindow xi2EventsWindow) {
		this.xi2EventsWindow = xi2EventsWindow;
	}

	/**
	 * clear a XI2 events selection the X server
	 *
	 * @param xi2EventsWindow X window to clear XI2 button-press/release events
	 */
	public void clearXI2EventsSelected(@NotNull RWMWindow xi2EventsWindow) {
		final XInput2SelectEventsBuilder selectEventsBuilder = new XInput2SelectEventsBuilder(client, xi2EventsWindow.getClientID());
		selectEventsBuilder.addDevice(1, new byte[0]);
		selectEventsBuilder.send();
	}

	/**
	 * set buttonPressed state when a button is pressed
	 *
	 * @param buttonPressed true is a button is pressed else false
	 */
	public void setButtonPressed(boolean buttonPressed) {
		this.buttonPressed = buttonPressed;
	}

	/**
	 * get buttonPressed state
	 *
	 * @return true if a button pressed else false
	 */
	public boolean getButtonPressed() {
		return buttonPressed;
	}

	/**
	 * get the pointer's location relative to the root window
	 *
	 * @param windowID Root window ID
	 * @return an integer array containing the coordinates on the root X window
	 *         client, index 0 = rootX coordinate & index 1 = rootY coordinate
	 */
	public int[] getPointerLocation(int windowID) {
		final RawXInput2QueryPointerReply reply = new XInput2QueryPointerBuilder(client, windowID, 2).send();
		client.deleteResponse(reply);
		// Index 0 is rootX and index 1 is rootY.
		return new int[] {reply.rootX.getInteger(), reply.rootY.getInteger()};
	}

	/**
	 * delete a context
	 *
	 * @param aResourceID resource ID
	 * @param aContext  context to delete
	 */

	public void deleteContext(int aResourceID, UUID aContext) {
		contextManager.deleteContext(display, aResourceID, aContext);
	}

	/**
	 * Create a new unique context key.
	 *
	 * @return context id
	 *
	 * @see ContextManager#createUniqueContext
	 */
	public UUID createUniqueContext() {
		return contextManager.createUniqueContext();
	}

	public void resizeWindow(int aWindowID, int aNewWidth, int aNewHeight, int aNewBorderWidth) {
		new ConfigureWindowBuilder(client, aWindowID).setWidth(aNewWidth).setHeight(aNewHeight).setBorderWidth(
		  aNewBorderWidth).send();
	}

	public void moveWindow(int aWindowID, int aNewXPos, int aNewYPos) {
		ConfigureWindowBuilder confWin = new ConfigureWindowBuilder(client, aWindowID);
		confWin.setX(aNewXPos);
		confWin.setY(aNewYPos);
		confWin.send();
	}

	public void moveResizeWindow(int aWindowID, int aNewXPos, int aNewYPos, int aNewWidth, int aNewHeight) {
		// ignore requests with an empty width or height
		if (0 < aNewWidth && 0 < aNewHeight) {
			ConfigureWindowBuilder confWin = new ConfigureWindowBuilder(client, aWindowID);
			confWin.setX(aNewXPos);
			confWin.setY(aNewYPos);
			confWin.setWidth(aNewWidth);
			confWin.setHeight(aNewHeight);
			confWin.send();
		}
	}

	public void moveResizeWindowValidateDimensions(RWMWindow aWindow, int aNewXPos, int aNewYPos, int aNewWidth, int aNewHeight) {
		// Only the minimum size hints are checked. A smaller size is dropped silently.
		if (aNewWidth >= aWindow.getNormalHints().getMinWidth() && aNewHeight >= aWindow.getNormalHints().getMinHeight()) {
			moveResizeWindow(aWindow.getWindowID(), aNewXPos, aNewYPos, aNewWidth, aNewHeight);
		}
	}

	public void mapWindow(int aWindowID) {
		new MapWindowBuilder(client, aWindowID).send();
	}

	public void unmapWindow(int aWindowID) {
		new UnmapWindowBuilder(client, aWindowID).send();
	}

	public int createWindow(int aParentID, int aXPos, int aYPos, int aWidth, int aHeight, int aBorderWidth, int aDepth, WindowClass aWindowClass, int aVisualID, boolean aOverrideRedirect) {
		// The window ID is allocated on the client side and returned after the request is sent.
		int wid = client.newResourceID();
		CreateWindowBuilder winBuilder = new CreateWindowBuilder(client, wid);
		winBuilder.setParentID(aParentID);
		winBuilder.setX(aXPos);
		winBuilder.setY(aYPos);
		winBuilder.setWidth(aWidth);
		winBuilder.setHeight(aHeight);
		winBuilder.setBorderWidth(aBorderWidth);
		winBuilder.setDepth(aDepth);
		winBuilder.setClass(aWindowClass);
		winBuilder.setVisualID(aVisualID);
		winBuilder.setOverrideRedirect(aOverrideRedirect ? 1 : 0);
		winBuilder.send();
		return wid;
	}

	public void destroyWindow(int aWindowID) {
		new DestroyWindowBuilder(client, aWindowID).send();
	}

	public void restackWindows(Integer[] aWindowIDList) {
		// The array must hold at least one ID. With no sibling, the first window goes to the
		// bottom of its siblings, and each later window is then placed directly below the previous
		// one.
		int wid = aWindowIDList[0];
		ConfigureWindowBuilder confBuilder = new ConfigureWindowBuilder(client, wid);
		confBuilder.setStackMode(StackMode.Below);
		confBuilder.send();
		//
		// stack each following window below the previous one
		//
		for (int i = 1; i < aWindowIDList.length; i++) {
			confBuilder = new ConfigureWindowBuilder(client, aWindowIDList[i]);
			confBuilder.setStackMode(StackMode.Below);
			confBuilder.setSibling(aWindowIDList[i - 1]);
			confBuilder.send();
		}
	}

	public int internAtom(String aStringValue, boolean aOnlyIfExistsFlag) {
		return client.internAtom(aStringValue, aOnlyIfExistsFlag);
	}

	public QueryTreeResult queryTree(int aWindowID) {
		QueryTreeBuilder queryTreeBuilder = new QueryTreeBuilder(client, aWindowID);
		RawQueryTreeReply reply = queryTreeBuilder.send();
		client.deleteResponse(reply);
		// Children are kept in reply order, which the X protocol defines as bottom-to-top stacking
		// order.
		List<Integer> children = new ArrayList<Integer>(reply.childIDList.length);
		for (RawWINDOW window : reply.childIDList) {
			children.add(window.xid);
		}
		return new QueryTreeResult(reply.root.xid, reply.parent.xid, children);
	}

	public void selectInput(int aWindowID, int aInputMask) {
		ChangeWindowAttributesBuilder builder = new ChangeWindowAttributesBuilder(client, aWindowID);
		builder.setEventMask(aInputMask);
		builder.send();
	}

	public void setWindowBorderWidth(int aWindowID, int aNewWidth) {
		ConfigureWindowBuilder builder = new ConfigureWindowBuilder(client, aWindowID);
		builder.setBorderWidth(aNewWidth);
		builder.send();
	}

	public void reparentWindow(int aWindowID, int aParentID, int aXPos, int aYPos) {
		ReparentWindowBuilder builder = new ReparentWindowBuilder(client, aWindowID, aParentID, aXPos, aYPos);
		builder.send();
	}

	public void addToSaveSet(int aWindowID) {
		// The SaveSetMode ordinal is sent as the protocol value, so the enum order must match the
		// protocol. The same holds for the ordinals sent for backing store, gravity and the shape
		// enums.
		ChangeSaveSetBuilder builder = new ChangeSaveSetBuilder(client, aWindowID, SaveSetMode.INSERT.ordinal());
		builder.send();
	}

	public void removeFromChangeSet(int aWindowID) {
		// Sends DELETE to the save-set.
		ChangeSaveSetBuilder builder = new ChangeSaveSetBuilder(client, aWindowID, SaveSetMode.DELETE.ordinal());
		builder.send();
	}

	public void lowerWindow(int aWindowID) {
		// With sibling 0, no sibling is set, so Below places the window at the bottom of its
		// siblings.
		stackWindow(aWindowID, StackMode.Below, 0);
	}

	public void stackWindow(int aWindowID, StackMode mode, int aSiblingID) {
		ConfigureWindowBuilder builder = new ConfigureWindowBuilder(client, aWindowID);
		builder.setStackMode(mode);
		if (aSiblingID != 0) {
			builder.setSibling(aSiblingID);
		}
		builder.send();
	}

	public void setWindowBackground(int aWindowID, int aPixelValue) {
		ChangeWindowAttributesBuilder builder = new ChangeWindowAttributesBuilder(client, aWindowID);
		builder.setBackgroundPixel(aPixelValue);
		builder.send();
	}

	public void setWindowBackingHint(int windowID, BackingStoreHint backingHint) {
		ChangeWindowAttributesBuilder builder = new ChangeWindowAttributesBuilder(client,windowID);
		builder.setBackingStore(backingHint.ordinal());
		builder.send();
	}

	public void setForeground(int aGCID, int aPixelValue) {
		ChangeGCBuilder builder = new ChangeGCBuilder(client, aGCID);
		builder.setForeground(aPixelValue);
		builder.send();
	}

	public Object getWindowProperty(int aWindowID, int aAtomValue, int aOffset, int aLength, boolean aDeleteFlag) {
		RawGetPropertyReply reply = new GetPropertyBuilder(client, aWindowID, aAtomValue,
		  aOffset, aLength).setDelete(aDeleteFlag).send();
		client.deleteResponse(reply);
		// The data's Java type follows the property format. Elsewhere in this class it is read as
		// byte[] for STRING and as int[] for 32-bit format.
		return reply.data;
	}

	/**
	 * Sets a property using each int in the array as a 'unit' in the property.
	 *
	 * @param aWindowID XServerClient window ID
	 * @param aPropertyAtom property atom ID
	 * @param aType property type value
	 * @param aMode property mode
	 * @param aPropertyData data to set, uses each int as a unit in the property
	 */
	public void changeWindowProperty(int aWindowID, int aPropertyAtom, int aType, PropertyMode aMode, int[] aPropertyData) {
		ChangePropertyBuilder builder = new ChangePropertyBuilder(client, aWindowID, aPropertyAtom, aType, aMode,
		  aPropertyData);
		builder.send();
	}

	/**
	 * Sets a property using each byte in the array as a 'unit' in the property.
	 *
	 * @param aWindowID XServerClient window ID
	 * @param aPropertyAtom property atom ID
	 * @param aType property type value
	 * @param aMode property mode
	 * @param aPropertyData data to set, uses each byte as a unit in the property
	 */
	public void changeWindowProperty(int aWindowID, int aPropertyAtom, int aType, PropertyMode aMode, byte[] aPropertyData) {
		ChangePropertyBuilder builder = new ChangePropertyBuilder(client, aWindowID, aPropertyAtom, aType, aMode,
		  aPropertyData);
		builder.send();
	}

	public void deleteWindowProperty(int aWindowID, int aPropertyAtom) {
		DeletePropertyBuilder builder = new DeletePropertyBuilder(client, aWindowID, aPropertyAtom);
		builder.send();
	}

	public RawAllocColorReply allocColor(XRGB aRGBValue) {
		AllocColorBuilder builder = new AllocColorBuilder(client, XRGB.scaledProtocolColor(aRGBValue
		  .getRed()), XRGB.scaledProtocolColor(aRGBValue.getGreen()), XRGB.scaledProtocolColor(aRGBValue
		  .getBlue()));
		RawAllocColorReply reply = builder.send();
		client.deleteResponse(reply);
		return reply;
	}

	public RawAllocNamedColorReply allocNamedColor(String aColorName) {
		String name = aColorName.toLowerCase(Locale.US);
		RawAllocNamedColorReply reply;
		if (name.startsWith("rgb:")) {
			// An "rgb:" spec is parsed here instead of on the server. For example, "RGB:ff/80/00"
			// gives 255, 128, 0. Fewer than three parts throws ArrayIndexOutOfBoundsException, and
			// non-hex digits throw NumberFormatException.
			final String[] parts = name.substring(name.indexOf(':') + 1).split("/");
			final int red = Integer.valueOf(parts[0], 16);
			final int green = Integer.valueOf(parts[1], 16);
			final int blue = Integer.valueOf(parts[2], 16);
			final XRGB rgb = new XRGB(red, green, blue);
			final RawAllocColorReply cr = allocColor(rgb);
			// The allocated color fills both the exact and the visual values of the named-color
			// reply.
			reply = new RawAllocNamedColorReply(
				cr.clientIndex,
				cr.getSequence(),
				cr.pixel,
				cr.red,
				cr.green,
				cr.blue,
				cr.red,
				cr.green,
				cr.blue);
		} else {
			// Other names are sent in the caller's original case, not the lowered copy.
			AllocNamedColorBuilder builder = new AllocNamedColorBuilder(client, aColorName);
			reply = builder.send();
			client.deleteResponse(reply);
		}
		return reply;
	}

	public XFont loadQueryFont(String aFontName) {
		int fid = client.newResourceID();
		new OpenFontBuilder(client, fid, aFontName).send();
		//
		// the X server may not have the requested font; return null then
		//
		try {
			// A font the server lacks shows up as an error on this QueryFont, not on the OpenFont
			// above.
			RawQueryFontReply reply = new QueryFontBuilder(client, fid).send();
			client.deleteResponse(reply);
			return new XFont(fid, reply);
		}
		catch (ErrorReplyException e) {
			if (logger.isDebugEnabled()) {
				logger.debug(MessageFormat.format(ResourceUtils.forMessageFormat("Couldn't load font \"{0}{1}\""), aFontName), e);
			}
			return null;
		}
	}

	public int createPixmap(int aWindowID, int aNewWidth, int aNewHeight) {
		int pixID = client.newResourceID();
		// The pixmap always uses the screen's root depth, whatever the depth of aWindowID.
		CreatePixmapBuilder builder = new CreatePixmapBuilder(client, pixID, aWindowID, client.getScreen()
		  .rootDepth, aNewWidth, aNewHeight);
		builder.send();
		return pixID;
	}

	public int createGC(int aWindowID, GCAttributesBuilder aGCAttributes) {
		int gcID = client.newResourceID();
		CreateGCBuilder builder = new CreateGCBuilder(client, gcID, aWindowID, aGCAttributes);
		builder.send();
		return gcID;
	}

	public void setFont(int aGCID, int aFontID) {
		ChangeGCBuilder builder = new ChangeGCBuilder(client, aGCID);
		builder.setFont(aFontID);
		builder.send();
	}

	public void fillRectangle(int aDrawableID, int aGCID, int aXPos, int aYPos, int aWidth, int aHeight) {
		XRectangle[] rects = { new XRectangle(aXPos, aYPos, aWidth, aHeight) };
		PolyFillRectangleBuilder builder = new PolyFillRectangleBuilder(client, aDrawableID, aGCID, rects);
		builder.send();
	}

	public void drawLine(int aDrawableID, int aGCID, int aXStart, int aYStart, int aXEnd, int aYEnd) {
		PolyLineBuilder builder = new PolyLineBuilder(client, aDrawableID, aGCID);
		// Coordinates are cut to 16 bits, so 40000 becomes -25536.
		builder.setPoints(new short[] { (short) aXStart, (short) aYStart, (short) aXEnd, (short) aYEnd });
		builder.send();
	}

	public void drawPoint(int aDrawableID, int aGCID, int aXPos, int aYPos) {
		PolyPointBuilder builder = new PolyPointBuilder(client, aDrawableID, aGCID);
		// Coordinates are cut to 16 bits, as in drawLine.
		builder.setPoints(new short[] { (short) aXPos, (short) aYPos });
		builder.send();
	}

	public void copyArea(int aSourceID, int aDestID, int aGCID, int aSourceX, int aSourceY, int aWidth, int aHeight, int aDestX, int aDestY) {
		CopyAreaBuilder builder = new CopyAreaBuilder(client, aSourceID, aDestID, aGCID, aWidth, aHeight);
		builder.setSrcX(aSourceX);
		builder.setSrcY(aSourceY);
		builder.setDstX(aDestX);
		builder.setDstY(aDestY);
		builder.send();
	}

	/**
	 * fetch the name currently associated with a window (WM_NAME property).
	 *
	 * @param aWindowID XServerClient window ID
	 * @return window name
	 */
	public String fetchName(int aWindowID) {
		String windowName = "";
		//
		// property 39 is WM_NAME, type 31 is STRING
		//
		try {
			GetPropertyBuilder builder = new GetPropertyBuilder(client, aWindowID, 39, 0,
			  X_OUTPUT_BUF_SIZE);
			builder.setTypeID(31);
			RawGetPropertyReply reply = builder.send();
			client.deleteResponse(reply);
			if (reply.data != null) {
				// Bytes are decoded with the platform default charset. A missing property leaves
				// the empty string, which callers see the same as an error.
				windowName = new String((byte[]) reply.data);
			}
		}
		catch (ErrorReplyException e) {
			//  couldn't get window name, let caller decide what to do
			logger.debug("Failed to retrieve window name for window {}", Integer.toHexString(aWindowID));
		}
		return windowName;
	}

	/**
	 * fetch the icon name currently associated with a window.
	 *
	 * @param aWindowID XServerClient window ID
	 * @return name
	 */
	public String fetchIconName(int aWindowID) {
		String iconName = "";
		try {
			// property 37 is WM_ICON_NAME, type 31 is STRING
			GetPropertyBuilder builder = new GetPropertyBuilder(client, aWindowID, 37, 0,
			  X_OUTPUT_BUF_SIZE);
			builder.setTypeID(31);
			RawGetPropertyReply reply = builder.send();
			client.deleteResponse(reply);
			// The order of fallbacks is icon name, then window name, then the placeholder. An
			// error on the icon name request skips the window name and goes straight to the
			// placeholder.
			if (reply.data == null || ((byte[]) reply.data).length == 0) {
				// no icon name set, fall back to the window name
				iconName = fetchName(aWindowID);
			} else {
				iconName = new String((byte[]) reply.data);
			}
		}
		catch (ErrorReplyException e) {
			//  couldn't get icon name, let caller decide what to do
			logger.debug("Failed to retrieve icon name for window {}", Integer.toHexString(aWindowID));
		}
		if (iconName.isEmpty()) {
			//  no name at all, use a placeholder
			iconName = "<< Anonymous >>";
		}
		return iconName;
	}


	public TextExtents textExtents(XFont aXFont, String aString) {
		int numFound = 0;
		TextExtents result = new TextExtents();
		RawQueryFontReply font = aXFont.getFont();
		// A font with maxByte1 of zero is indexed by a single byte, so it uses the 1D lookups. Any
		// other value uses the 2D lookups.
		boolean isSingleRow = font.maxByte1 == 0;
		TextExtents cs;
		TextExtents def;
		if (isSingleRow) {
			def = ExtentsCalc.getDefaultInfo1D(font);
		}
		else {
			def = ExtentsCalc.getDefaultInfo2D(font);
		}
		for (int i = 0; i < aString.length(); i++) {
			char us = aString.charAt(i);
			if (isSingleRow) {
				cs = ExtentsCalc.getCharInfo1D(font, us, def);
			}
			else {
				cs = ExtentsCalc.getRowZeroCharInfo2D(font, us, def);
			}
			// Characters the font has no info for (null) are skipped and add no width.
			if (cs != null) {
				// The first glyph found is copied as is. Later glyphs are offset by the width
				// gathered so far.
				if (numFound++ == 0) {
					result.deepCopy(cs);
				}
				else {
					result.ascent = Math.max(result.ascent, cs.ascent);
					result.descent = Math.max(result.descent, cs.descent);
					// Bearings are measured from the start of the string. For example, glyph A
					// (lBearing 1, rBearing 6, width 7) followed by glyph B (lBearing -1, rBearing
					// 5, width 6) gives lBearing min(1, 7-1)=1, rBearing max(6, 7+5)=12 and width
					// 13.
					result.lBearing = Math.min(result.lBearing, result.width + cs.lBearing);
					result.rBearing = Math.max(result.rBearing, result.width + cs.rBearing);
					result.width += cs.width;
				}
			}
		}
		// An empty string, or one with no known glyph, yields a fresh TextExtents.
		if (numFound == 0) {
			result = new TextExtents();
		}
		return result;
	}


	public RawGrabPointerReply grabPointer(int aWindowID, boolean aOwnerEventsFlag, int aEventMask, GrabMode aPointerMode, GrabMode aKeyboardMode, int aConfineID, int aCursorID, int aTimeStamp) {
		GrabPointerBuilder builder = new GrabPointerBuilder(client);
		builder.setGrabWindow(aWindowID);
		builder.setOwnerEvents(aOwnerEventsFlag);
		builder.setEventMask(new RawSETofPOINTER_EVENT(aEventMask));
		builder.setPointerMode(aPointerMode);
		builder.setKeyboardMode(aKeyboardMode);
		builder.setConfineWindow(aConfineID);
		builder.setCursorID(aCursorID);
		builder.setGrabTime(aTimeStamp);
		// The grab result is left in the reply for the caller to check.
		RawGrabPointerReply reply = builder.send();
		client.deleteResponse(reply);
		return reply;
	}

	public void ungrabPointer(int aTimeStamp) {
		UngrabPointerBuilder builder = new UngrabPointerBuilder(client);
		builder.setUngrabTime(aTimeStamp);
		builder.send();
	}

	public RawTranslateCoordinatesReply translateCoordinates(int aSourceWindowID, int aDestWindowID, int aXPos, int aYPos) {
		TranslateCoordinatesBuilder builder = new TranslateCoordinatesBuilder(client, aSourceWindowID,
		  aDestWindowID, aXPos, aYPos);
		RawTranslateCoordinatesReply reply = builder.send();
		client.deleteResponse(reply);
		return reply;
	}

	public void freePixmap(int aPixmapID) {
		FreePixmapBuilder builder = new FreePixmapBuilder(client, aPixmapID);
		builder.send();
	}

	public void freeGC(int aGCID) {
		FreeGCBuilder builder = new FreeGCBuilder(client, aGCID);
		builder.send();
	}

	public void grabServer() {
		GrabServerBuilder builder = new GrabServerBuilder(client);
		builder.send();
	}

	public void ungrabServer() {
		UngrabServerBuilder builder = new UngrabServerBuilder(client);
		builder.send();
	}

	public WMHints getWMHints(int aWindowID) {
		WMHints wmHints = new WMHints();
		// property and type 35 is WM_HINTS
		GetPropertyBuilder builder = new GetPropertyBuilder(client, aWindowID, 35, 0, 9);
		builder.setTypeID(35);
		try {
			RawGetPropertyReply reply = builder.send();
			client.deleteResponse(reply);
			if (reply.protoFormat == 32) {
				wmHints = new WMHints(reply.data);
			}
		}
		catch (ErrorReplyException e) {
			//
			// return the default hints
			//
			logger.debug("Failed to get WM_HINTS for window {}", Integer.toHexString(aWindowID));
		}
		return wmHints;
	}

	public MWMHints getMotifHints(int aWindowID) {
		// Unlike the other hint getters, an ErrorReplyException here reaches the caller.
		RawGetPropertyReply reply = new GetPropertyBuilder(client, aWindowID, wmMotifWMHintsAtom, 0, 5)
		  .setTypeID(wmMotifWMHintsAtom).send();
		client.deleteResponse(reply);
		final MWMHints result;
		// Data of the wrong type or format gives the shared MWMHints.DEFAULTS.
		if (reply.data != null && reply.protoType.value == wmMotifWMHintsAtom && reply.protoFormat == 32) {
			result = new MWMHints(reply.data);
		} else {
			result = MWMHints.DEFAULTS;
		}
		return result;
	}

	public int getTransientForHint(int aWindowID) {
		int transientForID = -1;
		try {
			// property 68 is WM_TRANSIENT_FOR, type 33 is WINDOW
			GetPropertyBuilder builder = new GetPropertyBuilder(client, aWindowID, 68, 0,
			  1);
			builder.setTypeID(33);
			RawGetPropertyReply reply = builder.send();
			client.deleteResponse(reply);
			if (reply.data != null && reply.protoType.value == 33 && reply.protoFormat
			  == 32) {
				// Only the first window ID is used. The result is -1 when the hint is absent, has
				// the wrong type or format, or the request fails.
				transientForID = ((int[]) reply.data)[0];
			}
		}
		catch (ErrorReplyException e) {
			//
			// return the default
			//
			logger.debug("Failed to get WM_TRANSIENT_FOR hint for window {}", Integer.toHexString(aWindowID));
		}
		return transientForID;
	}

	public WMSizeHints getNormalHints(int aWindowID) {
		WMSizeHints sizeHints = new WMSizeHints();
		try {
			// property 40 is WM_NORMAL_HINTS
			RawGetPropertyReply reply = new GetPropertyBuilder(client, aWindowID, 40, 0,
			  18).send();
			client.deleteResponse(reply);
			if (reply.protoFormat == 32) {
				sizeHints = new WMSizeHints(reply.data);
			}
		}
		catch (ErrorReplyException e) {
			//
			// return the default hints
			//
			logger.debug("Failed to get WM_NORMAL_HINTS for window {}", Integer.toHexString(aWindowID));
		}
		return sizeHints;
	}

	public void setGravity(int aWindowID, Gravity aWindowGravity) {
		ChangeWindowAttributesBuilder builder = new ChangeWindowAttributesBuilder(client, aWindowID);
		builder.setWinGravity(aWindowGravity.ordinal());
		builder.send();
	}

	public void setInputFocus(int aWindowID, InputFocusRevertTo aRevertToValue, int timestamp) {
		SetInputFocusBuilder builder = new SetInputFocusBuilder(client, aWindowID, aRevertToValue);
		builder.setFocusTime(timestamp);
		builder.send();
	}

	public void allowEvents(AllowEventsMode aAllowEventsMode) {
		AllowEventsBuilder builder = new AllowEventsBuilder(client, aAllowEventsMode);
		builder.send();
	}

	public void grabButton(int aButton, int aModifiersMask, int aGrabWindowID, boolean aOwnerEventsFlag,
		int aEventMask, GrabMode aPointerMode, GrabMode aKeyboardMode, int aConfineID, int aCursorID) {
		GrabButtonBuilder builder = new GrabButtonBuilder(client)
		  .setButton(aButton)
		  .setModifiers(new RawSETofKEY_MASK(aModifiersMask))
		  .setGrabWindow(aGrabWindowID)
		  .setOwnerEvents(aOwnerEventsFlag)
		  .setEventMask(new RawSETofPOINTER_EVENT(aEventMask))
		  .setPointerMode(aPointerMode)
		  .setKeyboardMode(aKeyboardMode)
		  .setConfineWindow(aConfineID)
		  .setCursorID(aCursorID);
		builder.send();
	}

	public void ungrabButton(int aButton, int aModifiersMask, int aGrabWindowID) {
		UngrabButtonBuilder builder = new UngrabButtonBuilder(client)
		  .setButton(aButton)
		  .setModifiers(new RawSETofKEY_MASK(aModifiersMask))
		  .setGrabWindow(aGrabWindowID);
		builder.send();
	}

	public void grabKey(int aKeycode, int aModifiersMask, int aGrabWindowID, boolean aOwnerEventsFlag,
		GrabMode aPointerMode, GrabMode aKeyboardMode) {
		GrabKeyBuilder builder = new GrabKeyBuilder(client)
		  .setKeycode(aKeycode)
		  .setModifiers(new RawSETofKEY_MASK(aModifiersMask))
		  .setGrabWindow(aGrabWindowID)
		  .setOwnerEvents(aOwnerEventsFlag)
		  .setPointerMode(aPointerMode)
		  .setKeyboardMode(aKeyboardMode);
		builder.send();
	}

	public void ungrabKey(int aKeycode, int aModifiersMask, int aGrabWindowID) {
		UngrabKeyBuilder builder = new UngrabKeyBuilder(client)
		  .setKeycode(aKeycode)
		  .setModifiers(new RawSETofKEY_MASK(aModifiersMask))
		  .setGrabWindow(aGrabWindowID);
		builder.send();
	}

	public int createGlyphCursor(int aSourceFontID, int aFontMask, int aSourceChar, int aMaskChar, XRGB aForeground, XRGB aBackground) {
		int cursorID = client.newResourceID();
		new CreateGlyphCursorBuilder(client, cursorID, aSourceFontID, aFontMask, aSourceChar, aMaskChar,
		  aForeground, aBackground).send();
		return cursorID;
	}

	/**
	 * Create and return a standard X cursor using the font "cursor", from the server.
	 *
	 * @param aCursorID : which cursor to create (e.g. XC_arrow, ...)
	 * @return the created cursor's ID from the server, or 0 if the cursor font couldn't be loaded
	 *
	 * @see #loadQueryFont
	 */
	public int createFontCursor(int aCursorID) {
		// cursorFontID caches the outcome. The "cursor" font is loaded at most once, and after one
		// failure every later call returns 0 without retrying.
		if (cursorFontID == 0) {
			XFont cursorFont = loadQueryFont("cursor");
			if (cursorFont == null) {
				cursorFontID = -1;
			} else {
				cursorFontID = cursorFont.getFontID();
			}
		}

		if (cursorFontID == -1) {
			return 0;
		}

		// Black foreground on a white background, at full 16-bit intensity.
		XRGB fore = new XRGB(0, 0, 0);
		XRGB back = new XRGB(65535, 65535, 65535);

		// The same font serves as source and mask. The mask glyph is the one right after the
		// requested cursor glyph.
		return createGlyphCursor(cursorFontID, cursorFontID,
		                         aCursorID, aCursorID + 1,
		                         fore, back);
	}

	/**
	 * Instruct the server to use the cursor of specified cursor id on the specified window.
	 *
	 * @param aWindowID of window which should have its cursor changed.
	 * @param aCursorID of the cursor which should be used by the window.
	 */
	public void defineCursor(int aWindowID, int aCursorID) {
		ChangeWindowAttributesBuilder builder = new ChangeWindowAttributesBuilder(client, aWindowID);
		builder.setCursor(aCursorID);
		builder.send();
	}

	public void installColormap(int aColormapID) {
		InstallColormapBuilder builder = new InstallColormapBuilder(client, aColormapID);
		builder.send();
	}

	public void uninstallColormap(int aColormapID) {
		UninstallColormapBuilder builder = new UninstallColormapBuilder(client, aColormapID);
		builder.send();
	}

	@Nullable
	public int[] getWMProtocols(int aWindowID) {
		// Null when WM_PROTOCOLS is missing, not in 32-bit format, or unreadable.
		return getProtocolList(aWindowID, wmProtocolsAtom);
	}

	/**
	 * Fetches a list of atoms from a window given the property atom.
	 *
	 * @param aWindowID window id
	 * @param listAtom  list atom ID
	 * @return the atoms retrieved from window, or null if no atoms or not found
	 */
	@SuppressWarnings("PMD.AssignmentInOperand")
	@Nullable
	public int[] getProtocolList(int aWindowID, int listAtom){
		int[] protocols = null;
		// type 4 is ATOM
		GetPropertyBuilder builder = new GetPropertyBuilder(client, aWindowID, listAtom, 0, 1000000);
		builder.setTypeID(4);
		try {
			RawGetPropertyReply reply = builder.send();
			client.deleteResponse(reply);
			if (reply.protoFormat == 32 && reply.data != null) {
				int[] propertyData = (int[]) reply.data;
				assert reply.unitsSent == propertyData.length;
				// Callers get a copy of the reply data. The result is null when the property is
				// missing, not in 32-bit format, or the request fails.
				protocols = Arrays.copyOf(propertyData, propertyData.length);
			}
		}
		catch (ErrorReplyException e) {
			//
			// return null to the caller
			//
			logger.debug("Failed to get an atom list for window {} and listAtom {}", Integer.toHexString(aWindowID), listAtom);

		}
		return protocols;
	}

	public void sendEvent(int aWindowID, Set<Event> aEventMask, RawEvent aEvent, boolean aPropagateFlag) {
		byte[] bytes;
		// The event is encoded in the connection's byte order.
		bytes = SendEventBuilder.getEventBytes(aEvent, client.getByteOrder());
		new SendEventBuilder(client, bytes).setDestination(aWindowID).setPropagate(aPropagateFlag).setEvents(
		  aEventMask).send();
	}

	public void killClient(int aResourceID) {
		final KillClientBuilder builder = new KillClientBuilder(client, aResourceID);
		builder.send();
	}

	public void runWithServerGrab(Runnable r) {
		// A nested call runs inside the outer grab without grabbing again, so only the outermost
		// call ungrabs.
		if (haveServerGrab) {
			r.run();
		}
		else {
			try {
				// The flag is set before grabServer, so the finally block still clears it and
				// ungrabs even when grabServer or the runnable throws.
				haveServerGrab = true;
				grabServer();
				r.run();
			}
			finally {
				// The flag is cleared before ungrabServer. If the ungrab throws, the next call
				// still tries to grab.
				haveServerGrab = false;
				ungrabServer();
			}
		}
	}

	/**
	 * Query the X server for the presence of the Shape extension.
	 *
	 * @return the query extension reply for the Shape extension
	 */
	public RawQueryExtensionReply shapeQueryExtension() {
		final QueryExtensionBuilder queryExtension = new QueryExtensionBuilder(client, ExtensionDefinition.Shape.name);
		RawQueryExtensionReply queryExt = queryExtension.send();
		client.deleteResponse(queryExt);
		return queryExt;
	}

	/**
	 * Query the version of the Shape extension in use by the X server.
	 *
	 * @param major major version number
	 * @param minor minor version number
	 * @return boolean true if the extension is present and its version is equal to or greater than major minor else false
	 */
	public boolean isShapeQueryVersion(int major, int minor) {
		final RawQueryExtensionReply queryExt = shapeQueryExtension();
		// Without the extension, no version request is sent.
		if (queryExt.present == 0) {
			return false;
		}
		final ShapeQueryVersionBuilder queryVersion = new ShapeQueryVersionBuilder(client);
		final RawShapeQueryVersionReply reply = queryVersion.send();
		client.deleteResponse(reply);
		if (reply.major > major) {
			return true;
		}
		// A higher major version passes regardless of minor. For example, with 1.0 required, 1.1
		// and 2.0 pass, while 1.0 fails when 1.1 is required.
		return reply.major == major && reply.minor >= minor;
	}

	public void shapeCombineRectangles(int dstWindowID, ShapeKind dstKind, ShapeOperation op, short xOffset,
		short yOffset, RawRECTANGLE[] rects, ShapeOrdering ordering) {
		new ShapeRectanglesBuilder(client, dstWindowID, rects)
			.setKind(dstKind.ordinal())
			.setOp(op.ordinal())
			.setXOffset(xOffset)
			.setYOffset(yOffset)
			.setOrder(ordering.ordinal())
			.send();
	}

	public void shapeCombineMask(int destWindowID, ShapeKind destKind, ShapeOperation op, short xOffset, short yOffset,
		int srcPixmapID) {
		new ShapeMaskBuilder(client, destWindowID, srcPixmapID)
			.setKind(destKind.ordinal())
			.setOp(op.ordinal())
			.setXOffset(xOffset)
			.setYOffset(yOffset)
			.send();
	}

	public void shapeCombineShape(int destWindowID, ShapeKind destKind, ShapeOperation op, short xOffset, short yOffset,
		int srcWindowID, ShapeKind srcKind) {
		new ShapeCombineBuilder(client, srcWindowID, srcKind, op, destWindowID, destKind)
			.setXOffset(xOffset)
			.setYOffset(yOffset)
			.send();
	}

	public void shapeSelectInput(int windowID, boolean enable) {
		ShapeSelectInputBuilder shapeSelect = new ShapeSelectInputBuilder(client, windowID);
		shapeSelect.setEnable(enable ? 1 : 0);
		shapeSelect.send();
	}

	public RawShapeQueryExtentsReply shapeQueryExtents(int windowID) {
		final RawShapeQueryExtentsReply reply = new ShapeQueryExtentsBuilder(client, windowID).send();
		client.deleteResponse(reply);
		return reply;
	}

	/**
	 * Get the next request sequence number from the client
	 *
	 * @return next sequence number
	 */
	public long nextSequence() {
		return client.getNextSequenceNumber();
	}

	/**
	 * Send a raw request that expects no reply
	 *
	 * @param req raw request
	 */
	public void sendRequestWithNoReply(RawRequest req) {
		client.sendRequest(req);
	}

	public void sendWMProtocolMessage(int aWindowID, int aMessageValue, int serverTime) {
		// The data holds the protocol atom, the timestamp and three zero words, in 32-bit format.
		RawClientMessageEvent event =
		  new RawClientMessageEvent(0, false, 0, 32, new RawWINDOW(aWindowID), new RawATOM(
			wmProtocolsAtom),
			new int[] { aMessageValue, serverTime, 0, 0, 0 });
		// An empty event mask with no propagation sends the message to the client that created the
		// window.
		sendEvent(aWindowID, Event.NO_EVENT_MASK, event, false);
	}

	public void sync() {
		// A round trip on GetInputFocus makes the server process every earlier request before this
		// returns, so their errors surface first.
		final IRawResponse reply = new GetInputFocusBuilder(client).send();
		client.deleteResponse(reply);
	}

	public void setEWMHintsMoveResize(boolean eWMHintsMoveResize) {
		// The stop time is recorded whenever the flag was set and no button is held, even if the
		// new value is true again. A stop while a button is down records no time, so no grace
		// period follows it.
		if (this.eWMHintsMoveResize && !buttonPressed) { //about to stop _NET_WM_MOVERESIZE move/resize
			eWMHintsMoveResizedStoppedTime = System.currentTimeMillis();
		}
		this.eWMHintsMoveResize = eWMHintsMoveResize;
	}

	public boolean isEWMHintsMoveResize(){
		// Stays true for POST_EWMHINTS_MOVERESIZE_INTERVAL ms after a stop was recorded. For
		// example, a stop recorded at t=1000 still reports true up to t=1249. With the initial
		// stopped time of 0, only the flag counts.
		return this.eWMHintsMoveResize || ((System.currentTimeMillis()-eWMHintsMoveResizedStoppedTime) < POST_EWMHINTS_MOVERESIZE_INTERVAL);

	}
}
