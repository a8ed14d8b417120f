/*
 * Presents either a default value or an editable alternate value, chosen by a Boolean flag value.
 * One listener on all three sources calls updateValue, which first normalizes the alternate and
 * then caches the chosen source's value in effective, firing a change when it differs. Writes go
 * only to the alternate and are refused while the flag isn't TRUE. A null flag counts as false
 * everywhere.
 */
package com.meldavex.rx.bind.presentation.value;

import com.meldavex.rx.bind.model.bean.AbstractBean;
import com.meldavex.rx.bind.model.bean.Observable;
import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.jetbrains.annotations.Nullable;

/**
 * A value that follows either a default value or an editable alternate value, depending on a flag
 */
public class EffectiveValue<Type> extends AbstractValue<Type>
		implements MutableValue<Type> {

	public static <Type> EffectiveValue<Type> getInstance(Value<Type> defaultValue, MutableValue<Type> alternateValue,
	                                                      Value<Boolean> useAlternateValue) {
		return new EffectiveValue<>(defaultValue, alternateValue, useAlternateValue);
	}

//////////////////////////////////////////////////////////////////////////

	public EffectiveValue(Value<Type> defaultValue, MutableValue<Type> alternateValue, Value<Boolean> useAlternateValue) {
		this.defaultValue = defaultValue;
		this.alternateValue = alternateValue;
		this.useAlternateValue = useAlternateValue;
		WeakPropertyChangeListener.add(defaultValue, "value", valueListener);
		WeakPropertyChangeListener.add(alternateValue, "value", valueListener);
		WeakPropertyChangeListener.add(useAlternateValue, "value", valueListener);
		// Computes the initial effective value before any caller reads it.
		updateValue();
	}

	@Override
	public Type getValue() {
		return effective;
	}

	@Override
	public void setValue(@Nullable Type value) {
		// Only Boolean.TRUE enables writing; false and null both throw IllegalStateException.
		if (Boolean.TRUE.equals(useAlternateValue.getValue()))
			alternateValue.setValue(value);
		else
			throw new IllegalStateException("Value currently isn't writable");
	}

	/**
	 * Creates a copy of the given value. Default does nothing, should be overridden for non-immutable values
	 */
	protected Type copy(Type source) {
		// Returns the same instance, so observables are rejected here and subclasses holding them
		// must override.
		if (source instanceof Observable)
			throw new IllegalStateException("Base copy() method cannot be used for observables");
		return source;
	}

	private void setEffective(Type effective) {
		// Compares by reference, so equal but distinct objects still fire a change.
		if (this.effective != effective) {
			Type temp = this.effective;
			this.effective = effective;
			fireValueChange(temp, this.effective);
		}
		this.effective = effective;
	}

	private void updateValue() {
		// Writing the alternate below fires the listener, which calls updateValue again; this flag
		// turns that nested call into a no-op.
		if ( !updating) {
			updating = true;
			try {
				boolean useAlternate = Boolean.TRUE.equals(useAlternateValue.getValue());
				Type alt = alternateValue.getValue();
				Type def = defaultValue.getValue();

				// With the flag off, an alternate equal to the default is cleared. With the flag
				// on and no alternate, it is seeded from a copy of the default. For example,
				// default "a", alternate null, flag switched to true: the alternate becomes "a",
				// and the effective value keeps the same reference, so no event fires.
				if ( !useAlternate && alt != null && AbstractBean.equals(alt, def)) {
					alt = null;
					alternateValue.setValue(alt);
				} else if (useAlternate && alt == null && def != null) {
					alt = copy(def);
					alternateValue.setValue(alt);
				}

				// The flag and the chosen source are read again after the writes, so the effective
				// value reflects the normalized alternate.
				if (Boolean.TRUE.equals(useAlternateValue.getValue()))
					setEffective(alternateValue.getValue());
				else
					setEffective(defaultValue.getValue());
			} finally {
				updating = false;
			}
		}
	}

//////////////////////////////////////////////////////////////////////////////////

	private class ValueListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			updateValue();
		}
	}

	private Value<Type> defaultValue;

	private MutableValue<Type> alternateValue;

	private Value<Boolean> useAlternateValue;

	private ValueListener valueListener = new ValueListener();
	private Type effective;
	private boolean updating;

}
