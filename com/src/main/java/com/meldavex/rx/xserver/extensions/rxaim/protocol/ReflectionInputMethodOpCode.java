/*
 * Names the input method extension's two request kinds: registering an IME and toggling request
 * handling.
 */
package com.meldavex.rx.xserver.extensions.rxaim.protocol;

public enum ReflectionInputMethodOpCode
{
    XimRegisterIme,
    XimEnableInputMethodRequestHandling;
}
