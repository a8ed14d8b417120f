/*
 * Shows a Long count divided by 1024*1024 as formatted text.
 */
package com.meldavex.rx.bind.presentation.value.converter;

import com.meldavex.rx.bind.presentation.value.Value;

public class Megabytes extends NumericConverter<Long> {
	
	private static final int MEGABYTES = 1024 * 1024;
	
	public static Megabytes create(Value<Long> value) {
		return new Megabytes(value);
	}
	
	private Megabytes( Value<Long> inner ) {
		super(inner, DEFAULT_FORMAT);
	}
	
	@Override protected String convertInnerToOuter(Long inner) {
		// Null counts as zero, and integer division truncates, so 3,145,728 gives 3 and 1,048,575
		// gives 0.
		long value = inner != null ? inner: 0;
		return super.convertInnerToOuter( value / MEGABYTES);
	}

}
