/*
 * Turns enum constants into display text by mapping each constant to a resource key and then
 * looking that key up in a bundle. Subclasses supply the bundle and the key map.
 */
package com.meldavex.rx.xmanager.view;

import java.util.Collections;
import java.util.Map;
import java.util.ResourceBundle;

import org.jetbrains.annotations.Nullable;

/**
 * <p>A helper class useful for displaying enumerated types.</p>
 *
 * @param <Type> The type of enumeration being wrapped.
 */
public abstract class EnumStrings<Type extends Enum> {
	private final ResourceBundle resources;
	private final Map<Type, String> keys;

	public EnumStrings(ResourceBundle resources, Map<Type, String> keys) {
		this.resources = resources;
		// The map is kept as an unmodifiable view, so callers of getKeys cannot change it.
		this.keys = Collections.unmodifiableMap(keys);
	}

	ResourceBundle getResources() {
		return resources;
	}

	Map<Type, String> getKeys() {
		return keys;
	}


	/**
	 * A null value or a constant missing from the map yields an empty string, not an exception.
	 */
	public String getString(@Nullable Type value) {
		if (value != null) {
			final String key = keys.get(value);
			if (key != null) {
				return resources.getString(key);
			}
		}
		return "";
	}

}
