package com.meldavex.rx.xserver.dix.inputevent.handling;

import com.meldavex.rx.xserver.dix.Sprite;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.device.KeyboardDevice;
import com.meldavex.rx.xserver.dix.grab.passive.IPassiveGrab;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.screen.ScreenManager;
import com.meldavex.rx.xserver.dix.structures.FocusSpec;
import com.meldavex.rx.xserver.dix.structures.NotifyMode;
import com.meldavex.rx.xserver.dix.window.WindowTreeNode;
import com.meldavex.rx.xserver.dix.xevent.EnterLeaveDetail;
import com.meldavex.rx.xserver.dix.xevent.EnterLeaveEvent;
import com.meldavex.rx.xserver.dix.xevent.EnterNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.FocusEvent;
import com.meldavex.rx.xserver.dix.xevent.FocusInEvent;
import com.meldavex.rx.xserver.dix.xevent.FocusOutEvent;
import com.meldavex.rx.xserver.dix.xevent.KeymapNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.LeaveNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.xinput.EventDeliveryData;
import com.meldavex.rx.xserver.protocol.Event;

import org.jetbrains.annotations.Nullable;

/**
 * Emits the FocusOut/FocusIn sequence for one keyboard focus change from focusA to focusB. windowP
 * is the sprite window captured at construction. commonAncestor is set only by
 * getActionWithCommonAncestor.
 */
public class FocusNotifier {
	protected final FocusSpec focusA;
	protected final @Nullable Window windowA;
	protected final FocusSpec focusB;
	protected final @Nullable Window windowB;
	protected final NotifyMode mode;
	protected final KeyboardDevice keybd;
	protected final Window windowP;
	protected Window commonAncestor;

	private final ScreenManager screenManager;
	
	@SuppressWarnings("javadoc")
	public FocusNotifier(final KeyboardDevice keybd, final FocusSpec fromWin, final FocusSpec toWin, final NotifyMode notifyMode,
			final Sprite sprite, final ScreenManager screenManager) {
		focusA = fromWin;
		windowA = focusA.isAWindow() ? focusA.getWindow()  : null;
		focusB = toWin;
		windowB = focusB.isAWindow() ? focusB.getWindow() : null;
		mode = notifyMode;
		this.keybd = keybd;
		windowP = sprite.getWin();
		commonAncestor = null;
		this.screenManager = screenManager;
	}
	
	@SuppressWarnings("javadoc")
	public void generateEvents() {
		// getActionWithCommonAncestor must run before any branch, because it fills commonAncestor
		// for the CommonAncestor branch. NoAction matches no case, so no events are generated.
		switch (getActionWithCommonAncestor()) {
			case AToParentB:
				focusFromAToParentB();
				break;
			case AToInferiorB:
				focusFromAToInferiorB();
				break;
			case CommonAncestor:
				focusFromAToBViaCommonAncestor();
				break;
			case DifferentScreens:
				focusFromAToBOnDifferentScreens();
				break;
			
			case AToPointerRoot:
				focusFromAToPointerRoot();
				break;
			case AToNone:
				focusFromAToNone();
				break;
				
			case PointerRootToB:
				focusFromPointerRootToB();
				break;
			case NoneToB:
				focusFromNoneToB();
				break;
			
			case PointerRootToNone:
				focusFromPointerRootToNone();
				break;
			case NoneToPointerRoot:
				focusFromNoneToPointerRoot();
				break;
		}
	}

	/**
	 * Gets the type of FocusNotifierAction required when going from focusSpecA to focusSpecB
	 * 
	 * @return The action
	 */
	protected final FocusNotifierAction getActionWithCommonAncestor() {
		FocusNotifierAction result;
		
		// @formatter:off
		if (focusA.isSameAs(focusB)) {
			result = FocusNotifierAction.NoAction;
		} else if (focusA.isNone()) {
			if (focusB.isPointerRoot()) {
				result = FocusNotifierAction.NoneToPointerRoot;
			} else {
				result = FocusNotifierAction.NoneToB;
			}
		} else if (focusA.isPointerRoot()) {
			if (focusB.isNone()) {
				result = FocusNotifierAction.PointerRootToNone;
			} else {
				result = FocusNotifierAction.PointerRootToB;
			}
		} else if (focusB.isNone()) {
			result = FocusNotifierAction.AToNone;
		} else if (focusB.isPointerRoot()) {
			result = FocusNotifierAction.AToPointerRoot;
		} else if (windowA.isParentOf(windowB)) {
			result = FocusNotifierAction.AToInferiorB;
		} else if (windowA.isChildOf(windowB)) {
			result = FocusNotifierAction.AToParentB;
		} else {
			// A null result means no shared ancestor and is handled as a change between screens.
			commonAncestor = WindowTreeNode.commonAncestor(windowB, windowA);
			if (commonAncestor != null) {
				result = FocusNotifierAction.CommonAncestor;				
			} else {
				result = FocusNotifierAction.DifferentScreens;
			}
		}
		// @formatter:on
		return result;
	}

