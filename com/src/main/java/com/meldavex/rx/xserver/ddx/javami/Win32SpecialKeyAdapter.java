/*
 * On Windows only, forwards the first press of either the left or the right variant of one key
 * code straight to the raw handler, swallows further presses of that side, and turns a release of
 * either side into releases of both sides. Other key codes, locations and event types, and all
 * events on other platforms, go to the superclass.
 */
package com.meldavex.rx.xserver.ddx.javami;

import com.meldavex.rx.util.Platform;

import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Win32SpecialKeyAdapter extends KeyboardEventHandler {
  @NotNull private final ModKey left;
  @NotNull private final ModKey right;

  private final boolean enableAdapter;

  /**
   * keyEvent here is a key code, not an event; it is matched at both the left and the right
   * location.
   */
  public Win32SpecialKeyAdapter(@NotNull IRawKeyboardEventHandler rawEventHandler, int keyEvent) {
    super(rawEventHandler);
    left = new ModKey(keyEvent, KeyEvent.KEY_LOCATION_LEFT);
    right = new ModKey(keyEvent, KeyEvent.KEY_LOCATION_RIGHT);
    // The platform is read once at construction. When it is false, tryHandle is never called and
    // every event goes to the superclass.
    enableAdapter = Platform.isWindows();
  }

  @Override
  public synchronized void handleKeyEvent(@NotNull KeyEvent keyEvent, @NotNull RawKeyEventGenerator keyEventGenerator) {
    boolean handled = false;
    if (enableAdapter) {
      handled = left.tryHandle(keyEvent, keyEventGenerator);
      handled |= right.tryHandle(keyEvent, keyEventGenerator);
    }

    if (!handled) super.handleKeyEvent(keyEvent, keyEventGenerator);
  }

  /**
   * Sends a release for each side whose press went out and clears both sides, including one that
   * is still held.
   */
  private void releaseBoth(@NotNull KeyEvent keyEvent, @NotNull RawKeyEventGenerator keyEventGenerator) {
    left.sendRelease(keyEvent, keyEventGenerator);
    right.sendRelease(keyEvent, keyEventGenerator);
  }

  @Override
  public void reset(@NotNull WindowEvent e, @NotNull RawKeyEventGenerator keyEventGenerator) {
    left.sendReleaseAndClear(e, keyEventGenerator);
    right.sendReleaseAndClear(e, keyEventGenerator);
    super.reset(e, keyEventGenerator);
  }

  /**
   * Per-side state: pressed is the latest press event, and sent tells whether a press reached the
   * raw handler; sent stays true while the key is held.
   */
  private class ModKey {
    private final int keycode;
    private final int location;
    @Nullable private KeyEvent pressed;
    private boolean sent;

    private ModKey(int keycode, int location) {
      this.keycode = keycode;
      this.location = location;
      this.pressed = null;
      this.sent = false;
    }

    boolean tryHandle(@NotNull KeyEvent keyEvent, @NotNull RawKeyEventGenerator keyEventGenerator) {
      if (keyEvent.getKeyCode() == keycode && keyEvent.getKeyLocation() == location) {
        switch (keyEvent.getID()) {
          case KeyEvent.KEY_PRESSED:
            pressed = keyEvent;
            // Only the first press after a release is forwarded, so auto-repeat presses are
            // absorbed. Example: left down, left down, right down, left up gives a left press, a
            // right press, then left and right releases; the final right up finds both sides
            // cleared and sends nothing.
            if (!sent) {
              sent = true;
              rawEventHandler.handleKeyEvent(pressed, keyEventGenerator);
            }
            return true;
          case KeyEvent.KEY_RELEASED:
            releaseBoth(keyEvent, keyEventGenerator);
            return true;
        }
      }
      return false;
    }

    /**
     * The release copies the component, time and modifiers from the triggering event and uses this
     * side's key code and location.
     */
    void sendRelease(@NotNull KeyEvent keyEvent, @NotNull RawKeyEventGenerator keyEventGenerator) {
      if (pressed != null && sent) {
        KeyEvent releaseEvent = new KeyEvent(keyEvent.getComponent(),
            KeyEvent.KEY_RELEASED,
            keyEvent.getWhen(),
            keyEvent.getModifiersEx(),
            this.keycode,
            (char) 0,
            this.location);
        rawEventHandler.handleKeyEvent(releaseEvent, keyEventGenerator);
      }
      pressed = null;
      sent = false;
    }

    /**
     * The window event carries no key data, so the release reuses the stored press's time and
     * modifiers.
     */
    void sendReleaseAndClear(@NotNull WindowEvent e, @NotNull RawKeyEventGenerator keyEventGenerator) {
      if (pressed != null && sent) {
        sendRelease(new KeyEvent(
             e.getComponent(),
             KeyEvent.KEY_RELEASED,
             pressed.getWhen(),
             pressed.getModifiersEx(),
             keycode,
             (char) 0,
             location),
        keyEventGenerator);
      }
      pressed = null;
      sent = false;
    }
  }
}
