/*
 * Reports an option that was given without its required argument, and carries the option string as
 * its only parameter. Equality checks the concrete class, the base state and the option. The hash
 * folds the option into the base hash.
 */
package com.meldavex.rx.messages.migration;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * An option requires an argument.
 */
public class ArgumentRequiredError extends RXError
{
  @NotNull private static final String KEY = "ERROR_ArgumentRequired";

  @NotNull private final String option;

  public ArgumentRequiredError(@NotNull final String option)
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

    final ArgumentRequiredError that = (ArgumentRequiredError) o;

    // The getClass check keeps the other option errors carrying the same option string unequal to
    // this one.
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
