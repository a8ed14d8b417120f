package com.meldavex.rx.messages.migration;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Error generated when more than one argument for a command line option was specified.
 */
public class OnlyOneArgumentPermittedError extends RXError
{
  @NotNull private static final String KEY = "ERROR_OnlyOneArgumentPermitted";

  @NotNull
  private final String option;

  @NotNull
  private final String argument;

  /**
   * Creates a new error when only one argument per option is permitted.
   *
   * @param option The option with the multiple arguments.
   * @param argument The argument for the option.
   */
  public OnlyOneArgumentPermittedError(@NotNull final String option, @NotNull final String argument)
  {
    // Not null-checked; equals and hashCode dereference both fields without checks.
    this.option = option;
    this.argument = argument;
  }

  @Override
  protected String getResourceKey()
  {
    return KEY;
  }

  @Override
  protected Object[] getParameters()
  {
    // Order is option, then argument, matching the constructor.
    return new Object[]{option, argument};
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // Exact class match: never equal to an ArgumentNotCompatibleError holding the same values.
    if (obj != null && getClass() == obj.getClass())
    {
      if (!super.equals(obj))
      {
        return false;
      }
      OnlyOneArgumentPermittedError that = (OnlyOneArgumentPermittedError) obj;
      return option.equals(that.option) && argument.equals(that.argument);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // With base hash 1 this gives 961 + 31*option hash + argument hash, wrapping on overflow.
    int result = super.hashCode();
    result = 31 * result + option.hashCode();
    result = 31 * result + argument.hashCode();
    return result;
  }
}
