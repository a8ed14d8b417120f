package com.meldavex.rx.messages.launchgroup;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Error generated when a launch group is empty.
 */
public class LaunchGroupIsEmptyError extends RXError
{
  /**
   * Every instance reports this key; the empty group itself is not stored.
   */
  @NotNull private static final String KEY = "ERROR_LaunchGroupIsEmpty";

  @Override
  protected String getResourceKey()
  {
    return KEY;
  }
}