	private void focusFromAToParentB() {
		focusEvent(EventCode.FocusOut, EnterLeaveDetail.Ancestor, windowA);
		focusOutEvents(windowA.getParent(), windowB, EnterLeaveDetail.Virtual, false);
		focusEvent(EventCode.FocusIn, EnterLeaveDetail.Inferior, windowB);
		// Pointer-branch FocusIn is skipped when the pointer window is A or related to A by
		// isChildOf/isParentOf.
		if (windowP != windowA && !windowA.isChildOf(windowP) && !windowA.isParentOf(windowP)) {
			notifyInToPointerChildren();
		}
	}

	private void focusFromAToInferiorB() {
		// Pointer-branch FocusOut events precede A's own FocusOut.
		if (windowP != windowB && !windowB.isChildOf(windowP) && !windowB.isParentOf(windowP)) {
			notifyOutToPointerChildren();
		}
		focusEvent(EventCode.FocusOut, EnterLeaveDetail.Inferior, windowA);
		// A is excluded by doTop false and B by skipWin, so only windows strictly between them get
		// Virtual.
		focusInEvents(windowA, windowB, windowB, EnterLeaveDetail.Virtual, false);
		focusEvent(EventCode.FocusIn, EnterLeaveDetail.Ancestor, windowB);
	}

	private void focusFromAToBViaCommonAncestor() {
		notifyOutToPointerChildren();
		focusEvent(EventCode.FocusOut, EnterLeaveDetail.Nonlinear, windowA);
		// The common ancestor gets no event on either side, since both calls pass doTop false.
		focusOutEvents(windowA.getParent(), commonAncestor, EnterLeaveDetail.NonlinearVirtual, false);
		focusInEvents(commonAncestor, windowB, windowB, EnterLeaveDetail.NonlinearVirtual, false);
		focusEvent(EventCode.FocusIn, EnterLeaveDetail.Nonlinear, windowB);
		notifyInToPointerChildren();
	}

	private void focusFromAToBOnDifferentScreens() {
		notifyOutToPointerChildren();
		focusEvent(EventCode.FocusOut, EnterLeaveDetail.Nonlinear, windowA);
		if (!windowA.isRoot()) {
			// The walk stops below the root of A's screen and doTop adds that root. For a chain
			// A -> P -> root: Nonlinear on A, then NonlinearVirtual on P and on the root.
			focusOutEvents(windowA.getParent(), windowA.getScreen().getRootWindow(), EnterLeaveDetail.NonlinearVirtual, true);
		}
		if (!windowB.isRoot()) {
			// With a null topWin the recursion bottoms out above B's root and emits from that root
			// down to B's parent. B is skipped here and gets its own Nonlinear FocusIn next.
			focusInEvents(commonAncestor, windowB, windowB, EnterLeaveDetail.NonlinearVirtual, true);
		}
		focusEvent(EventCode.FocusIn, EnterLeaveDetail.Nonlinear, windowB);
		notifyInToPointerChildren();
	}

	private void focusFromAToPointerRoot() {
		notifyOutToNone();
		notifyScreenRoots(EventCode.FocusIn, EnterLeaveDetail.PointerRoot);
		notifyInToPointer();
	}

	private void focusFromAToNone() {
		notifyOutToNone();
		notifyScreenRoots(EventCode.FocusIn, EnterLeaveDetail.None);
	}

	private void focusFromPointerRootToB() {
		notifyOutToPointer();
		notifyScreenRoots(EventCode.FocusOut, EnterLeaveDetail.PointerRoot);
		notifyInToB();
	}

	private void focusFromNoneToB() {
		notifyScreenRoots(EventCode.FocusOut, EnterLeaveDetail.None);
		notifyInToB();
	}

	private void focusFromPointerRootToNone() {
		notifyOutToPointer();
		notifyScreenRoots(EventCode.FocusOut, EnterLeaveDetail.PointerRoot);
		notifyScreenRoots(EventCode.FocusIn, EnterLeaveDetail.None);
	}

	private void focusFromNoneToPointerRoot() {
		notifyScreenRoots(EventCode.FocusOut, EnterLeaveDetail.None);
		notifyScreenRoots(EventCode.FocusIn, EnterLeaveDetail.PointerRoot);
		notifyInToPointer();
	}
	
	/**
	 * May generate FocusOut events
	 */
	protected void notifyOutToPointerChildren() {
		if (windowA.isParentOf(windowP)) {
			focusOutEvents(windowP, windowA, EnterLeaveDetail.Pointer, false);
		}
	}
	
