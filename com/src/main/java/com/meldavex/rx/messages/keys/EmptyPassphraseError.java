/*
 * Reports that a required passphrase was left empty; it returns only a fixed resource key and
 * carries no parameters.
 */
package com.meldavex.rx.messages.keys;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A passphrase is required.
 */
public class EmptyPassphraseError extends RXError
{
  @NotNull private static final String KEY = "ERROR_EmptyPassphrase";

  @Override
  protected String getResourceKey()
  {
    return KEY;
  }
}
