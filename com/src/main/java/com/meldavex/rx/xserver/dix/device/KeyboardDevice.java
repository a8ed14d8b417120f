/*
 * Models a keyboard input device. At construction it builds its feedback, focus and key classes.
 * Its change methods then edit click, bell, LED and auto-repeat settings on the KeybdCtrl held by
 * the feedback class, and each of them treats DO_ALL as either "every key or LED" or "restore the
 * fixed default". A key press updates the key state and keeps LED 1 in step with the Lock
 * modifier. Activating or releasing a grab sends focus events between the focus window and the
 * grab window, and a release also recomputes input freezes.
 */
package com.meldavex.rx.xserver.dix.device;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.identifiable.definition.BackspaceSendsType;
import com.meldavex.rx.xserver.dix.Sprite;
import com.meldavex.rx.xserver.dix.device.deviceclass.FocusClass;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyClass;
import com.meldavex.rx.xserver.dix.device.eventprocessor.ProcessKeyboardEvent;
import com.meldavex.rx.xserver.dix.device.feedback.keyboard.AutoRepeatMode;
import com.meldavex.rx.xserver.dix.device.feedback.keyboard.CoreKeyboardFeedback;
import com.meldavex.rx.xserver.dix.device.feedback.keyboard.KbdFeedbackClass;
import com.meldavex.rx.xserver.dix.device.feedback.keyboard.KeybdCtrl;
import com.meldavex.rx.xserver.dix.device.feedback.keyboard.LedMode;
import com.meldavex.rx.xserver.dix.device.keymaps.IKeymap;
import com.meldavex.rx.xserver.dix.inputevent.handling.FocusNotifier;
import com.meldavex.rx.xserver.dix.screen.ScreenManager;
import com.meldavex.rx.xserver.dix.structures.FocusSpec;
import com.meldavex.rx.xserver.dix.structures.Grab;
import com.meldavex.rx.xserver.dix.structures.NotifyMode;
import com.meldavex.rx.xserver.dix.structures.TimeStamp;
import com.meldavex.rx.xserver.extensions.xkeyboard.state.IXKeyboardStateListener;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class KeyboardDevice extends DeviceInt {

	/**
	 * The feedback class is created and initialized before the focus and key classes, and
	 * ProcessKeyboardEvent is installed as the input processor before freezeThaw(false) runs.
	 */
	public KeyboardDevice(boolean isMaster, TimeStamp currentTime, Sprite serverSprite,
			InputInfo inputInfo, ScreenManager screenManager, UUID rootWinId,
			IKeymap keyboardMap) {
		super(isMaster, currentTime, serverSprite, inputInfo);
		this.screenManager = screenManager;
		kbdFeed = new CoreKeyboardFeedback(this);

		kbdFeed.initKbdFeedbackClassDeviceStruct();
		focus = new FocusClass(currentTime, this, serverSprite, screenManager, rootWinId);
		key = new KeyClass(keyboardMap);
		realInputProc = new ProcessKeyboardEvent(this);
		freezeThaw(false);
	}

	@Override
	public void setStateListener(@NotNull IXKeyboardStateListener stateListener) {
		// The listener is also handed to the key class, in addition to the registration done by
		// the base class.
		super.setStateListener(stateListener);
		getKey().setStateListener(stateListener);
	}

	public void setBackspaceSends(BackspaceSendsType backspaceSends) {
		getKey().getKeysyms().setBackspaceSends(backspaceSends);
	}

	/**
	 * Sentinel -1 passed in place of a key, an LED or a value. For keys and LEDs it means "every";
	 * for click and bell values it means "reset to the default".
	 */
	public final static int DO_ALL = -1;

	@OmitFromEqualsAndHashCode
    private final ScreenManager screenManager;

	@NotNull
	private final KbdFeedbackClass kbdFeed;

	public @NotNull KbdFeedbackClass getKbdFeed() {
		return kbdFeed;
	}

	public void changeKeyClickPercent(int percent) {
		KeybdCtrl kctrl = (KeybdCtrl)kbdFeed.getCtrl();
		// DO_ALL sets the click volume to 0. The bell methods below likewise reset to 50 percent
		// volume, pitch 400 and duration 100.
		if (percent == DO_ALL) {
			percent = 0;
		}
		kctrl.setClick(percent);
	}

	public void changeBellPercent(int percent) {
		KeybdCtrl kctrl = (KeybdCtrl)kbdFeed.getCtrl();
		if (percent == DO_ALL) {
			percent = 50;
		}
		kctrl.setBell(percent);
	}

	public void changeBellPitch(int pitch) {
		KeybdCtrl kctrl = (KeybdCtrl)kbdFeed.getCtrl();
		if (pitch == DO_ALL) {
			pitch = 400;
		}
		kctrl.setBellPitch(pitch);
	}

	public void changeBellDuration(int duration) {
		KeybdCtrl kctrl = (KeybdCtrl)kbdFeed.getCtrl();
		if (duration == DO_ALL) {
			duration = 100;
		}
		kctrl.setBellDuration(duration);
	}

	public void setLed(int led, LedMode onOff) {
		KeybdCtrl kctrl = (KeybdCtrl)kbdFeed.getCtrl();
		if (onOff == LedMode.Off) {
			if (led == DO_ALL) {
				kctrl.setLeds(0);
			} else {
				// LEDs are numbered from 1, so LED n is bit n-1. Turning off LED 3 clears mask bit
				// 4 (1 << 2) and leaves the other bits as they are.
				kctrl.setLeds(kctrl.getLeds() & ~(1 << (led - 1)));
			}
		} else if (onOff == LedMode.On) {
			if (led == DO_ALL) {
				kctrl.setLeds(KeybdCtrl.DEFAULT_LEDS_MASK);
			} else {
				kctrl.setLeds(kctrl.getLeds() | (1 << (led - 1)));

			}
		}
	}

	public void setKeyDown(int key) {
		getKey().setKeyDown(key);
        // LED 1 is updated from the Lock modifier after the key state changes. Key release does
        // not touch the LEDs.
        setLed(1, isCapsLockOn() ? LedMode.On : LedMode.Off);
	}

	public void setKeyUp(int key) {
		getKey().setKeyUp(key);
	}

	public boolean isCapsLockOn() {
        return getKey().getState().contains(ModifierKeyOrButton.Lock);
	}

	public void setAutoRepeatMode(int key, AutoRepeatMode onOff) {
		KeybdCtrl kctrl = (KeybdCtrl)kbdFeed.getCtrl();

		// Per-key auto-repeat flags are packed eight to a byte, so key 10 falls in byte 1 (10 >>
		// 3) at bit 4 (1 << 2). For DO_ALL these two values are computed but not used, because
		// those branches set the global flag instead.
		int idx =  key >> 3;
		int bit = 1 << (key & 7);
		if (onOff == AutoRepeatMode.Off) {
			if (key == DO_ALL) {
				kctrl.setAutoRepeat(false);
			} else {
				kctrl.getAutoRepeats()[idx] &= ~bit;
			}
		} else if (onOff == AutoRepeatMode.On) {
			if (key == DO_ALL) {
				kctrl.setAutoRepeat(true);
			} else {
				kctrl.getAutoRepeats()[idx] |= bit;
			}
		} else if (onOff == AutoRepeatMode.Default) {
			if (key == DO_ALL) {
				kctrl.setAutoRepeat(true);
			} else {
				// Clears this key's bit and then copies the same bit from the default table,
				// leaving the other seven keys in the byte unchanged.
				kctrl.getAutoRepeats()[idx] =
					(byte)((kctrl.getAutoRepeats()[idx] & ~bit) | (KeybdCtrl.DEFAULT_AUTOREPEATS[idx] & bit));
			}
		}
	}

	@Override
	public void activateGrab(Grab pGrab, TimeStamp time, boolean passive) {
		FocusSpec oldWin;
		// Focus leaves the window of the grab being replaced, or the current focus window when
		// nothing is grabbed.
		if (isGrabbed()) {
			assert grab != null;
			oldWin = new FocusSpec(grab.getWindow());
		} else {
			oldWin = getFocus().getFocusSpec();
		}

		if (valuator != null) {
			valuator.setMotionHintWindow(null);
		}
		// Focus events are sent in Grab mode before the grab field is reassigned.
		new FocusNotifier(this, oldWin, new FocusSpec(pGrab.getWindow()), NotifyMode.Grab,
				serverSprite, screenManager).generateEvents();
		// While events are being replayed, the grab is stamped with the replay time instead of the
		// given time.
		if (inputInfo.playingEvents) {
			setGrabTime(inputInfo.replayTime);
		} else {
			setGrabTime(time);
		}
		grab = pGrab;
		fromPassiveGrab = passive;
		// The keyboard mode is passed first here; the pointer device passes the same pair in the
		// reverse order.
		checkGrabForSyncs(pGrab.getKeyboardMode(), pGrab.getPointerMode());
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
		FocusSpec focusWin;
		// Without a focus class, focus returns to the sprite's window.
		if (focus == null) {
			focusWin = new FocusSpec(serverSprite.getWin());
		} else {
			focusWin = focus.getFocusSpec();
		}
		if (valuator != null) {
			valuator.setMotionHintWindow(null);
		}
		grab = null;
		state = DeviceState.NotGrabbed;
		fromPassiveGrab = false;
		DeviceInt dev = getPairedDevice();
		// The paired device's other grab is cleared only when it is this same grab instance.
		if ((dev != null) && dev.hasOtherGrab() && (dev.getOther() == oldGrab)) {
			dev.setOther(null);
		}
		if (notify) {
			new FocusNotifier(this, new FocusSpec(oldGrab.getWindow()), focusWin,
					NotifyMode.Ungrab, serverSprite, screenManager).generateEvents();
		}
		// Freezes are recomputed last, after every grab field has been cleared.
		inputInfo.computeFreezes();
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        KeyboardDevice that = (KeyboardDevice) o;

        return kbdFeed.equals(that.kbdFeed);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + kbdFeed.hashCode();
        return result;
    }
}
