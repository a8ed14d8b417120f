/*
 * Reports a directory key source that names no directory; it supplies only a fixed resource key
 * and carries no parameters.
 */
package com.meldavex.rx.messages.keys;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

/**
 * A directory key source names no directory.
 */
public class NoDirectoryForSourceError extends RXError
{
  @NotNull private static final String KEY = "ERROR_NoDirectoryForSource";

  @Override
  protected String getResourceKey()
  {
    return KEY;
  }
}
