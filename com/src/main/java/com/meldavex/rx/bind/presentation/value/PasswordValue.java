package com.meldavex.rx.bind.presentation.value;

/**
 * A mutable value of type {@link CharSequence CharSequence} that should be relatively secure.
 */
public interface PasswordValue extends MutableValue<CharSequence> {
}
