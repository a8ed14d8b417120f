/*
 * Callbacks, serializable like any implementation, for keyboard state changes: sets of changed
 * buttons or base modifiers, one locked modifier at a time, and a flush tied to a key event.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.state;

import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;

import java.io.Serializable;
import java.util.Set;

/**
 * The listener interface for receiving keyboard state change events.
 */
public interface IXKeyboardStateListener extends Serializable {
	
	public void buttonsChanged(Set<ModifierKeyOrButton> changedButtons);

	public void baseModifiersChanged(Set<ModifierKeyOrButton> changedMods);

	/**
	 * The enabled flag gives the modifier's new locked state.
	 */
	public void lockedModifierChanged(ModifierKeyOrButton mod, boolean enabled);

	/**
	 * Receives the keycode and event code of the event to flush for.
	 */
	public void flushForEvent(int keycode, EventCode eventcode);
}
