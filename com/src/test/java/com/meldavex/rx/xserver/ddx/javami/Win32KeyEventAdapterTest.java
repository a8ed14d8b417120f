/*
 * Checks that the keyboard wrappers the X server puts in front of its raw handler leave no key
 * held after a quick left Ctrl+Alt press and release. A recording raw handler keeps a list of key
 * codes it has seen pressed and not yet released, and the wrapped handler is driven on the event
 * dispatch thread. After waiting for delayed work on that thread, the list must be empty.
 */
package com.meldavex.rx.xserver.ddx.javami;

import com.meldavex.rx.identifiable.definition.BackspaceSendsType;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.xserver.dix.Globals;
import com.meldavex.rx.xserver.dix.device.KeyboardDevice;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyCode;
import com.meldavex.rx.xserver.dix.device.keymaps.KeymapCompiler;

import java.awt.Canvas;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Key events go through the special-key adapters the X server puts in front of its raw keyboard
 * handler, on the event dispatch thread as from a server window; a recording handler stands in for
 * the raw one.
 */
class Win32KeyEventAdapterTest {

    @Test
    void ctrlAndAltLiftedBeforeTheirFlushLeaveNoKeyDown() throws Exception {
        final List<Integer> down = new ArrayList<>();
        final IRawKeyboardEventHandler raw = new IRawKeyboardEventHandler() {
            @NotNull @Override public BackspaceSendsType getBackspaceSends() { return BackspaceSendsType.Backspace; }
            @Override public void setBackspaceSends(@NotNull BackspaceSendsType control) { }
            @Override public boolean isLogging() { return false; }
            @Override public void setLogging(boolean pLogging) { }
            @Override public void setKeyboardDevice(KeyboardDevice pKeyboardDevice) { }
            @Override public void reset(@NotNull WindowEvent evt, @NotNull RawKeyEventGenerator keyEventGenerator) { }
            @Override public void flushForMouseEvent(@NotNull RawKeyEventGenerator keyEventGenerator) { }
            @Override public void handleKeyEvent(KeyEvent pKEvt, @NotNull RawKeyEventGenerator keyEventGenerator) {
                if (pKEvt.getID() == KeyEvent.KEY_PRESSED) {
                    // Each press adds its key code, so a key pressed twice without a release stays
                    // in the list twice.
                    down.add(pKEvt.getKeyCode());
                } else if (pKEvt.getID() == KeyEvent.KEY_RELEASED) {
                    // The Integer cast picks List.remove(Object), which drops the first matching
                    // code; without it, remove(int) would treat the key code as a list index.
                    down.remove((Integer) pKEvt.getKeyCode());
                }
            }
        };
        // The test drives only this wrapped handler, so the recording handler sees just the events
        // the wrappers pass on, whether at once or through a later flush.
        final IRawKeyboardEventHandler keys = Globals.wrapRawHandlerWithSpecialCases(raw,
                KeymapCompiler.create(KeyboardMapElement.createDefault()).compileKeymap());
        // The generator ignores everything, so the recording handler's list is the only outcome
        // the test checks.
        final RawKeyEventGenerator generator = new RawKeyEventGenerator() {
            @Override public void generateRawKeyPressEvent(@NotNull KeyCode keycode, int state) { }
            @Override public void generateRawKeyReleaseEvent(@NotNull KeyCode keycode, int state) { }
            @Override public void handleResultingEvents() { }
        };
        // The canvas exists only because KeyEvent needs a non-null source component.
        final Canvas source = new Canvas();

        // Left Ctrl and left Alt down together, then both up within the 10 ms flush delay
        SwingUtilities.invokeAndWait(() -> {
            keys.handleKeyEvent(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK,
                    KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED, KeyEvent.KEY_LOCATION_LEFT), generator);
            keys.handleKeyEvent(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK,
                    KeyEvent.VK_ALT, KeyEvent.CHAR_UNDEFINED, KeyEvent.KEY_LOCATION_LEFT), generator);
            // Ctrl is released before Alt, and its modifiers still carry ALT_DOWN_MASK because Alt
            // is held at that moment.
            keys.handleKeyEvent(new KeyEvent(source, KeyEvent.KEY_RELEASED, 0, KeyEvent.ALT_DOWN_MASK,
                    KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED, KeyEvent.KEY_LOCATION_LEFT), generator);
            keys.handleKeyEvent(new KeyEvent(source, KeyEvent.KEY_RELEASED, 0, 0,
                    KeyEvent.VK_ALT, KeyEvent.CHAR_UNDEFINED, KeyEvent.KEY_LOCATION_LEFT), generator);
        });
        // The delayed flushes run on the event dispatch thread
        Thread.sleep(200);
        // This empty task runs only after tasks queued earlier on the event dispatch thread, so
        // any pending flush has finished before the assertion.
        SwingUtilities.invokeAndWait(() -> { });

        assertEquals(List.of(), down, "keys left down (65406 is Mode_switch)");
    }
}
