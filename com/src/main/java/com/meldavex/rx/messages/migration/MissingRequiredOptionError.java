package com.meldavex.rx.messages.migration;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Error generated when a required migration option was not specified.
 */
public class MissingRequiredOptionError extends RXError
{
  /**
   * Every instance reports this key; which option is missing is not stored.
   */
  @NotNull private static final String KEY = "ERROR_MissingRequiredOption";

  @Override
  protected String getResourceKey()
  {
    return KEY;
  }
}
