package com.meldavex.rx.xmanager.present.session;

/**
 * Enum for the session definition profile tabs.
 */
public enum SessionDefinitionTabEnum {
	/** General settings tab.  */
	GENERAL,
	/** Display settings tab.  */
	DISPLAY,
	/** Font settings tab.  */
	FONT,
	/** Security settings tab.  */
	SECURITY,
	/** Mouse settings tab.  */
	MOUSE,
	/** Extensions tab.  */
	EXTENSIONS,
	/** Keyboard settings tab.  */
	KEYBOARD,
	/** Advanced settings tab.  */
	ADVANCED,
	/** Logging settings tab.  */
	LOGGING
}
