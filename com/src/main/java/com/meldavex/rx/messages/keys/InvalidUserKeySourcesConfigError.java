/*
 * Wraps another error raised while reading the user key sources configuration, and reports it
 * under its own resource key. The wrapped error is passed on unchanged as the single parameter.
 * Equality and hashing delegate to the wrapped error on top of the base state.
 */
package com.meldavex.rx.messages.keys;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The user key sources configuration could not be read; wraps the reader's error.
 */
public class InvalidUserKeySourcesConfigError extends RXError
{
  @NotNull private static final String KEY = "ERROR_InvalidUserKeySourcesConfig";

  @NotNull private final RXError error;

  public InvalidUserKeySourcesConfigError(@NotNull final RXError error)
  {
    this.error = error;
  }

  @Override
  protected String getResourceKey()
  {
    return KEY;
  }

  @Override
  protected Object[] getParameters()
  {
    // Passes the wrapped error object itself, not a string, so whatever renders the parameter
    // decides how it appears.
    return new Object[]{error};
  }

  @Override
  public boolean equals(final Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    final InvalidUserKeySourcesConfigError that = (InvalidUserKeySourcesConfigError) o;

    // Delegates to the wrapped error's own equality, so two wrappers are equal only if their inner
    // errors are.
    return error.equals(that.error);
  }

  @Override
  public int hashCode()
  {
    int result = super.hashCode();
    result = 31 * result + error.hashCode();
    return result;
  }
}
