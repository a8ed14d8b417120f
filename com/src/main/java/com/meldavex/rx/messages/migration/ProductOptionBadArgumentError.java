package com.meldavex.rx.messages.migration;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Error generated when an invalid argument for the product command line option was detected.
 */
public class ProductOptionBadArgumentError extends RXError
{
  /**
   * Every instance reports this key; the bad argument itself is not stored.
   */
  @NotNull private static final String KEY = "ERROR_ProductOptionBadArgument";

  @Override
  protected String getResourceKey()
  {
    return KEY;
  }
}
