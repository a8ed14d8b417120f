/*
 * Stateless RXMsg subclass; its overridden getResourceKey always returns the constant resource key
 * MSG_XTerminalDesktop.
 */
package com.meldavex.rx.messages.migration;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

public class XTerminalDesktopMsg extends RXMsg
{
  @NotNull private static final String KEY = "MSG_XTerminalDesktop";

  @Override
  protected String getResourceKey()
  {
    return KEY;
  }
}
