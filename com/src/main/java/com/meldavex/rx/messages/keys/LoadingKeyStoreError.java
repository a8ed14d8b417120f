/*
 * Reports that a named key store could not be loaded, and passes that name to the base type as the
 * single parameter. Instances are equal when class, base state and name all match. The hash
 * follows the same fields.
 */
package com.meldavex.rx.messages.keys;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A key store could not be loaded.
 */
public class LoadingKeyStoreError extends RXError
{
  @NotNull private static final String KEY = "ERROR_LoadingKeyStore";

  @NotNull private final String name;

  public LoadingKeyStoreError(@NotNull final String name)
  {
    this.name = name;
  }

  @Override
  protected String getResourceKey()
  {
    return KEY;
  }

  @Override
  protected Object[] getParameters()
  {
    return new Object[]{name};
  }

  @Override
  public boolean equals(final Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    final LoadingKeyStoreError that = (LoadingKeyStoreError) o;

    // Compares the annotated non-null names by content.
    return name.equals(that.name);
  }

  @Override
  public int hashCode()
  {
    int result = super.hashCode();
    result = 31 * result + name.hashCode();
    return result;
  }
}
