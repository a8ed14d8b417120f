/*
 * Holds back Control and Alt presses for a short delay so that a Control plus Alt chord, which
 * Windows reports for AltGr, can be turned into a single X11 Mode_switch press before it reaches
 * the raw handler. Each key's pending or sent press lives in a ModKey. flush sends the pending
 * presses, either from a timer task that moves onto the Swing event thread or at once when another
 * key or a mouse event arrives. While Mode_switch is down, other keys are passed on with the Ctrl
 * and Alt masks swapped for AltGraph.
 */
package com.meldavex.rx.xserver.ddx.javami;

import com.meldavex.rx.util.NamedThreadFactory;
import com.meldavex.rx.util.StaticScheduledExecutorService;

import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Win32KeyEventAdapter extends KeyboardEventHandler {
  /**
   * Milliseconds a held Control or Alt press waits before flush sends it, which gives the partner
   * key of a chord time to arrive.
   */
  protected static final int MODE_SWITCH_DELAY_MS = 10;

  /**
   * One scheduler with a single thread is shared by every adapter instance, so flush tasks run one
   * at a time as their delays expire.
   */
  private static StaticScheduledExecutorService executor = new StaticScheduledExecutorService() {
    @Override
    protected ScheduledExecutorService create() {
      //noinspection SpellCheckingInspection
      NamedThreadFactory threadFactory = new NamedThreadFactory("KeyEventAdapter", true);
      return Executors.newSingleThreadScheduledExecutor(threadFactory);
    }
  };

  @NotNull private final ModKey leftControl = new ModKey(KeyEvent.VK_CONTROL, KeyEvent.KEY_LOCATION_LEFT);
  @NotNull private final ModKey rightControl = new ModKey(KeyEvent.VK_CONTROL, KeyEvent.KEY_LOCATION_RIGHT);
  @NotNull private final ModKey leftAlt = new ModKey(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_LEFT);
  @NotNull private final ModKey rightAlt = new ModKey(KeyEvent.VK_ALT, KeyEvent.KEY_LOCATION_RIGHT);
  // 65406 (0xFF7E) is the X11 Mode_switch keysym
  @NotNull private final ModKey modeSwitch = new ModKey(65406, KeyEvent.KEY_LOCATION_STANDARD);

  /**
   * Pending delayed flush, or null once flush has run; it is cancelled before any immediate flush
   * so that a queued run does not repeat it.
   */
  @Nullable private ScheduledFuture future = null;

  public Win32KeyEventAdapter(@NotNull IRawKeyboardEventHandler rawEventHandler) {
    super(rawEventHandler);
  }

  @Override
  public synchronized void handleKeyEvent(final KeyEvent keyEvent, @NotNull RawKeyEventGenerator keyEventGenerator) {
    // The |= form calls tryHandle on all four keys, and at most one of them matches the key code
    // and location; handled is true when one did.
    boolean handled = leftControl.tryHandle(keyEvent, keyEventGenerator);
    handled |= rightControl.tryHandle(keyEvent, keyEventGenerator);
    handled |= leftAlt.tryHandle(keyEvent, keyEventGenerator);
    handled |= rightAlt.tryHandle(keyEvent, keyEventGenerator);

    if (!handled) {
      // A non-modifier key first pushes out any pending modifier presses, so the raw handler sees
      // them before this key.
      if (future != null) future.cancel(false);
      flush(keyEventGenerator);

      KeyEvent ke = keyEvent;
      // Example: Q typed while Mode_switch is down with CTRL_DOWN_MASK | ALT_DOWN_MASK is passed
      // on with ALT_GRAPH_DOWN_MASK instead, so the key arrives as AltGr rather than Ctrl+Alt.
      if (modeSwitch.sent) {
        ke = new KeyEvent(
            ke.getComponent(),
            ke.getID(),
            ke.getWhen(),
            exchangeAltGrDownForControlAndAltFlags(ke.getModifiersEx()),
            ke.getKeyCode(),
            ke.getKeyChar(),
            ke.getKeyLocation()
        );
      }

      super.handleKeyEvent(ke, keyEventGenerator);
    } else {
      // A Control and an Alt are both held, which is the chord that maps to Mode_switch.
      if ((leftControl.pressed != null || rightControl.pressed != null)
          && (leftAlt.pressed != null || rightAlt.pressed != null)) {
        if (!modeSwitch.sent) {
          final KeyEvent modeSwitchEvent = new KeyEvent(
              keyEvent.getComponent(),
              KeyEvent.KEY_PRESSED,
              keyEvent.getWhen(),
              exchangeAltGrDownForControlAndAltFlags(keyEvent.getModifiersEx()),
              modeSwitch.keycode,
              (char)0,
              modeSwitch.location);

          // The Mode_switch press is only recorded here and goes out with the next flush. Any
          // Control or Alt press already sent is released so it does not stay down, while its
          // stored press is kept for a later flush.
          modeSwitch.press(modeSwitchEvent);
          leftControl.sendRelease(keyEvent, keyEventGenerator);
          rightControl.sendRelease(keyEvent, keyEventGenerator);
          leftAlt.sendRelease(keyEvent, keyEventGenerator);
          rightAlt.sendRelease(keyEvent, keyEventGenerator);
        }
      }
      else {
        // The chord is broken, so Mode_switch is released if its press went out, using the current
        // modifiers minus Ctrl and Alt.
        if (modeSwitch.sent) {
          KeyEvent releaseModeSwitchEvent = new KeyEvent(
              keyEvent.getComponent(),
              KeyEvent.KEY_RELEASED,
              keyEvent.getWhen(),
              stripCtrlAndAltMasks(keyEvent.getModifiersEx()),
              modeSwitch.keycode,
              (char) 0x0000,
              modeSwitch.location);

          modeSwitch.sendRelease(releaseModeSwitchEvent, keyEventGenerator);
        }
        // A Mode_switch press still waiting for its flush is dropped too.
        modeSwitch.clear();
      }

      // Example: LCtrl then RAlt within the delay makes flush send only Mode_switch. Releasing
      // RAlt then sends the Mode_switch release, and the next flush re-sends the LCtrl press
      // because it is still stored with sent false.
      scheduleFlushTask(keyEventGenerator);
    }
  }

  protected synchronized void scheduleFlushTask(RawKeyEventGenerator keyEventGenerator) {
    Runnable flushTask = new Runnable() {
      @Override
      public void run() {
        try {
          // invokeAndWait runs flush and handleResultingEvents on the Swing event thread and
          // blocks the scheduler thread until they finish; an interruption or an exception from
          // that code is dropped.
          SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
              flush(keyEventGenerator);
              keyEventGenerator.handleResultingEvents();
            }
          });
        } catch (InterruptedException | InvocationTargetException e) {
            /* ignore */
        }
      }
    };
    // Each call replaces the stored future, and only this latest one is cancelled by a later
    // immediate flush.
    future = executor.schedule(flushTask, MODE_SWITCH_DELAY_MS, TimeUnit.MILLISECONDS);
  }

  private int stripCtrlAndAltMasks(int modifiers) {
    return modifiers & ~(KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK);
  }

  /**
   * Example: SHIFT_DOWN_MASK | CTRL_DOWN_MASK | ALT_DOWN_MASK becomes SHIFT_DOWN_MASK |
   * ALT_GRAPH_DOWN_MASK.
   */
  private int exchangeAltGrDownForControlAndAltFlags(int modifiers) {
    modifiers = stripCtrlAndAltMasks(modifiers);
    modifiers |= KeyEvent.ALT_GRAPH_DOWN_MASK;
    return modifiers;
  }

  @Override
  public synchronized void flushForMouseEvent(@NotNull RawKeyEventGenerator keyEventGenerator) {
    // A mouse event forces pending modifier presses out now, so the click is handled with the
    // modifiers the user is holding.
    if (future != null) future.cancel(false);
    flush(keyEventGenerator);
    super.flushForMouseEvent(keyEventGenerator);
  }

  private synchronized void flush(@NotNull RawKeyEventGenerator keyEventGenerator) {
    // With no Mode_switch recorded, each stored Control and Alt press not yet sent goes out;
    // otherwise only Mode_switch is sent and the chord keys stay hidden. sendPress skips keys
    // already sent, so repeated flushes send nothing twice.
    if (modeSwitch.pressed == null) {
      leftControl.sendPress(keyEventGenerator);
      rightControl.sendPress(keyEventGenerator);
      leftAlt.sendPress(keyEventGenerator);
      rightAlt.sendPress(keyEventGenerator);
    } else {
      modeSwitch.sendPress(keyEventGenerator);
    }
    future = null;
  }

  @Override
  public void reset(@NotNull WindowEvent e, @NotNull RawKeyEventGenerator keyEventGenerator) {
    // On a window event, each key whose press reached the raw handler gets a release, and all key
    // state is cleared before the superclass resets.
    leftControl.sendReleaseAndClear(e, keyEventGenerator);
    rightControl.sendReleaseAndClear(e, keyEventGenerator);
    leftAlt.sendReleaseAndClear(e, keyEventGenerator);
    rightAlt.sendReleaseAndClear(e, keyEventGenerator);
    modeSwitch.sendReleaseAndClear(e, keyEventGenerator);
    super.reset(e, keyEventGenerator);
  }

  /**
   * State for one key at one location: pressed holds the last press event, and sent tells whether
   * that press reached the raw handler. A key can be pressed but not yet sent while it waits for
   * flush.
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

    /**
     * Presses are only stored. A release is forwarded only if its press was sent, so a key
     * swallowed into Mode_switch produces neither a press nor a release. Returns true for any
     * press or release that matches the key code and location.
     */
    private boolean tryHandle(@NotNull KeyEvent keyEvent, @NotNull RawKeyEventGenerator keyEventGenerator) {
      if (keyEvent.getKeyCode() == keycode && keyEvent.getKeyLocation() == location) {
        switch (keyEvent.getID()) {
          case KeyEvent.KEY_PRESSED:
            press(keyEvent);
            return true;
          case KeyEvent.KEY_RELEASED:
            if (sent) rawEventHandler.handleKeyEvent(keyEvent, keyEventGenerator);
            clear();
            return true;
        }
      }
      return false;
    }

    private void press(KeyEvent keyEvent) {
      this.pressed = keyEvent;
    }

    private void sendPress(@NotNull RawKeyEventGenerator keyEventGenerator) {
      if (pressed != null && !sent) {
        sent = true;
        rawEventHandler.handleKeyEvent(pressed, keyEventGenerator);
      }
    }

    /**
     * Builds the release from the given event's component, time and modifiers. pressed is kept, so
     * a later flush can send the press again.
     */
    private void sendRelease(@NotNull KeyEvent keyEvent, @NotNull RawKeyEventGenerator keyEventGenerator) {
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
      sent = false;
    }

    private void clear() {
      pressed = null;
      sent = false;
    }

    /**
     * The release takes its time and modifiers from the stored press, since the window event
     * carries no key data.
     */
    private void sendReleaseAndClear(@NotNull WindowEvent e, @NotNull RawKeyEventGenerator keyEventGenerator) {
      if (pressed != null && sent) {
        sendRelease(new KeyEvent(
                e.getComponent(),
                KeyEvent.KEY_RELEASED,
                this.pressed.getWhen(),
                pressed.getModifiersEx(),
                keycode,
                (char) 0,
                location),
            keyEventGenerator);
      }
      clear();
    }
  }
}
