/*
 * Names eight modes for releasing queued pointer and keyboard events; their ordinals follow
 * declaration order.
 */
package com.meldavex.rx.xserver.protocol;

public enum AllowEventsMode {
  AsyncPointer,
  SyncPointer,
  ReplayPointer,
  AsyncKeyboard,
  SyncKeyboard,
  ReplayKeyboard,
  AsyncBoth,
  SyncBoth;
}
