/*
 * Reports that the Windows certificate store is not supported in the current setting; it supplies
 * only a fixed resource key and no parameters.
 */
package com.meldavex.rx.messages.keys;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The Windows certificate store is not supported here.
 */
public class WinCertStoreNotSupportedError extends RXError
{
  @NotNull private static final String KEY = "ERROR_WinCertStoreNotSupported";

  @Override
  protected String getResourceKey()
  {
    return KEY;
  }
}
