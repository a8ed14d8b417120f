/*
 * Holds a keyboard's feedback settings: key click and bell percents, bell pitch and duration, a
 * global auto-repeat flag, a per-instance 32-byte auto-repeat table and an LED bit mask. Each
 * field starts from a public default constant, and the setters store values without any range
 * check. equals and hashCode cover every field plus the superclass state, so two controls match
 * only when all settings agree.
 */
package com.meldavex.rx.xserver.dix.device.feedback.keyboard;

import com.meldavex.rx.xserver.dix.device.DeviceInt;
import com.meldavex.rx.xserver.dix.device.feedback.ControlStructure;
import com.meldavex.rx.xserver.dix.structures.Mask;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Control for a keyboard device
 */
@SuppressWarnings("WeakerAccess")
public class KeybdCtrl extends ControlStructure {

	public static final int DEFAULT_KEYBOARD_CLICK = 0;
	public static final int DEFAULT_BELL = 50;
	public static final int DEFAULT_BELL_PITCH = 400;
	public static final int DEFAULT_BELL_DURATION = 100;
	public static final boolean DEFAULT_AUTOREPEAT = true;
	/**
	 * LEDs are numbered from MIN_LED to MAX_LED, 32 in all, matching the 32 bits of the int leds
	 * mask.
	 */
	public static final int MIN_LED = 1;
	public static final int MAX_LED = 32;
	public static final int DEFAULT_LEDS = 0;
	/**
	 * Computed from MAX_LED through Mask.nBits, so it follows any change to the LED count.
	 */
	public static final int DEFAULT_LEDS_MASK = Mask.nBits(MAX_LED);
	public static final int CAPS_LOCK_LED = 1;
	public static final int NUM_LOCK_LED = 2;
	public static final int SCROLL_LOCK_LED = 3;
	/**
	 * Each instance copies this shared table in its constructor, so edits to one control's table
	 * leave the default and other controls unchanged.
	 */
	@NotNull public static final byte[] DEFAULT_AUTOREPEATS = new byte[]{
		(byte) 0x00, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff,
		(byte) 0xff, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
	};

	private int click = DEFAULT_KEYBOARD_CLICK;
	private int bell = DEFAULT_BELL;
	private int bellPitch = DEFAULT_BELL_PITCH;
	private int bellDuration = DEFAULT_BELL_DURATION;
	private boolean autoRepeat = DEFAULT_AUTOREPEAT;
	private final byte[] autoRepeats = new byte[DEFAULT_AUTOREPEATS.length];

	/**
	 * bit mask of LEDs
	 */
	private int leds = DEFAULT_LEDS;

	public KeybdCtrl(int id, DeviceInt device) {
		super(id, device);
		System.arraycopy(DEFAULT_AUTOREPEATS, 0, autoRepeats, 0, DEFAULT_AUTOREPEATS.length);
	}

	public int getClick() {
		return click;
	}

	public void setClick(int click) {
		this.click = click;
	}

	public int getBell() {
		return bell;
	}

	public void setBell(int bell) {
		this.bell = bell;
	}

	public int getBellPitch() {
		return bellPitch;
	}

	public void setBellPitch(int bellPitch) {
		this.bellPitch = bellPitch;
	}

	public int getBellDuration() {
		return bellDuration;
	}

	public void setBellDuration(int bellDuration) {
		this.bellDuration = bellDuration;
	}

	public boolean isAutoRepeat() {
		return autoRepeat;
	}

	public void setAutoRepeat(boolean autoRepeat) {
		this.autoRepeat = autoRepeat;
	}

	/**
	 * Returns the live array rather than a copy, so callers change auto-repeat entries in place,
	 * and those edits then affect equals and hashCode.
	 */
	public byte[] getAutoRepeats() {
		return autoRepeats;
	}

	public int getLeds() {
		return leds;
	}

	public void setLeds(int leds) {
		this.leds = leds;
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		KeybdCtrl keybdCtrl = (KeybdCtrl) o;

		// Arrays.equals compares the auto-repeat tables by content, not by identity.
		return super.equals(o)
				&& autoRepeat == keybdCtrl.autoRepeat
				&& bell == keybdCtrl.bell
				&& bellDuration == keybdCtrl.bellDuration
				&& bellPitch == keybdCtrl.bellPitch
				&& click == keybdCtrl.click
				&& leds == keybdCtrl.leds
				&& Arrays.equals(autoRepeats, keybdCtrl.autoRepeats);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + click;
		result = 31 * result + bell;
		result = 31 * result + bellPitch;
		result = 31 * result + bellDuration;
		result = 31 * result + (autoRepeat ? 1 : 0);
		// Arrays.hashCode hashes the table contents, consistent with the Arrays.equals test in
		// equals.
		result = 31 * result + Arrays.hashCode(autoRepeats);
		result = 31 * result + leds;
		return result;
	}
}
