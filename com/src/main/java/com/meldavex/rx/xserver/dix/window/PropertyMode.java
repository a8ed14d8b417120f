/*
 * Enumerates the three property write modes: replace, prepend and append.
 */
package com.meldavex.rx.xserver.dix.window;

public enum PropertyMode {
  Replace, Prepend, Append;
}
