/*
 * Supplies the fixed resource key of a progress message shown while loading; it has no parameters
 * and extends the message base rather than the error base.
 */
package com.meldavex.rx.messages.keys;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * Progress text while loading.
 */
public class LoadingMsg extends RXMsg
{
  @NotNull private static final String KEY = "MSG_Loading";

  @Override
  protected String getResourceKey()
  {
    return KEY;
  }
}
