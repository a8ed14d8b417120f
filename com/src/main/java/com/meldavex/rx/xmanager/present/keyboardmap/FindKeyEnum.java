package com.meldavex.rx.xmanager.present.keyboardmap;

/** Specify types of key mapping are needed to complete emulation. */

public enum FindKeyEnum {
	/**
	 * Reordering these constants changes their ordinal values.
	 */
	ShortcutDefinition, KeyDefinition, SupportedCharacterDefinition, UnsupportedCharacterDefinition, UndefinedKey, WaitingForKey, UnsupportedXKeysym;

}
