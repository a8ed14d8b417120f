/*
 * Wraps the Percentage text in parentheses, or shows nothing when there is no positive value.
 */
package com.meldavex.rx.bind.presentation.value.converter;

import com.meldavex.rx.bind.presentation.value.Value;

public class MemoryPercentage extends Percentage {
	
	public static MemoryPercentage create(Value<Integer> value) {
		return new MemoryPercentage( value );
	}
	
	private MemoryPercentage( Value<Integer> inner ) {
		super(inner);
	}
	
	@Override protected String convertInnerToOuter(Integer inner) {
		StringBuilder builder = new StringBuilder();
		// Null, zero and negative values give an empty string, while 42 gives "(42%)".
		if( inner != null && inner > 0 ) {
			builder.append('(').append( super.convertInnerToOuter(inner) ).append(')');
		}
		return builder.toString();
	}
}
