/*
 * Sounds the core keyboard's bell using the pitch and duration from its control and the volume the
 * caller passes.
 */
package com.meldavex.rx.xserver.dix.device.feedback.keyboard;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.device.DeviceInt;

/**
 * The feedback of the core keyboard: its bell sounds through the machine's audio.
 */
public class CoreKeyboardFeedback extends KbdFeedbackClass {

	@OmitFromEqualsAndHashCode
	private final SoundPlayer soundPlayer = SoundPlayer.create();

	public CoreKeyboardFeedback(DeviceInt device) {
		super(device);
	}

	/**
	 * @param percent the volume in percent of the maximum; 0 sounds nothing
	 * @param init    true when no bell may sound, as on a headless server
	 */
	@Override
	public void bellProc(int percent, boolean init) {
		if (init || percent <= 0) {
			return;
		}
		// getCtrl must return a KeybdCtrl here, or the cast throws ClassCastException.
		KeybdCtrl ctrl = (KeybdCtrl) getCtrl();
		soundPlayer.play(ctrl.getBellPitch(), percent, ctrl.getBellDuration());
	}
}
