/*
 * Reports a named PKCS#11 library that does not exist, and passes the library string to the base
 * type as the single parameter. Instances compare by concrete class, base state and library
 * string. The hash derives from the same fields, which keeps it consistent with equals.
 */
package com.meldavex.rx.messages.keys;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The PKCS#11 library does not exist.
 */
public class PKCS11LibraryDoesNotExistError extends RXError
{
  @NotNull private static final String KEY = "ERROR_PKCS11LibraryDoesNotExist";

  @NotNull private final String library;

  public PKCS11LibraryDoesNotExistError(@NotNull final String library)
  {
    this.library = library;
  }

  @Override
  protected String getResourceKey()
  {
    return KEY;
  }

  @Override
  protected Object[] getParameters()
  {
    // The library string is passed as given, so the message shows exactly the path that was
    // checked.
    return new Object[]{library};
  }

  @Override
  public boolean equals(final Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    final PKCS11LibraryDoesNotExistError that = (PKCS11LibraryDoesNotExistError) o;

    // Relies on the annotated non-null library string.
    return library.equals(that.library);
  }

  @Override
  public int hashCode()
  {
    int result = super.hashCode();
    result = 31 * result + library.hashCode();
    return result;
  }
}
