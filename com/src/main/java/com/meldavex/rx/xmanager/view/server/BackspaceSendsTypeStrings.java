package com.meldavex.rx.xmanager.view.server;

import com.meldavex.rx.identifiable.definition.BackspaceSendsType;
import com.meldavex.rx.xmanager.view.EnumStrings;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * {@code EnumStrings} implementations for the {@code BackspaceSendsType} enumeration
 */
public class BackspaceSendsTypeStrings extends EnumStrings<BackspaceSendsType> {
	/**
	 * Shared instance for looking up resource strings
	 */
	public static final BackspaceSendsTypeStrings strings = new BackspaceSendsTypeStrings();

	/**
	 * Sets up the map of enum keys to resource string keys.
	 * @return map of keys
	 */
	private static synchronized Map<BackspaceSendsType,String> createKeys() {
		// Called once, while the shared instance is constructed. A constant without an entry here
		// gets no resource key in the map passed to EnumStrings.
		HashMap<BackspaceSendsType, String> keys = new HashMap<BackspaceSendsType, String>();

		// The values are key names in the XManager bundle, not display text, so the bundle must
		// define all three.
		keys.put(BackspaceSendsType.Backspace,	"SessionDefDLG_KeyboardP_LIST_VALUE_BackspaceSendsBackspace");
		keys.put(BackspaceSendsType.ControlH,	"SessionDefDLG_KeyboardP_LIST_VALUE_BackspaceSendsControlH");
		keys.put(BackspaceSendsType.Delete,		"SessionDefDLG_KeyboardP_LIST_VALUE_BackspaceSendsDelete");

		return keys;
	}

	/**
	 * Creates the enum to string mapping object
	 */
	private BackspaceSendsTypeStrings() {
		super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"), createKeys());
	}
}
