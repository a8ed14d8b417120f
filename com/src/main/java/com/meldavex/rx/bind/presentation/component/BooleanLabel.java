/*
 * A read-only component showing a Boolean value; the one-argument factory passes a null enabled
 * value, which Component treats as always enabled.
 */
package com.meldavex.rx.bind.presentation.component;

import com.meldavex.rx.bind.presentation.value.Value;

import org.jetbrains.annotations.Nullable;

public class BooleanLabel extends Component<Boolean> {
	public static BooleanLabel create(Value<Boolean> value) {
		return new BooleanLabel(value, null);
	}

	public static BooleanLabel create(Value<Boolean> value, @Nullable Value<Boolean> enabled) {
		return new BooleanLabel(value, enabled);
	}

	protected BooleanLabel(Value<Boolean> stringValue,  @Nullable Value<Boolean> enabled) {
		super(stringValue, enabled);
	}
}
