/*
 * Shows a Boolean as localized yes or no text taken from a resource bundle.
 */
package com.meldavex.rx.bind.presentation.value.converter;

import com.meldavex.rx.bind.presentation.value.Value;

import java.util.ResourceBundle;

public class YesNo extends ValueConverter<Boolean, String>{

	/**
	 * Each instance looks up the bundle when constructed; a missing bundle throws
	 * MissingResourceException.
	 */
	private final ResourceBundle resources = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager"); 
	
	public YesNo(Value<Boolean> inner) {
		super(inner);
	}

	@Override protected String convertInnerToOuter(Boolean inner) {
		if( Boolean.TRUE.equals(inner)) {
			return resources.getString( "DLG_MSG_UniversalYes");
		}
		if( Boolean.FALSE.equals(inner)) {
			return resources.getString( "DLG_MSG_UniversalNo");
		}

		// Null gives an empty string.
		return "";
	}


}
