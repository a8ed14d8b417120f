/*
 * Base class for pointer devices. The constructor sets up a two-axis valuator, pointer feedback
 * and a five-button class, and installs ProcessPointerEvent as the input processor. Activating a
 * grab can confine the cursor, then sends Enter/Leave events toward the grab window, stops motion
 * hinting and posts the new cursor. Deactivating a grab reverses these steps and recomputes
 * freezes. Motion hinting is active while the valuator holds a hint window, and maybeStopHinting
 * clears that window according to the client's grab or window selection.
 */
package com.meldavex.rx.xserver.dix.device;

import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Sprite;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.device.deviceclass.ButtonClass;
import com.meldavex.rx.xserver.dix.device.deviceclass.ValuatorClass;
import com.meldavex.rx.xserver.dix.device.eventprocessor.ProcessPointerEvent;
import com.meldavex.rx.xserver.dix.device.feedback.pointer.PtrFeedbackClass;
import com.meldavex.rx.xserver.dix.inputevent.handling.EnterLeaveNotifier;
import com.meldavex.rx.xserver.dix.structures.Grab;
import com.meldavex.rx.xserver.dix.structures.HotSpot;
import com.meldavex.rx.xserver.dix.structures.NotifyMode;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.extensions.xkeyboard.state.IXKeyboardStateListener;
import com.meldavex.rx.xserver.protocol.Event;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class PointerDevice extends DeviceInt {

	public @NotNull PtrFeedbackClass getPtrFeed() {
		return ptrFeed;
	}

	@NotNull
    private final PtrFeedbackClass ptrFeed;

	@Override
	public Set<Event> getMotionNotifyFilter() {
        return getButton().getMotionNotifyCurrentFilter();
    }

	@Override
	public void setStateListener(@NotNull IXKeyboardStateListener stateListener) {
		// The listener is also handed to the button class.
		super.setStateListener(stateListener);
		getButton().setStateListener(stateListener);
	}

	/**
	 * @param autoStart Auto-start flag.
	 * @param currentTime Current time.
	 * @param serverSprite Cursor sprite object.
	 * @param inputInfo Input information.
	 */
	public PointerDevice(boolean autoStart, @NotNull TimeStamp currentTime,
			@NotNull Sprite serverSprite, @NotNull InputInfo inputInfo) {
		super(autoStart, currentTime, serverSprite, inputInfo);

        // Two axes with room for 100 motion events. The axis value array is sized from the axis
        // count, so setNumAxes must be called before it.
        valuator = new ValuatorClass();
        valuator.setNumMotionEvents(100);
		valuator.setNumAxes((short) 2);
		valuator.setAxisVal(new int[valuator.getNumAxes()]);

        ptrFeed = new PtrFeedbackClass(this);

        ptrFeed.initPtrFeedbackClassDeviceStruct();

        // identity mapping of physical to logical buttons
        int[] map = new int[] { 0, 1, 2, 3, 4, 5 };
        // The map has six entries for five buttons, so each button can be looked up by its 1-based
        // number; entry 0 maps to 0.
        button = new ButtonClass(5, map);
        realInputProc = new ProcessPointerEvent(this);
        freezeThaw(false);
	}

    @Override
	public void activateGrab(Grab pGrab, TimeStamp time, boolean passive) {
		// Enter/Leave events start from the current grab's window or, when there is no grab, from
		// the sprite's window.
		Window oldWin = (grab == null) ? serverSprite.getWin() : grab.getWindow();
		if (pGrab.getConfineTo() != null) {
			if (pGrab.getConfineTo().getScreen() != serverSprite.getHotPhys().getScreen()) {
				serverSprite.setHotPhys(new HotSpot(serverSprite.getHotPhys().getScreen()));
			}
			// The cursor is confined to the grab's confine window before any Enter/Leave events
			// are sent.
			serverSprite.confineCursorToWindow(pGrab.getConfineTo(), false, true);
		}

		new EnterLeaveNotifier(oldWin, pGrab.getWindow(), NotifyMode.Grab).generateEvents();

		stopHinting();

		if (inputInfo.playingEvents) {
			setGrabTime(inputInfo.replayTime);
		} else {
			setGrabTime(time);
		}
		grab = pGrab;
		fromPassiveGrab = passive;
		// The cursor is reposted only after grab is assigned. Sync checks then take the pointer
		// mode first.
		inputInfo.postNewCursor();
		checkGrabForSyncs(pGrab.getPointerMode(), pGrab.getKeyboardMode());
	}

	@Override
	public void deactivateGrab() {
		deactivateGrab(true);
	}

	@Override
	public void deactivateGrab(boolean notify) {
		Grab oldGrab = grab;
		if (oldGrab == null) {
			return;
		}
		stopHinting();
		grab = null;
		state = DeviceState.NotGrabbed;
		fromPassiveGrab = false;
		DeviceInt dev = getPairedDevice();
		if (dev != null && dev.hasOtherGrab() && dev.getOther() == oldGrab) {
			dev.setOther(null);
		}
		if (notify) {
			new EnterLeaveNotifier(oldGrab.getWindow(), serverSprite.getWin(),
					NotifyMode.Ungrab).generateEvents();
		}
		// A confined grab hands the cursor back to the root window of the sprite's current screen.
		if (oldGrab.getConfineTo() != null) {
			serverSprite.confineCursorToWindow(serverSprite.getWin().getScreen().getRootWindow(), false, false);
		}
		// The old grab's cursor is dropped before the cursor is reposted.
		oldGrab.setCursor(null);
		inputInfo.postNewCursor();
		inputInfo.computeFreezes();
	}

	public boolean isNotHinting() {
		return getValuator().getMotionHintWindow() == null;
	}

	public void stopHinting() {
		getValuator().setMotionHintWindow(null);
	}

	public void maybeStopHinting(Client client) {
		// The helpers below read the hint window without a null check and depend on this early
		// return.
		if (isNotHinting()) {
			return;
		}
		// Hinting stops in two cases. Either the client holds the grab and hints come from the
		// grab mask or from owner events on the hint window, or nothing is grabbed and the hint
		// window hints for this client.
		if (isHintingPerClientGrab(client) || isHintingPerWindowWithoutGrab(client)) {
			stopHinting();
		}
	}

	private boolean isHintingPerWindowWithoutGrab(Client client) {
		return !isGrabbed()
				&& getValuator().getMotionHintWindow().isMotionHintingForClient(client);
	}

	private boolean isHintingPerClientGrab(Client client) {
		return isGrabbedByClient(client) &&
		  (isHintingPerGrabDirect() || isHintingPerGrabOwnerEvents(client));
	}

	private boolean isHintingPerGrabDirect() {
		// Reached only after isGrabbedByClient has returned true.
		return grab.getEventMask().contains(Event.PointerMotionHint);
	}

	private boolean isHintingPerGrabOwnerEvents(Client client) {
		return grab.isOwnerEvents() && getValuator().getMotionHintWindow().isMotionHintingForClient(client);
	}

	public void checkCursorConfinement(Window pWin) {
		if (!isGrabbed()) {
 			return;
 		}
 		Window confineTo = getGrab().getConfineTo();
		if (confineTo == null) {
			return;
		}
		// A confine window with an empty border region ends the grab. Otherwise the cursor is
		// confined again only when pWin is the confine window or its parent.
		if (confineTo.getBorderSize().isEmpty()) {
			deactivateGrab();
		} else if (pWin == confineTo ||  pWin.isParentOf(confineTo)) {
            serverSprite.confineCursorToWindow(confineTo, true, true);
		}
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PointerDevice that = (PointerDevice) o;

        // Equality adds the pointer feedback to the base comparison.
        return ptrFeed.equals(that.ptrFeed);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + ptrFeed.hashCode();
        return result;
    }
}
