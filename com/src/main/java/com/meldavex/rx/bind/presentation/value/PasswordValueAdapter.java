/*
 * Adapts a mutable CharSequence value into a PasswordValue. Reads and writes are delegated to the
 * wrapped value, and its change events, caught by a listener registered in the constructor, are
 * re-fired as this adapter's own.
 */
package com.meldavex.rx.bind.presentation.value;

import com.meldavex.rx.bind.model.bean.WeakPropertyChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.jetbrains.annotations.Nullable;

/**
 * A {@link PasswordValue} that wraps a mutable {@link CharSequence} value.
 */
public class PasswordValueAdapter
		extends AbstractPasswordValue
		implements PasswordValue {

	public static PasswordValue create(MutableValue<CharSequence> password) {
		return new PasswordValueAdapter(password);
	}

///////////////////////////////////////////////////////////////////////////////////////

	public PasswordValueAdapter(MutableValue<CharSequence> password) {
		this.password = password;
		// The listener is also held in a field so it lives as long as this adapter.
		WeakPropertyChangeListener.add(password, passwordListener);
	}

	public CharSequence getValue() {
		return password.getValue();
	}

	/**
	 * Sets the new password
	 */
	@Override
	public void setValue(@Nullable CharSequence value) {
		// Passed straight through; no copy of the value is made and the argument is not cleared.
		password.setValue(value);
	}

	private class PasswordChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			// Old and new values are cast to CharSequence and re-fired unchanged.
			fireValueChange((CharSequence)evt.getOldValue(), (CharSequence)evt.getNewValue());
		}
	}

	private final MutableValue<CharSequence> password;
	private final PropertyChangeListener passwordListener = new PasswordChangeListener();
}
