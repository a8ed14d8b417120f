/*
 * Reports a PKCS#11 key source that names no library, and carries the source string as its only
 * message parameter. Equality requires the same class, equal base state and an equal source
 * string. The hash is built from the base hash and the source.
 */
package com.meldavex.rx.messages.keys;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A PKCS#11 key source names no library.
 */
public class NoPKCS11LibraryForSourceError extends RXError
{
  @NotNull private static final String KEY = "ERROR_NoPKCS11LibraryForSource";

  @NotNull private final String source;

  public NoPKCS11LibraryForSourceError(@NotNull final String source)
  {
    this.source = source;
  }

  @Override
  protected String getResourceKey()
  {
    return KEY;
  }

  @Override
  protected Object[] getParameters()
  {
    // The source, not a library path, is passed, because no library was named.
    return new Object[]{source};
  }

  @Override
  public boolean equals(final Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    final NoPKCS11LibraryForSourceError that = (NoPKCS11LibraryForSourceError) o;

    // Content comparison of the non-null source strings.
    return source.equals(that.source);
  }

  @Override
  public int hashCode()
  {
    int result = super.hashCode();
    result = 31 * result + source.hashCode();
    return result;
  }
}
