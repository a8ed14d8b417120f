package com.meldavex.rx.messages.keys;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * Error generated when an attempt is made to access the Windows certificate store in a x64 Windows environment.
 */
@Deprecated
public class WinCertStoreNotSupportedInWin64Error extends RXError
{
  /**
   * All instances report this one key; the class adds no fields of its own.
   */
  @NotNull private static final String KEY = "ERROR_WinCertStoreNotSupportedInWin64";

  @Override
  protected String getResourceKey()
  {
    return KEY;
  }
}
