/*
 * Reports that a passphrase and its confirmation differ; it returns only a fixed resource key and
 * has no parameters.
 */
package com.meldavex.rx.messages.keys;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * The passphrase and its confirmation differ.
 */
public class PassphraseMismatchError extends RXError
{
  @NotNull private static final String KEY = "ERROR_PassphraseMismatch";

  @Override
  protected String getResourceKey()
  {
    return KEY;
  }
}
