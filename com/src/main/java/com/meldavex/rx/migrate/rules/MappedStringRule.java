/*
 * String rule that replaces the converted value with its entry in translationMap.
 */
package com.meldavex.rx.migrate.rules;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MappedStringRule<E extends MappedStringRule> extends SimpleStringRule<E> {

	@NotNull
	private final Map<String, String> translationMap;

	public MappedStringRule(@NotNull Map<String, String> map, @NotNull String key, @NotNull Object element,
							@Nullable String elementProperty, @NotNull Map<String, String> translationMap) {
		super(map, key, element, elementProperty);

		this.translationMap = translationMap;
	}

	@Override
	public void convert() {
		super.convert();
		// Values with no entry become null, for example "b" when the map holds only "a"; a null
		// value stays null.
		if(null != value)
			value = translationMap.get(value);
	}

}
