/*
 * Collects pseudo key press and release events in a synchronized list. Each event is addressed to
 * the raw root window with a detail byte of zero. handleResultingEvents passes the whole batch to
 * the owning window and then empties the list, so events are generated first and flushed
 * afterwards.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawKeyPressEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawKeyReleaseEvent;
import com.meldavex.rx.xserver.ddx.javami.IRawKeyboardEventHandlerOwner;
import com.meldavex.rx.xserver.ddx.javami.RawKeyEventGenerator;
import com.meldavex.rx.xserver.dix.device.deviceclass.KeyCode;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RawKeyEventGeneratorImpl implements RawKeyEventGenerator {
    @NotNull private final IRawKeyboardEventHandlerOwner window;
    @NotNull private final RawWINDOW rawRootWindow;
    @NotNull private final List<RawEvent> resultingEvents;

    public RawKeyEventGeneratorImpl(@NotNull IRawKeyboardEventHandlerOwner window, @NotNull RawWINDOW rawRootWindow) {
        this.window = window;
        this.rawRootWindow = rawRootWindow;
        // Each single add or clear on this list is synchronized.
        resultingEvents = Collections.synchronizedList(new LinkedList<RawEvent>());
    }

    @Override
    public void generateRawKeyPressEvent(@NotNull KeyCode keycode, int modifiersEx) {
        // The key code value is narrowed to a short, so only its low 16 bits are kept.
        resultingEvents.add(new PseudoRawKeyPressEvent((short) keycode.getValue(), (byte) 0, rawRootWindow, modifiersEx));
    }

    @Override
    public void generateRawKeyReleaseEvent(@NotNull KeyCode keycode, int modifiersEx) {
        resultingEvents.add(new PseudoRawKeyReleaseEvent((short) keycode.getValue(), (byte) 0, rawRootWindow, modifiersEx));
    }

    @Override
    public void handleResultingEvents() {
        // The owner receives the live list, not a copy, so it must finish with the events before
        // this method clears them.
        window.handleResultingEvents(resultingEvents);
        resultingEvents.clear();
    }
}
