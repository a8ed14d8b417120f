/*
 * Reports that the given passphrase does not open the key file; it provides only a fixed resource
 * key and no parameters.
 */
package com.meldavex.rx.messages.keys;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The passphrase does not open the key file.
 */
public class KeyFilePassphraseError extends RXError
{
  @NotNull private static final String KEY = "ERROR_KeyFilePassphrase";

  @Override
  protected String getResourceKey()
  {
    return KEY;
  }
}
