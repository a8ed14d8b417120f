package com.meldavex.rx.messages.migration;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Error generated when an unexpected argument for a command line option was detected.
 */
public class UnexpectedArgumentError extends RXError
{
  @NotNull private static final String KEY = "ERROR_UnexpectedArgument";

  @NotNull
  private final String argument;

  @NotNull
  private final String option;

  /**
   * Creates a new error when an unexpected argument is found for a given option.
   *
   * @param argument The unexpected command line argument.
   * @param option The option value that does not support the specified argument.
   */
  public UnexpectedArgumentError(@NotNull final String argument, @NotNull final String option)
  {
    // Not null-checked; equals and hashCode dereference both fields without checks.
    this.argument = argument;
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
    // Argument comes first here, the reverse of the other two-field migration errors.
    return new Object[]{argument, option};
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // Exact class match, so a subclass is never equal; base state must agree too.
    if (obj != null && getClass() == obj.getClass())
    {
      if (!super.equals(obj))
      {
        return false;
      }
      UnexpectedArgumentError that = (UnexpectedArgumentError) obj;
      return argument.equals(that.argument) && option.equals(that.option);
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    // With base hash 1 this gives 961 + 31*argument hash + option hash.
    int result = super.hashCode();
    result = 31 * result + argument.hashCode();
    result = 31 * result + option.hashCode();
    return result;
  }
}
