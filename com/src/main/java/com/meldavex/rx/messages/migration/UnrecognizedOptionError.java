/*
 * Reports an option that is not recognised, and hands the option string to the base type as the
 * single parameter. Equal instances share class, base state and option string. The hash derives
 * from the same fields.
 */
package com.meldavex.rx.messages.migration;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * An option is not known.
 */
public class UnrecognizedOptionError extends RXError
{
  @NotNull private static final String KEY = "ERROR_UnrecognizedOption";

  @NotNull private final String option;

  public UnrecognizedOptionError(@NotNull final String option)
  {
    this.option = option;
  }

  @Override
  protected String getResourceKey()
  {
    return KEY;
  }

  @Override
  protected Object[] getParameters()
  {
    return new Object[]{option};
  }

  @Override
  public boolean equals(final Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    final UnrecognizedOptionError that = (UnrecognizedOptionError) o;

    // Content comparison of the non-null option strings; an option written in a different case
    // counts as a different error.
    return option.equals(that.option);
  }

  @Override
  public int hashCode()
  {
    int result = super.hashCode();
    result = 31 * result + option.hashCode();
    return result;
  }
}
