package com.meldavex.rx.xmanager.view.server;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.Timer;

import org.jetbrains.annotations.NotNull;

/**
 * A class which wraps mouse listeners to provide translation of pressed left and right to middle when pressed at the same time.
 */
public class MiddleMouseButton extends MouseAdapter {

    private int delay;
    /**
     * Off until set, so presses are forwarded unchanged by default.
     */
    private boolean emulationEnabled;
    private final MouseListener mouseSink;
    private final MouseWheelListener wheelSink;
    private final MouseMotionListener motionSink;
    private int movementThreshold;
    private Timer timer;
    private MouseActionListener currentState;

    private abstract class MouseActionListener {
        void mousePressed(@NotNull final MouseEvent mouseEvent) {
            // By default, events pass to the sinks unchanged; states override only what they
            // handle.
            mouseSink.mousePressed(mouseEvent);
        }

        void mouseReleased(@NotNull final MouseEvent mouseEvent) {
            mouseSink.mouseReleased(mouseEvent);
        }

        void mouseDragged(@NotNull final MouseEvent mouseEvent) {
            motionSink.mouseDragged(mouseEvent);
        }

        void flush() {}
    }

    private class NothingPressedState extends MouseActionListener {
        @Override
        public void mousePressed(@NotNull final MouseEvent mouseEvent) {
            // Wait for the first button press:
            // if emulation is enabled and it is left or right, start the timer,
            // otherwise forward the event.
            if (emulationEnabled
                && (mouseEvent.getButton() == MouseEvent.BUTTON1 || mouseEvent.getButton() == MouseEvent.BUTTON3))
            {
                // The press is held, not forwarded, until the timer fires, the other button is
                // pressed, the button is released or the mouse moves past the threshold.
                currentState = new SingleButtonPressedState(mouseEvent.getButton(), otherButton(mouseEvent.getButton()), mouseEvent);
                startTimer();
            }
            else {
                mouseSink.mousePressed(mouseEvent);
            }
        }

    }

    // Returns the other of the two main buttons.
    private static int otherButton(final int button) {
        // Only checked with assertions enabled; otherwise any button but BUTTON1 maps to BUTTON1.
        assert button == MouseEvent.BUTTON1 || button == MouseEvent.BUTTON3;
        return button == MouseEvent.BUTTON1 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
    }

    // Returns the down mask for one of the three main buttons, 0 for any other.
    private static int maskForButton(final int button) {
        switch (button) {
            case MouseEvent.BUTTON1:
                return InputEvent.BUTTON1_DOWN_MASK;
            case MouseEvent.BUTTON2:
                return InputEvent.BUTTON2_DOWN_MASK;
            case MouseEvent.BUTTON3:
                return InputEvent.BUTTON3_DOWN_MASK;
            default:
                // 0 lets callers OR the result without adding a bit.
                return 0;
        }
    }


    // Copy a mouse event replacing the button and modifiers.
    protected static MouseEvent copyMouseEvent(final MouseEvent e, final int button, final int modifiers) {
        // Keeps the source, id, time, position, click count and popup flag; only the button and
        // extended modifiers change.
        return new MouseEvent(e.getComponent(),
                              e.getID(),
                              e.getWhen(),
                              modifiers,
                              e.getX(),
                              e.getY(),
                              e.getClickCount(),
                              e.isPopupTrigger(),
                              button);
    }

    // Removes the masks of the three main buttons, keeping the unrelated modifiers.
    private static int unrelatedModifiers(final int modifiers) {
        int mask = InputEvent.BUTTON1_DOWN_MASK
                | InputEvent.BUTTON2_DOWN_MASK
                | InputEvent.BUTTON3_DOWN_MASK;
        // For example, SHIFT_DOWN_MASK | BUTTON1_DOWN_MASK becomes SHIFT_DOWN_MASK alone.
        return modifiers & ~mask;
    }

    public MiddleMouseButton(final MouseListener mouseSink, final MouseWheelListener wheelSink, final MouseMotionListener motionSink) {
        this.mouseSink = mouseSink;
        this.wheelSink = wheelSink;
        this.motionSink = motionSink;
        // Starts idle: no button held and no press pending.
        currentState = new NothingPressedState();
    }

    public synchronized void setDelay(final int delay) {
        this.delay = delay;
    }

    public synchronized int getDelay() {
        return delay;
    }

    public synchronized void setEmulationEnabled(final boolean emulationEnabled) {
        this.emulationEnabled = emulationEnabled;
    }

    public synchronized void setMovementThreshold(final int movementThreshold) {
        this.movementThreshold = movementThreshold;
    }

    /**
     * {@inheritDoc}
     * <p/>
     * This implementation does nothing.
     */
    @Override
    public void mouseClicked(final MouseEvent e) {
    }

    /**
     * {@inheritDoc}
     * <p>
     * If the right or left button is pressed, starts a timer to wait for a
     * possible second press.  If middle is pressed, forwards it immediately.
     */
    @Override
    public synchronized void mousePressed(final MouseEvent e) {
        // Every press and release goes through the current state, which may replace itself.
        currentState.mousePressed(e);
    }

