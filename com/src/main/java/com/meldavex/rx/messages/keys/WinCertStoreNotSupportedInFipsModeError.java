/*
 * Reports that the Windows certificate store cannot be used while FIPS mode is active; it supplies
 * only a fixed resource key with no parameters.
 */
package com.meldavex.rx.messages.keys;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The Windows certificate store cannot be used in FIPS mode.
 */
public class WinCertStoreNotSupportedInFipsModeError extends RXError
{
  @NotNull private static final String KEY = "ERROR_WinCertStoreNotSupportedInFipsMode";

  @Override
  protected String getResourceKey()
  {
    return KEY;
  }
}
