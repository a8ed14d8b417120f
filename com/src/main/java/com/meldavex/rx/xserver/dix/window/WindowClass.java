/*
 * Enumerates the three classes a window can be created with.
 */
package com.meldavex.rx.xserver.dix.window;

public enum WindowClass {
  CopyFromParent, InputOutput, InputOnly;
}
