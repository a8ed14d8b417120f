package com.meldavex.rx.messages.migration;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Error generated when no migration options were specified.
 */
public class NoOptionsSpecifiedError extends RXError
{
  /**
   * Every instance reports this key; the class adds no fields of its own.
   */
  @NotNull private static final String KEY = "ERROR_NoOptionsSpecified";

  @Override
  protected String getResourceKey()
  {
    return KEY;
  }
}
