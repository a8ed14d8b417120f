/*
 * Default-string rule whose default is "", so an absent or empty source value comes out as an
 * empty string rather than null.
 */
package com.meldavex.rx.migrate.rules;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EmptyStringRule<E extends EmptyStringRule> extends DefaultStringRule<E> {

	public EmptyStringRule(@NotNull Map<String, String> map, @NotNull String key, @NotNull Object element,
						   @Nullable String elementProperty) {
		super(map, key, element, elementProperty, "");
	}
	
}
