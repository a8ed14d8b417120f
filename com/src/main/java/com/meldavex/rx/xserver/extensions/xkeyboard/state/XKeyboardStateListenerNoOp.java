/*
 * Accepts every keyboard state notification and does nothing with it. It stands in wherever a
 * listener is required but no XKEYBOARD state needs updating.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.state;

import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;

import java.util.Set;

/**
 * State listener of a device that no XKEYBOARD extension listens to: every change is ignored.
 */
public enum XKeyboardStateListenerNoOp implements IXKeyboardStateListener {
	/**
	 * A single shared instance is enough because the listener holds no state.
	 */
	INSTANCE;

	@Override
	public void buttonsChanged(Set<ModifierKeyOrButton> changedButtons) {
	}

	@Override
	public void baseModifiersChanged(Set<ModifierKeyOrButton> changedMods) {
	}

	@Override
	public void lockedModifierChanged(ModifierKeyOrButton mod, boolean enabled) {
	}

	@Override
	public void flushForEvent(int keycode, EventCode eventcode) {
	}
}