    /**
     * {@inheritDoc}
     * <p>
     * If both left and right were pressed, emits a middle release.  Otherwise,
     * forwards the event immediately.
     */
    @Override
    public synchronized void mouseReleased(final MouseEvent e) {
        currentState.mouseReleased(e);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Forwards the event.
     */
    @Override
    public synchronized void mouseEntered(final MouseEvent e) {
        mouseSink.mouseEntered(e);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Forwards the event.
     */
    @Override
    public synchronized void mouseExited(final MouseEvent e) {
        mouseSink.mouseExited(e);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Hands the event to the current state.
     */
    @Override
    public synchronized void mouseDragged(final MouseEvent e) {
        currentState.mouseDragged(e);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Forwards the event.
     */
    @Override
    public synchronized void mouseMoved(final MouseEvent e) {
        motionSink.mouseMoved(e);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Forwards the event.
     */
    @Override
    public void mouseWheelMoved(@NotNull final MouseWheelEvent mouseWheelEvent) {
        wheelSink.mouseWheelMoved(mouseWheelEvent);
    }

    private void startTimer() {
        // A Swing Timer runs its action on the event dispatch thread. timerElapsed is synchronized
        // like the listener methods, so ticks and mouse events never interleave. The delay is read
        // here, so a change applies only from the next press.
        timer = new Timer(getDelay(), new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                timerElapsed();
            }
        });
        // One shot: a single wait per press.
        timer.setRepeats(false);
        timer.start();
    }

    private void resetTimer() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    // After we've waited long enough for the user to press both left and right, we
    // convert the event into a real mouse press event and forward it.
    protected synchronized void timerElapsed() {
        // Only SingleButtonPressedState acts on flush; in every other state a tick is ignored.
        currentState.flush();
    }

    private class SingleButtonPressedState extends MouseActionListener {
        private MouseEvent pressedEvent;
        private final int pressedButton;  // The currently pressed button
        private final int otherButton;

        private SingleButtonPressedState(final int pressedButton, final int otherButton, final MouseEvent pressedEvent) {
            this.pressedEvent = pressedEvent;
            this.pressedButton = pressedButton;
            this.otherButton = otherButton;
        }

        @Override
        public void mousePressed(@NotNull final MouseEvent mouseEvent) {
            if (mouseEvent.getButton() == otherButton) {
                // Emulate pressing the middle mouse button
                resetTimer();
                // The second press becomes a middle press. The first button's press was held back
                // and is never sent, so the sink sees only middle. The left and right masks are
                // stripped and the middle mask added.
                mouseSink.mousePressed(copyMouseEvent(mouseEvent,
                                                      MouseEvent.BUTTON2,
                                                      unrelatedModifiers(mouseEvent.getModifiersEx()) | InputEvent.BUTTON2_DOWN_MASK));
                currentState = new MiddleButtonPressedState();
                // Clearing pressedEvent marks this state as spent, so a late flush does nothing.
                pressedEvent = null;
            }
            else {
                // A press of any other button goes through at once, before the held first press,
                // so the sink sees them out of order.
                mouseSink.mousePressed(mouseEvent);
            }
        }

        @Override
        public void mouseReleased(@NotNull final MouseEvent mouseEvent) {
            if (mouseEvent.getButton() == pressedButton) {
                // The first pressed button was released alone:
                // replay its press, then forward the release.
                resetTimer();
                // The press was held back while waiting for a chord, so it is sent now, before its
                // release, to keep press and release in order.
                mouseSink.mousePressed(pressedEvent);
                mouseSink.mouseReleased(mouseEvent);
                currentState = new NothingPressedState();
                pressedEvent = null;
            }
            else {
                mouseSink.mouseReleased(mouseEvent);
            }
        }

        @Override
        public void mouseDragged(@NotNull final MouseEvent mouseEvent) {
            // Strictly greater than the threshold: with a threshold of 3, a drag 3 pixels from the
            // press stays pending and 4 pixels commits it. Drags inside the threshold are
            // swallowed, since the held press has not been sent yet.
            if (Math.abs(mouseEvent.getX() - pressedEvent.getX()) > movementThreshold
                || Math.abs(mouseEvent.getY() - pressedEvent.getY()) > movementThreshold)
            {
                // Outside clicking threshold,
                // send the event immediately, and transition to a passive middle not pressed state.
                resetTimer();
                mouseSink.mousePressed(pressedEvent);
                motionSink.mouseDragged(mouseEvent);
                // Read the button before pressedEvent is cleared on the next line; swapping these
                // two lines would dereference null.
                currentState = new MiddleNotPressedState(pressedEvent.getButton());
                pressedEvent = null;
            }
        }

        @Override
        public void flush() {
            // A timer tick already queued when the state changed can still reach here; the null
            // check makes that late flush do nothing.
            if (pressedEvent != null) {
                resetTimer();
                mouseSink.mousePressed(pressedEvent);
                // Same order as in mouseDragged: take the button from pressedEvent before clearing
                // it.
                currentState = new MiddleNotPressedState(pressedEvent.getButton());
                pressedEvent = null;
            }
        }
    }

    private class MiddleButtonPressedState extends MouseActionListener {
        @Override
        public void mouseReleased(@NotNull final MouseEvent mouseEvent) {
            // The emulated middle button is pressed.  Releasing left or right starts releasing it;
            // any other release is forwarded.
            if (mouseEvent.getButton() == MouseEvent.BUTTON1 || mouseEvent.getButton() == MouseEvent.BUTTON3) {
                // The arguments are crossed on purpose: remainingPressed becomes the button still
                // held and otherButton the one just released.
                currentState = new SingleButtonReleasedState(otherButton(mouseEvent.getButton()), mouseEvent.getButton());
            }
            else {
                mouseSink.mouseReleased(mouseEvent);
            }
        }
    }

    /**
     * Handles the state after one of the two buttons of the emulated middle
     * button has been released, while the other is still held.
     */
    private class SingleButtonReleasedState extends MouseActionListener {
        private final int remainingPressed;
        private final int otherButton;
        private boolean otherButtonIsPressed;

        private SingleButtonReleasedState(final int pressedButton, final int otherButton) {
            this.remainingPressed = pressedButton;
            this.otherButton = otherButton;
            otherButtonIsPressed = false;
        }

        @Override
        void mousePressed(@NotNull final MouseEvent mouseEvent) {
            if (mouseEvent.getButton() == otherButton) {
                otherButtonIsPressed = true;
            }
            // While one half of the chord is still held, other presses report middle as still
            // down, plus the released button's mask if it was pressed again.
            int modifiers = unrelatedModifiers(mouseEvent.getModifiersEx()) | InputEvent.BUTTON2_DOWN_MASK;
            if (otherButtonIsPressed) {
                modifiers |= maskForButton(otherButton);
            }
            super.mousePressed(copyMouseEvent(mouseEvent, mouseEvent.getButton(), modifiers));
        }

        @Override
        public void mouseReleased(@NotNull final MouseEvent mouseEvent) {
            if (mouseEvent.getButton() == otherButton) {
                otherButtonIsPressed = false;
            }
            int button;
            int modifiers = unrelatedModifiers(mouseEvent.getModifiersEx());
            // Releasing the last held button ends the emulated middle and is reported as a BUTTON2
            // release.
            if (mouseEvent.getButton() == remainingPressed) {
                button = MouseEvent.BUTTON2;
                if (otherButtonIsPressed) {
                    // If the released button was pressed again meanwhile, follow it as a normal
                    // press that is still down.
                    currentState = new MiddleButtonReleasedState(otherButton, remainingPressed);
                }
                else {
                    currentState = new NothingPressedState();
                }
            }
            else {
                button = mouseEvent.getButton();
                // A release of any other button reports middle as still down.
                modifiers |= InputEvent.BUTTON2_DOWN_MASK;
            }
            if (otherButtonIsPressed) {
                modifiers |= maskForButton(otherButton);
            }
            mouseSink.mouseReleased(copyMouseEvent(mouseEvent,
                                                   button,
                                                   modifiers));
        }

    }

    /**
     * Handles the state after the emulated middle button has been released
     * while a button pressed again in the meantime is still held.
     */
    private class MiddleButtonReleasedState extends MouseActionListener {
        private int remainingPressed;
        private int otherButton;
        private boolean otherButtonIsPressed;

        private MiddleButtonReleasedState(final int pressedButton, final int otherButton) {
            this.remainingPressed = pressedButton;
            this.otherButton = otherButton;
            otherButtonIsPressed = false;
        }

        @Override
        void mousePressed(@NotNull final MouseEvent mouseEvent) {
            if (mouseEvent.getButton() == otherButton) {
                otherButtonIsPressed = true;
            }
            super.mousePressed(mouseEvent);
        }

        @Override
        public void mouseReleased(@NotNull final MouseEvent mouseEvent) {
            if (mouseEvent.getButton() == otherButton) {
                otherButtonIsPressed = false;
            }
            mouseSink.mouseReleased(mouseEvent);
            // Swap roles, so the button pressed again becomes the one whose release ends this
            // state.
            if (mouseEvent.getButton() == remainingPressed) {
                if (otherButtonIsPressed) {
                    // The other button is still pressed, so watch it next.
                    remainingPressed = otherButton;
                    otherButton = otherButton(remainingPressed);
                    otherButtonIsPressed = false;
                }
                else {
                    currentState = new NothingPressedState();
                }
            }
        }

    }

    private class MiddleNotPressedState extends MouseActionListener {
        private final int pressedButton;

        private MiddleNotPressedState(final int pressedButton) {
            this.pressedButton = pressedButton;
        }

        @Override
        public void mouseReleased(@NotNull final MouseEvent mouseEvent) {
            // Only the release of the button that started this state returns to idle; other
            // releases pass through.
            if (mouseEvent.getButton() == pressedButton) {
                currentState = new NothingPressedState();
            }
            mouseSink.mouseReleased(mouseEvent);
        }

    }
}
