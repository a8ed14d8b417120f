/*
 * Three window kinds: root, shell, and every other window.
 */
package com.meldavex.rx.xserver.dix.window;

public enum WindowType
{
    WinRoot,
    WinShell,
    WinOther
}
