/*
 * Declares a handler that turns AWT key events into raw events through a supplied
 * RawKeyEventGenerator. It also holds a backspace setting, a logging flag and a keyboard device.
 * The same generator is passed to its reset call on window events and to a flush made for mouse
 * events.
 */
package com.meldavex.rx.xserver.ddx.javami;

import com.meldavex.rx.identifiable.definition.BackspaceSendsType;
import com.meldavex.rx.xserver.dix.device.KeyboardDevice;

import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import org.jetbrains.annotations.NotNull;

public interface IRawKeyboardEventHandler {
    @NotNull
    BackspaceSendsType getBackspaceSends();
    void setBackspaceSends(@NotNull BackspaceSendsType control);

    boolean isLogging();
    void setLogging(boolean pLogging);

    void setKeyboardDevice(KeyboardDevice pKeyboardDevice);

    // handle a keyevent by translating it to rawevents
    void handleKeyEvent( KeyEvent pKEvt, @NotNull RawKeyEventGenerator keyEventGenerator);

    // called when the keyboard focus has changed
    void reset(@NotNull WindowEvent evt, @NotNull RawKeyEventGenerator keyEventGenerator);

    void flushForMouseEvent(@NotNull RawKeyEventGenerator keyEventGenerator);
}
