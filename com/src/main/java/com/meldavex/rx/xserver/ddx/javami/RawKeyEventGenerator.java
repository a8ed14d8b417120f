package com.meldavex.rx.xserver.ddx.javami;

import com.meldavex.rx.xserver.dix.device.deviceclass.KeyCode;

import org.jetbrains.annotations.NotNull;

/**
 * A generator of both RawKeyPressEvents and RawKeyReleaseEvents to be forwarded to the X client.
 * 
 * This generator is responsible for:
 *   - creation of the raw key press/release event
 *   - scheduling the forwarding of these raw events to the X client
 *
 */
public interface RawKeyEventGenerator {
    /**
     * Generates a raw key press event with the given X keycode, and modifier state,
     * and schedules it to be forwarded to the X client.
     * 
     * @param keycode The X keycode
     * @param state The Java modifier mask
     */
    public void generateRawKeyPressEvent(@NotNull final KeyCode keycode, final int state);
    
    /**
     * Generates a raw key release event with the given X keycode, and modifier state,
     * and schedules it to be forwarded to the X client.
     * 
     * @param keycode The X keycode
     * @param state The Java modifier mask
     */
    public void generateRawKeyReleaseEvent(@NotNull final KeyCode keycode, final int state);
    
    /**
     * Handles any events resulting from the generated key events.
     */
    public void handleResultingEvents();

}