	/**
	 * Generate FocusOut events for pWin and its ancestors up to but not including topWin
	 * @param pWin The window to start from
	 * @param topWin The topmost window to consider
	 * @param detail The EnterLeaveDetail to report
	 * @param doTop if true do the FocusOut event on topWin
	 */
	protected void focusOutEvents(final Window pWin, final Window topWin, final EnterLeaveDetail detail, final boolean doTop) {
		// A window without a parent gets no chain events; only doTop can then reach topWin. A
		// non-null topWin on another screen throws IllegalStateException.
		if (pWin != null && pWin.getParent() != null) {
			if (topWin != null && pWin.getScreen() != topWin.getScreen()) {
				throw new IllegalStateException("The given ancestor is not on the same screen as the child window");
			}
			// Stops before topWin, or after the root if topWin is null or not an ancestor.
			for (Window pWin1 = pWin; pWin1 != topWin && pWin1 != null; pWin1 = pWin1.getParent()) {
				focusEvent(EventCode.FocusOut, detail, pWin1);
			}
		}
		if (doTop && topWin != null) {
			focusEvent(EventCode.FocusOut, detail, topWin);
		}
	}
	
	/**
	 * Generate the focusIn events from topWin down to pWin (ancestors first)<br>
	 * 
	 * NOTE: this method is recursive.
	 *  
	 * @param topWin Window to start
	 * @param pWin Window on which to generate focusIn events for
	 * @param skipWin Window that gets no event
	 * @param detail The EnterLeaveDetail to report
	 * @param doTop If false, doesn't generate events for topWin
	 * @return whether topWin was reached when traveling 'up' the window tree from pWin
	 */
	protected boolean focusInEvents(final Window topWin, final Window pWin, final @Nullable Window skipWin,
			final EnterLeaveDetail detail, final boolean doTop) {
		boolean result = false;
		
		// Walking past the root counts as reaching topWin only when topWin is null, so a null
		// topWin yields the whole chain from the root.
		if (pWin == null) {
			result = topWin == null;
		} else if (topWin == pWin) {
			if (doTop) {
				focusEvent(EventCode.FocusIn, detail, pWin);
			}
			result = true;
		} else if (focusInEvents(topWin, pWin.getParent(), skipWin, detail, doTop)) {
			if (pWin != skipWin) {
				focusEvent(EventCode.FocusIn, detail, pWin);
			}
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Actually send the focus event
	 * @param type Type of event: {@link EventCode#FocusIn} or {@link EventCode#FocusOut}
	 * @param detail Detail to set
	 * @param pWindow Window to send to
	 */
	protected void focusEvent(final EventCode type, final EnterLeaveDetail detail, final Window pWindow) {
		FocusEvent event;
		
		switch (type) {
			case FocusIn: event = new FocusInEvent(detail, pWindow, mode); break;
			case FocusOut: event = new FocusOutEvent(detail, pWindow, mode); break;
			default: throw new IllegalStateException("Invalid EventCode given to focusEvent()");			
		}
		
		boolean skipEventGeneration = false;
		// Focus changes caused by a grab or ungrab never activate passive grabs.
		if (mode != NotifyMode.Grab && mode != NotifyMode.Ungrab) {
			// A FocusIn that activates a passive grab suppresses normal delivery. Activation on
			// FocusOut still delivers.
			skipEventGeneration = handlePassiveGrabs(type, detail, pWindow, event);
		}
		if (!skipEventGeneration) {
			// The same event is delivered twice, once filtered for core clients and once for XI2
			// clients.
			pWindow.deliverEventsToWindow(new EventDeliveryData(event, keybd, EventDeliveryData.FilterControl.CoreOnly), null);
			pWindow.deliverEventsToWindow(new EventDeliveryData(event, keybd, EventDeliveryData.FilterControl.XI2Only), null);
		}

		// KeymapNotify follows every FocusIn, even when a passive grab suppressed the FocusIn
		// itself.
		if (type == EventCode.FocusIn) {
			if (pWindow.isAnyoneListeningForThis(Event.KeymapState)) {
				KeymapNotifyEvent keymapEvent = new KeymapNotifyEvent(keybd.getKey().getDownBits());
				pWindow.deliverEventsToWindow(new EventDeliveryData(keymapEvent), null);
			}
		}
	}
	
	/**
	 * Returns true only for a FocusIn that found and activated a passive grab.
	 */
	private boolean handlePassiveGrabs(EventCode type,
			EnterLeaveDetail detail, Window pWindow, FocusEvent event) {

		if (type == EventCode.FocusIn) {
			IPassiveGrab passiveGrab = pWindow.findPassiveGrab(keybd, event);
			if (passiveGrab != null) {
				EnterLeaveEvent enterEvent = createEnterLeaveEvent(detail, pWindow, NotifyMode.PassiveGrab);
				pWindow.activatePassiveGrab(passiveGrab, keybd, enterEvent);
				return true;
			}
		} else if (type == EventCode.FocusOut) {
			IPassiveGrab passiveGrab = pWindow.findPassiveGrab(keybd, event);
			if (passiveGrab != null) {
				EnterLeaveEvent leaveEvent = createEnterLeaveEvent(detail, pWindow, NotifyMode.PassiveUngrab);
				pWindow.activatePassiveGrab(passiveGrab, keybd, leaveEvent);
			}
		}
		return false;
	}

	private EnterLeaveEvent createEnterLeaveEvent(EnterLeaveDetail detail,
			Window pWindow, NotifyMode notifyMode) {
		assert notifyMode == NotifyMode.PassiveUngrab || notifyMode == NotifyMode.PassiveGrab;
		
		// isFocusWin is taken from the keyboard's current focus, not from focusB.
		final FocusSpec focusSpec = keybd.getFocus().getFocusSpec();
		boolean isFocusWin = focusSpec.isPointerRoot()
				|| (focusSpec.isAWindow() && (pWindow == focusSpec.getWindow() || pWindow
						.isChildOf(focusSpec.getWindow())));

		final XServer server = pWindow.getClient().getXserver();
		final Sprite sprite = server.getSprite();
		// Uses the root of the screen under the sprite's logical hot spot, not pWindow's root.
		Window rootWindow = sprite.getHotLogical().getScreen().getRootWindow();

		final EnterLeaveEvent enterEvent;
		if (notifyMode == NotifyMode.PassiveGrab) {
			enterEvent = new EnterNotifyEvent(detail, rootWindow,
				notifyMode, isFocusWin);
		} else if (notifyMode == NotifyMode.PassiveUngrab) {
			enterEvent = new LeaveNotifyEvent(detail, rootWindow,
					notifyMode, isFocusWin);
		} else {
			throw new IllegalArgumentException("unexpected NotifyMode: " + notifyMode);			
		}
		return enterEvent;
	}

	/**
	 * May generate FocusIn events
	 */
	protected void notifyInToPointerChildren() {
		if (windowB.isParentOf(windowP)) {
			focusInEvents(windowB, windowP, null, EnterLeaveDetail.Pointer, false);
		}
	}
	
	/** In case A was the current focus.
	 * May generate FocusOut events
	 */
	protected void notifyOutToNone() {
		notifyOutToPointerChildren();
		focusEvent(EventCode.FocusOut, EnterLeaveDetail.Nonlinear, windowA);
		// Skipping this for a root A avoids a second FocusOut on the root: with a null pWin, doTop
		// would still hit the root.
		if (!windowA.isRoot())
			focusOutEvents(windowA.getParent(), windowA.getScreen().getRootWindow(), EnterLeaveDetail.NonlinearVirtual, true);
	}
	

	/**
	 * In case B becomes the focus.
	 * May generate FocusIn events
	 */
	protected void notifyInToB() {
		// For a root B, topWin equals pWin with doTop set, which would duplicate the FocusIn sent
		// just below.
		if (!windowB.isRoot())
			focusInEvents(windowB.getScreen().getRootWindow(), windowB, windowB, EnterLeaveDetail.NonlinearVirtual, true);
		focusEvent(EventCode.FocusIn, EnterLeaveDetail.Nonlinear, windowB);
		notifyInToPointerChildren();
	}
	
	/** Leaves the pointer window and its ancestors up to the root.
	 * May generate FocusOut events
	 */
	protected void notifyOutToPointer() {
		// The sprite may report no window, in which case no pointer events are sent.
		if (windowP != null) {
			focusOutEvents(windowP, windowP.getScreen().getRootWindow(), EnterLeaveDetail.Pointer, true);
		}
	}
	
	/**
	 * Sends a focus event to the root window of every screen
	 * @param type The type of focus event
	 * @param detail The EnterLeaveDetail to report
	 */
	protected void notifyScreenRoots(EventCode type, EnterLeaveDetail detail) {
		// Every screen's root is notified, not only those of A's or B's screen.
		for (IScreen scrn : this.screenManager.getScreens()) {
			focusEvent(type, detail, scrn.getRootWindow());
		}
	}

	/** Enters the pointer window and its ancestors from the root.
	 * May generate FocusIn events
	 */
	protected void notifyInToPointer() {
		if (windowP != null) {
			focusInEvents(windowP.getScreen().getRootWindow(), windowP, null, EnterLeaveDetail.Pointer, true);
		}
	}
}
