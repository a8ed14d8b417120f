package com.meldavex.rx.xmanager.view.server;

import com.meldavex.rx.identifiable.definition.BlackAndWhitePixel;
import com.meldavex.rx.xmanager.view.EnumStrings;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * {@code EnumStrings} implementations for the {@code BlackAndWhitePixel} enumeration
 */
public class BlackAndWhitePixelStrings extends EnumStrings<BlackAndWhitePixel> {
	/**
	 * Mapping of enum values to resource key string
	 */
	public static final BlackAndWhitePixelStrings strings = new BlackAndWhitePixelStrings();

	/**
	 * Creates the mappings of enums to resource strings.
	 * @return mapping of enum to string key
	 */
	private static synchronized Map<BlackAndWhitePixel,String> createKeys() {
		// Called once, while the shared instance is constructed. A constant left out of this map
		// has no resource key in the map passed to EnumStrings.
		HashMap<BlackAndWhitePixel, String> keys = new HashMap<BlackAndWhitePixel, String>();

		// The values are key names in the XManager bundle, not display text. Each key repeats its
		// constant's black and white values so list entries line up with their constants.
		keys.put(BlackAndWhitePixel.BLACK0_WHITE255,	"SessionDefDLG_DisplayP_LIST_VALUE_BlackAndWhitePixel_Black0White255");
		keys.put(BlackAndWhitePixel.BLACK0_WHITE1,		"SessionDefDLG_DisplayP_LIST_VALUE_BlackAndWhitePixel_Black0White1");
		keys.put(BlackAndWhitePixel.BLACK1_WHITE0,		"SessionDefDLG_DisplayP_LIST_VALUE_BlackAndWhitePixel_Black1White0");

		return keys;
	}

	/**
	 * Creates a new instance of the enum to string mapper.
	 */
	private BlackAndWhitePixelStrings() {
		super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"), createKeys());
	}
}
