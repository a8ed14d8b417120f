/*
 * Publishes extended window-manager properties on the root window and acts on two kinds of client
 * message: maximize/restore requests, and interactive move/resize requests driven by the pointer.
 * initialize creates a small input-only support window and writes the root properties, recording
 * each interned atom so shutdown can delete them and destroy the window. A move/resize request
 * does three things: it snapshots the window geometry and pointer position into fields, grabs the
 * pointer, and sets a move/resize flag on the shared Xlib object. clientEvent then tracks button
 * press and release through Xlib's button-pressed flag, and on each motion event while both flags
 * are set it applies the pointer delta to the snapshot. A button release clears both flags, which
 * ends the operation.
 */
package com.meldavex.rx.xclients.rwm.hints;

import com.meldavex.rx.xclients.lib.Xlib;
import com.meldavex.rx.xclients.protocol.datatypes.SETofEVENTBuilder;
import com.meldavex.rx.xclients.rwm.IWindowManager;
import com.meldavex.rx.xclients.rwm.widget.Geometry;
import com.meldavex.rx.xclients.rwm.widget.RWMWindow;
import com.meldavex.rx.xserver.clientconnector.event.RawButtonReleaseEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawClientMessageEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawMotionNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2ButtonPressEvent;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2ButtonReleaseEvent;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.dix.window.PropertyMode;
import com.meldavex.rx.xserver.dix.window.WindowClass;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExtendedHintsDecorator extends BaseHintsDecorator {

	private static final Logger logger = LogManager.getLogger();

	/* root window id */
	private final int rootWindowID;

	/**
	 * utf8Atom is interned in initialize and used as the type of the window name property.
	 * supportWinID is the window created in initialize and destroyed in shutdown. Both stay zero
	 * until initialize runs.
	 */
	private int utf8Atom, supportWinID;
	/**
	 * Fixed single-desktop values, written once to the root properties.
	 */
	private final int numberOfDesktops, currentDesktop;
	/**
	 * desktopGeometry spans the whole display; viewport is all zeros, so the published viewport
	 * origin is 0,0.
	 */
	private final Geometry desktopGeometry, viewport;
	/**
	 * Reassigned in initialize from the current display size before it is published.
	 */
	private Geometry workArea;
	/**
	 * Every property written on the root by registerOnRoot, keyed to its interned atom; shutdown
	 * deletes exactly these.
	 */
	private final Map<ExtendedProperties, Integer> registeredRootProperties = new HashMap<ExtendedProperties, Integer>();
	/**
	 * Atoms listed in the _NET_SUPPORTED root property: the entries registered with the flag set,
	 * plus NET_SUPPORTED itself.
	 */
	private final Map<ExtendedProperties, Integer> netSupportedProperties = new HashMap<ExtendedProperties, Integer>();

	/**
	 * Direction from the latest move/resize message, compared against the NET_WM_MOVERESIZE
	 * constants in moveOrResizeWindow.
	 */
	private int direction;
	/**
	 * Window geometry captured when a move/resize starts. Every motion computes the new geometry
	 * from these values rather than from the window's current geometry, so deltas do not
	 * accumulate.
	 */
	private int winOriginalX, winOriginalY, winOriginalWidth, winOriginalHeight;

	/**
	 * Window whose ID moveOrResizeWindow uses to read the pointer; it stays null until the first
	 * move/resize starts.
	 */
	private RWMWindow originalRWMWindow;

	/**
	 * Pointer position at the start of a move/resize, as returned by getPointerLocation: index 0
	 * is x and index 1 is y.
	 */
	private int[] buttonPressPointerLocation;

	/* _NET_WM_STATE actions */
	private static final int NET_WM_STATE_REMOVE = 0;
	/**
	 * Values of the first data word of a state message; any other action falls to the default
	 * branch.
	 */
	private static final int NET_WM_STATE_ADD = 1;

	/* _NET_WM_MOVERESIZE directions */
	private static final int NET_WM_MOVERESIZE_SIZE_TOPLEFT = 0;
	private static final int NET_WM_MOVERESIZE_SIZE_TOP = 1;
	private static final int NET_WM_MOVERESIZE_SIZE_TOPRIGHT = 2;
	private static final int NET_WM_MOVERESIZE_SIZE_RIGHT = 3;
	private static final int NET_WM_MOVERESIZE_SIZE_BTTMRIGHT = 4;
	private static final int NET_WM_MOVERESIZE_SIZE_BOTTOM = 5;
	private static final int NET_WM_MOVERESIZE_SIZE_BTTMLEFT = 6;
	private static final int NET_WM_MOVERESIZE_SIZE_LEFT = 7;
	private static final int NET_WM_MOVERESIZE_MOVE = 8;
	/**
	 * Values 9 and 10 have no constant here, so in moveOrResizeWindow they reach the default
	 * branch and do nothing.
	 */
	private static final int NET_WM_MOVERESIZE_CANCEL = 11;

	public ExtendedHintsDecorator(Xlib aXlib, IWindowManager aWindowManager) {
		super(aXlib, aWindowManager);
		rootWindowID = windowManager.getRootWindowID();
		// XI2 events are selected on the root at construction, before initialize; shutdown clears
		// this selection.
		xlib.selectXI2EventsRootWindow(rootWindowID);

		utf8Atom = 0;
		supportWinID = 0;
		numberOfDesktops = 1;
		currentDesktop = 0;
		direction = 0;
		winOriginalX = 0; winOriginalY = 0; winOriginalWidth = 0; winOriginalHeight = 0;
		originalRWMWindow = null;
		buttonPressPointerLocation = new int[] {0, 0};
		// Move/resize mode and the button-pressed flag live on the shared Xlib object rather than
		// in this class, so both are reset here.
		xlib.setEWMHintsMoveResize(false);
		desktopGeometry = new Geometry(0,0,xlib.getDisplayWidth(), xlib.getDisplayHeight());
		viewport = new Geometry(0,0,0,0);
		workArea = new Geometry(0,0,xlib.getDisplayWidth(), xlib.getDisplayHeight());
		//Initially, no button is pressed
		xlib.setButtonPressed(false);
	}

	@Override
	public void initialize() {
		// A 1x1 input-only child of the root at 0,0 serves as the support window that
		// NET_SUPPORTING_WM_CHECK points to.
		supportWinID = xlib.createWindow(rootWindowID, 0, 0, 1, 1, 0, WindowClass.CopyFromParent.ordinal(), WindowClass.InputOnly,
				WindowClass.CopyFromParent.ordinal(), true);
		//Provide work area to include the entire root window
		workArea = new Geometry(0,0,xlib.getDisplayWidth(), xlib.getDisplayHeight());
		//Register the root window properties (type 6 = CARDINAL, 4 = ATOM, 33 = WINDOW)
		utf8Atom = xlib.internAtom("UTF8_STRING", false);
		// The desktop properties pass false as the last argument, so they are recorded for
		// shutdown but not listed in _NET_SUPPORTED.
		registerOnRoot(ExtendedProperties.NET_NUMBER_OF_DESKTOPS, 6, new int[] {numberOfDesktops}, false);
		registerOnRoot(ExtendedProperties.NET_DESKTOP_GEOMETRY, 6, new int[] {desktopGeometry.width, desktopGeometry.height}, false);
		registerOnRoot(ExtendedProperties.NET_DESKTOP_VIEWPORT, 6, new int[] {viewport.x, viewport.y}, false);
		registerOnRoot(ExtendedProperties.NET_CURRENT_DESKTOP, 6, new int[] {currentDesktop}, false);
		registerOnRoot(ExtendedProperties.NET_WORKAREA, 6, new int[] {workArea.x, workArea.y, workArea.width, workArea.height}, false);
		//Handle NET_SUPPORTED specially.
		netSupportedProperties.put(ExtendedProperties.NET_SUPPORTED, xlib.internAtom(ExtendedProperties.NET_SUPPORTED.toString(), false));
		// From here the flag is true, so each atom also goes into the supported list. The data
		// words 168 to 171 are literals that clientMessage matches incoming message atoms against.
		registerOnRoot(ExtendedProperties.NET_WM_STATE, 6, new int[] {168}, true);
		registerOnRoot(ExtendedProperties.NET_WM_STATE_MAXIMIZED_VERT, 6, new int[] {169}, true);
		registerOnRoot(ExtendedProperties.NET_WM_STATE_MAXIMIZED_HORZ, 6, new int[] {170}, true);
		registerOnRoot(ExtendedProperties.NET_WM_MOVERESIZE, 6, new int[] {171}, true);
		registerOnRoot(ExtendedProperties.NET_SUPPORTING_WM_CHECK, 33, new int[] {supportWinID}, true);
		// The same property is also written on the support window, pointing at itself, so both the
		// root and the support window name supportWinID.
		xlib.changeWindowProperty(supportWinID, registeredRootProperties.get(ExtendedProperties.NET_SUPPORTING_WM_CHECK), 33,
				PropertyMode.Replace, new int [] {supportWinID});
		//Set the wmName value for support window
		byte[] utf8Name = new byte["Reflection X Window Manager".length()];
		// The name is stored without a trailing zero byte, because the array length equals the
		// character count of the string.
		Arrays.fill(utf8Name, (byte) 0);
		System.arraycopy("Reflection X Window Manager".getBytes(),0,utf8Name,0,"Reflection X Window Manager".length());
		int wmNameAtom = xlib.internAtom(ExtendedProperties.WMName.toString(), false);
		// Written on the support window, with the UTF8_STRING atom interned above as its type.
		xlib.changeWindowProperty(supportWinID, wmNameAtom, utf8Atom, PropertyMode.Replace, utf8Name);
		// Registered last so that getAtomValues sees every supported atom, including NET_SUPPORTED
		// itself. Moving this call earlier would publish only the atoms registered before it.
		registerOnRoot(ExtendedProperties.NET_SUPPORTED, 4, getAtomValues(), false);
	}

	/**
	 * Interns the property name, replaces the root property with data of the given type, and
	 * records the atom for shutdown. When netSupportedProperty is true, the atom is also listed in
	 * _NET_SUPPORTED. Registering the same property twice overwrites its map entries.
	 */
	private void registerOnRoot(ExtendedProperties prop, int typeAtom, int[] data, boolean netSupportedProperty) {
		int atom = xlib.internAtom(prop.toString(), false);
		xlib.changeWindowProperty(rootWindowID, atom, typeAtom, PropertyMode.Replace, data);
		registeredRootProperties.put(prop, atom);
		if (netSupportedProperty) {
			netSupportedProperties.put(prop, atom);
		}
	}

	/**
	 * Copies the supported atoms into an int array; the order follows HashMap iteration, not
	 * registration order.
	 */
	private int[] getAtomValues() {
		int[] atomValues = new int[netSupportedProperties.size()];
		int i = 0;
		for(Integer atom: netSupportedProperties.values()) {
			atomValues[i] = atom;
			i++;
		}
		return atomValues;
	}

	@Override
	public void shutdown() {
		// Deletes only the root properties this class registered, then forgets them, so a second
		// call finds no properties to delete.
		for (Integer atom: registeredRootProperties.values()) {
			xlib.deleteWindowProperty(rootWindowID, atom);
		}
		registeredRootProperties.clear();
		netSupportedProperties.clear();
		//Clear the XI2 events selected on the root window
		xlib.clearXI2EventsRootWindow();
		// Destroying the support window also discards the name and check properties written on it.
		xlib.destroyWindow(supportWinID);
	}

	/**
	 * Returns true for every event, including ones it only logs, so in HintsManager no decorator
	 * listed after this one receives client events.
	 */
	@Override
	public boolean clientEvent(RWMWindow aWindow, RawEvent rawEvent) {
		// Check to see if the received XI2.2 message is ButtonPress
		if (rawEvent instanceof RawXInput2ButtonPressEvent) {
			xlib.setButtonPressed(true);
		}
		//Check to see if the received XI2.2 message is ButtonRelease or RawButtonReleaseEvent
		else if (rawEvent instanceof RawXInput2ButtonReleaseEvent || rawEvent instanceof RawButtonReleaseEvent) {
			xlib.setButtonPressed(false);
			//Reset currently active _NET_WM_MoveResize.
			xlib.setEWMHintsMoveResize(false);
			if (rawEvent instanceof RawButtonReleaseEvent) {
				// Only the core release triggers an ungrab. It matches the core pointer grab taken
				// when a move/resize starts, and that grab selects ButtonRelease.
				xlib.ungrabPointer(0);
			}
		}
		//Check to see if the received XI2.2 message is MotionNotify
		else if (rawEvent instanceof RawMotionNotifyEvent) {
			//If button is pressed and use of EWMH hint is true.
			if(xlib.getButtonPressed() && xlib.isEWMHintsMoveResize()) {
				//check which direction were we asked to go to.
				moveOrResizeWindow(aWindow);
			}
		}
		else {
			logger.warn("xi2Message not xi2 event: {}", rawEvent);
		}
		return true;
	}

	/**
	 * Applies the pointer's offset from its start position to the geometry snapshot, according to
	 * direction. Dragged edges follow the pointer while the opposite edges stay put, so a left or
	 * top edge shifts the origin by the delta and changes the size by its negative. Example for
	 * TOPLEFT with snapshot 100,50 400x300, start pointer 110,60 and current pointer 90,40: x =
	 * 80, y = 30, width = 420, height = 320.
	 */
	private void moveOrResizeWindow(RWMWindow aWindow) {
		//get the current pointer location
		int[] buttonReleasePointerLocation = xlib.getPointerLocation(originalRWMWindow.getWindowID());
		switch (direction) {
			case NET_WM_MOVERESIZE_SIZE_TOPLEFT:
				xlib.moveResizeWindowValidateDimensions(aWindow,
					winOriginalX + buttonReleasePointerLocation[0] - buttonPressPointerLocation[0],
					winOriginalY + buttonReleasePointerLocation[1] - buttonPressPointerLocation[1],
					winOriginalWidth + (buttonPressPointerLocation[0]-buttonReleasePointerLocation[0]),
					winOriginalHeight + (buttonPressPointerLocation[1]-buttonReleasePointerLocation[1])
				);
				break;
			case NET_WM_MOVERESIZE_SIZE_TOP:
				xlib.moveResizeWindowValidateDimensions(aWindow,
					winOriginalX,
					winOriginalY + buttonReleasePointerLocation[1] - buttonPressPointerLocation[1],
					winOriginalWidth,
					winOriginalHeight + (buttonPressPointerLocation[1]-buttonReleasePointerLocation[1])
				);
				break;
			case NET_WM_MOVERESIZE_SIZE_TOPRIGHT:
				xlib.moveResizeWindowValidateDimensions(aWindow,
					winOriginalX,
					winOriginalY + buttonReleasePointerLocation[1] - buttonPressPointerLocation[1],
					winOriginalWidth + (buttonReleasePointerLocation[0]-buttonPressPointerLocation[0]),
					winOriginalHeight + (buttonPressPointerLocation[1]-buttonReleasePointerLocation[1])
				);
				break;
			case NET_WM_MOVERESIZE_SIZE_RIGHT:
				xlib.moveResizeWindowValidateDimensions(aWindow,
					winOriginalX,
					winOriginalY,
					winOriginalWidth + (buttonReleasePointerLocation[0]-buttonPressPointerLocation[0]),
					winOriginalHeight
				);
				break;
			// Only width and height grow with the delta; the origin stays at the snapshot.
			case NET_WM_MOVERESIZE_SIZE_BTTMRIGHT:
				xlib.moveResizeWindowValidateDimensions(aWindow,
					winOriginalX,
					winOriginalY,
					winOriginalWidth + (buttonReleasePointerLocation[0]-buttonPressPointerLocation[0]),
					winOriginalHeight + (buttonReleasePointerLocation[1]-buttonPressPointerLocation[1])
				);
				break;
			case NET_WM_MOVERESIZE_SIZE_BOTTOM:
				xlib.moveResizeWindowValidateDimensions(aWindow,
					winOriginalX,
					winOriginalY,
					winOriginalWidth,
					winOriginalHeight + (buttonReleasePointerLocation[1]-buttonPressPointerLocation[1])
				);
				break;
			case NET_WM_MOVERESIZE_SIZE_BTTMLEFT:
				xlib.moveResizeWindowValidateDimensions(aWindow,
					winOriginalX + buttonReleasePointerLocation[0] - buttonPressPointerLocation[0],
					winOriginalY,
					winOriginalWidth + (buttonPressPointerLocation[0]-buttonReleasePointerLocation[0]),
					winOriginalHeight + (buttonReleasePointerLocation[1]-buttonPressPointerLocation[1])
				);
				break;
			case NET_WM_MOVERESIZE_SIZE_LEFT:
				xlib.moveResizeWindowValidateDimensions(aWindow,
					winOriginalX + buttonReleasePointerLocation[0] - buttonPressPointerLocation[0],
					winOriginalY,
					winOriginalWidth + (buttonPressPointerLocation[0]-buttonReleasePointerLocation[0]),
					winOriginalHeight
				);
				break;
			// A move keeps the size and shifts only the origin, using moveWindow rather than the
			// validating move-resize call.
			case NET_WM_MOVERESIZE_MOVE:
				xlib.moveWindow(aWindow.getWindowID(),
					winOriginalX + buttonReleasePointerLocation[0] - buttonPressPointerLocation[0],
					winOriginalY + buttonReleasePointerLocation[1] - buttonPressPointerLocation[1]
				);
				break;
			// Cancel and unknown directions leave the window untouched.
			case NET_WM_MOVERESIZE_CANCEL:
				break;
			default:
				break;
		}
	}

	/**
	 * Handles only format-32 messages, whose data is read as an int array; any other format
	 * returns false without inspection. The result is true when a state request is acted on and
	 * for every move/resize message, and false otherwise.
	 */
	@Override
	public boolean clientMessage(RWMWindow aWindow, RawClientMessageEvent aClientMessage) {
		//Note, this flag will eventually be set to true if we handle anything here.
		boolean result = false;
		//Only clientMessage format == 32 ints is handled.
		if(32 == aClientMessage.format) {
			//now test for what property this message has received
			switch (aClientMessage.atom.value) {
				// These case values are the same literals that initialize() writes as property
				// data, so both places must change together.
				case 168:
					//Only state changes naming both maximized states are handled, and they are done programmatically.
					if(isMaxRestoreAction(aClientMessage)) {
						// Word 0 is the action, compared with the ADD and REMOVE constants.
						int stateAction = ((int[])aClientMessage.data)[0];
						// Stays empty for restore and for any unrecognized action, so in both
						// cases the state property is replaced with an empty list.
						int[] maxStateProperties = new int[]{};
						switch(stateAction) {
							case NET_WM_STATE_REMOVE:
								aWindow.handleProgrammaticRestore();
								break;
							case NET_WM_STATE_ADD:
								aWindow.handleProgrammaticMaximize();
								// Maximizing records both literal values, 169 and 170, as the new
								// state.
								maxStateProperties = new int[]{169, 170};
								break;
							default:
								break;
						}
						//Change the atom property
						xlib.changeWindowProperty(aWindow.getClientID(), 168, 4,
								PropertyMode.Replace, maxStateProperties);
						//Reset the button press state
						xlib.setButtonPressed(false);
						result = true;
					}
					break;
				case 171:
					// Word 2 is the direction. It is stored even when the request is then turned
					// down, overwriting the previous value.
					direction = ((int[])aClientMessage.data)[2];
					//If we have something other than a cancel and button is pressed..ask to populate original request
					if(NET_WM_MOVERESIZE_CANCEL != direction && xlib.getButtonPressed()) {
						//Set the flag denoting use of _NET_WM_MORESIZE is true. This is important as we have no other way
						// of deciding whether to consume a motion notify event.
						xlib.setEWMHintsMoveResize(true);

						// Grabs the pointer asynchronously on the target window for release and
						// motion events; clientEvent ungrabs it when a core ButtonRelease arrives.
						xlib.grabPointer(aWindow.getWindowID(), true, new SETofEVENTBuilder().setButtonRelease().setPointerMotion().build(), GrabMode.Async,
								GrabMode.Async, 0, 0, 0);
						// Snapshot of the window's geometry and the pointer, taken once here;
						// every later motion is measured against it.
						winOriginalX = aWindow.getX();
						winOriginalY = aWindow.getY();
						winOriginalWidth = aWindow.getWidth();
						winOriginalHeight = aWindow.getHeight();
						originalRWMWindow = aWindow;
						buttonPressPointerLocation = xlib.getPointerLocation(aWindow.getWindowID());
					} else {
						// A cancel, or a request with no button down, turns move/resize mode off;
						// the message is still reported as handled.
						xlib.setEWMHintsMoveResize(false);
					}
					//We are handling this message
					result = true;
					break;
				default:
					// Unknown atoms are logged and left unhandled, so a later decorator may take
					// them.
					logger.warn("Unknown client message received: {}", aClientMessage.atom.value);
					break;
			}
		}
		return result;
	}

	/**
	 * True when data[1] and data[2] are each 169 or 170, in either order; the same value twice,
	 * such as 169 and 169, also passes.
	 */
	private boolean isMaxRestoreAction(RawClientMessageEvent aClientMessage) {
		return (169 == ((int[])aClientMessage.data)[1]
				|| 170 == ((int[])aClientMessage.data)[1])
				&& (169 == ((int[])aClientMessage.data)[2]
				|| 170 == ((int[])aClientMessage.data)[2]);
	}
}
