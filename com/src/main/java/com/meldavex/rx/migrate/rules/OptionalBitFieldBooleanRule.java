/*
 * Reads an integer from the map under key, tests it against a bit mask and passes the resulting
 * boolean to the element's setter by reflection. A parse error found in convert is only reported
 * when validate runs.
 */
package com.meldavex.rx.migrate.rules;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OptionalBitFieldBooleanRule<E extends OptionalBitFieldBooleanRule> extends Rule<E> {
	private final String key;
	private final boolean defaultValue;
	private boolean value;
	private boolean parseError;
	private final int bitMask;
	private final int trueBitValue;

	public OptionalBitFieldBooleanRule(@NotNull Map<String, String> map, @NotNull String key, @NotNull Object element,
									   @Nullable String elementProperty, boolean defaultValue,
									   int bitMask, int trueBitValue) {
		super(map, element, elementProperty);

		this.key = key;
		this.defaultValue = defaultValue;
		this.parseError = false;
		this.bitMask = bitMask;
		this.trueBitValue = trueBitValue;
	}

	public boolean getValue() {
		return value;
	}

	@Override
	public void convert() {
		final String v = map.get(key);
		// A missing or empty entry gives defaultValue without any parsing.
		if(null == v || 0 == v.length())
			value = defaultValue;
		else {
			try {
				int intValue = Integer.parseInt(v);
				// True only when the masked bits equal trueBitValue exactly: with mask 4 and
				// trueBitValue 4, "6" gives 6 & 4 = 4, so true, and "2" gives 0, so false.
				value = ((intValue & bitMask) == trueBitValue);
			} catch(NumberFormatException | PatternSyntaxException ignore) {
				// For a non-integer such as "abc", value keeps what it held before and the error
				// waits for validate.
				parseError = true;
			}
		}
	}

	@Override
	public void validate() throws ValidationException {
		if(parseError) {
			throw new ValidationException("pattern syntax exception");
		}
	}

	@Override
	protected void setProperty() throws AssignmentException {
		try {
			assert element != null;
			Method method = element.getClass().getMethod(elementMethodName, Boolean.TYPE);
			method.invoke(element, value);
		} catch(NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			throw new AssignmentException(e);
		}
	}
}
