/*
 * Forwards every call of the raw keyboard handler interface unchanged to one wrapped handler.
 * Subclasses can then override only the calls they intercept, doing their own work before passing
 * the call on through super or returning early to drop it.
 */
package com.meldavex.rx.xserver.ddx.javami;

import com.meldavex.rx.identifiable.definition.BackspaceSendsType;
import com.meldavex.rx.xserver.dix.device.KeyboardDevice;

import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import org.jetbrains.annotations.NotNull;

public class KeyboardEventHandler implements IRawKeyboardEventHandler {

    /**
     * Set once in the constructor and never reassigned, so every delegated call reaches the same
     * sink for the life of this object.
     */
    @NotNull
    protected final IRawKeyboardEventHandler rawEventHandler;

    /**
     * Every call is delegated to the given handler.
     *
     * @param  sinkHandler the handler that receives all delegated calls
     */
    public KeyboardEventHandler(@NotNull IRawKeyboardEventHandler sinkHandler) {
        rawEventHandler = sinkHandler;
    }

    @Override
    @NotNull
    public BackspaceSendsType getBackspaceSends() {
        final BackspaceSendsType backspaceSendsType = rawEventHandler.getBackspaceSends();
        return backspaceSendsType;
    }

    @Override
    public boolean isLogging() {
        return rawEventHandler.isLogging();
    }

    @Override
    public void setBackspaceSends(@NotNull final BackspaceSendsType backspaceSends) {
        rawEventHandler.setBackspaceSends(backspaceSends);
    }

    @Override
    public void setLogging(final boolean logging) {
        rawEventHandler.setLogging(logging);
    }

    @Override
    public void setKeyboardDevice(final KeyboardDevice keyboardDevice) {
        rawEventHandler.setKeyboardDevice(keyboardDevice);
    }

    @Override
    public void handleKeyEvent(final KeyEvent keyEvent, @NotNull final RawKeyEventGenerator keyEventGenerator) {
        // Any key event that reaches here goes to the sink as is. A subclass that wants to drop an
        // event must return before calling super.
        rawEventHandler.handleKeyEvent(keyEvent, keyEventGenerator);
    }

    @Override
    public void reset(@NotNull final WindowEvent e, @NotNull final RawKeyEventGenerator keyEventGenerator) {
        rawEventHandler.reset(e, keyEventGenerator);
    }

    @Override
    public void flushForMouseEvent(@NotNull final RawKeyEventGenerator keyEventGenerator) {
        rawEventHandler.flushForMouseEvent(keyEventGenerator);
    }
}
