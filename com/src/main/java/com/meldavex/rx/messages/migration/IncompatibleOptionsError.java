package com.meldavex.rx.messages.migration;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Error generated when incompatible migration options were specified.
 */
public class IncompatibleOptionsError extends RXError
{
  /**
   * Every instance reports this key; the conflicting options are not stored.
   */
  @NotNull private static final String KEY = "ERROR_IncompatibleOptions";

  @Override
  protected String getResourceKey()
  {
    return KEY;
  }
}
