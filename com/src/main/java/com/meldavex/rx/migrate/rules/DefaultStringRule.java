/*
 * String rule that substitutes a fixed default when the converted value is missing or empty.
 */
package com.meldavex.rx.migrate.rules;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultStringRule<E extends DefaultStringRule> extends SimpleStringRule<E> {

	public static DefaultStringRule<DefaultStringRule> create(@NotNull Map<String, String> map, @NotNull String key,
															  @Nullable Object element, @Nullable String elementProperty, @NotNull String defaultString) {
		return new DefaultStringRule<DefaultStringRule>(map, key, element, elementProperty, defaultString);
	}

	private final String defaultString;

	public DefaultStringRule(@NotNull Map<String, String> map, @NotNull String key, @Nullable Object element,
							 @Nullable String elementProperty, @NotNull String defaultString) {
		super(map, key, element, elementProperty);
		this.defaultString = defaultString;
	}

	@Override
	public void convert() {
		super.convert();
		// Runs after the parent conversion, so both a null value and "" become defaultString,
		// while a non-empty value such as "x" is kept as it is.
		if(null == value || 0 == value.length())
			value = defaultString;
	}
}
