/*
 * Maps three VisualType constants to resource keys and passes them with the XManager bundle to
 * EnumStrings, exposing one shared instance.
 */
package com.meldavex.rx.xmanager.view.server;

import com.meldavex.rx.identifiable.definition.VisualType;
import com.meldavex.rx.xmanager.view.EnumStrings;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class VisualTypeStrings extends EnumStrings<VisualType>
{

	/**
	 * Builds a new map on each call, so no state is shared between calls.
	 */
	private synchronized static Map<VisualType, String> createKeys()
	{
		Map<VisualType, String> k = new HashMap<VisualType, String>();
		k.put(VisualType.PseudoColor8BitDepth, "SessionDefDLG_DisplayP_LIST_VALUE_DefaultVisualType_PseudoColor8BitDepth");
		k.put(VisualType.TrueColor24BitDepth, "SessionDefDLG_DisplayP_LIST_VALUE_DefaultVisualType_TrueColor24BitDepth");
		k.put(VisualType.BestVisual, "SessionDefDLG_DisplayP_LIST_VALUE_DefaultVisualType_BestVisual");
		return k;
	}

	private VisualTypeStrings()
	{
		// getBundle throws MissingResourceException if the bundle is absent, failing class
		// initialization.
		super(ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"), createKeys());
	}

	/**
	 * Created once when the class initializes.
	 */
	public static final VisualTypeStrings strings = new VisualTypeStrings();
}
