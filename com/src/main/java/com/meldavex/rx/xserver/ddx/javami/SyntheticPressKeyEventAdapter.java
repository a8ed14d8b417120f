package com.meldavex.rx.xserver.ddx.javami;

import com.meldavex.rx.util.debug.AssertThread;
import com.meldavex.rx.util.debug.DebugFactory;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps track of the keys that are pressed. When a key release event arrives, the adapter checks whether
 * it had seen the matching key press. If it had not, it generates a synthetic key press event to be
 * handled by the base class first. When the reset method is called, the tracked keys are forgotten.
 */

public class SyntheticPressKeyEventAdapter extends KeyboardEventHandler
{
    /**
     * A key is identified by code and location together, so the left and right copies of the same
     * key are tracked apart.
     */
    private static class PressedKey
    {
        private final int keycode;
        private final int location;

        private PressedKey(int keycode, int location)
        {
            this.keycode = keycode;
            this.location = location;
        }
    }

    @NotNull
    private final List<PressedKey> pressedKeyList = new LinkedList<>();

    private final AssertThread assertThread = DebugFactory.buildThreadAsserter();

    public SyntheticPressKeyEventAdapter(@NotNull IRawKeyboardEventHandler rawEventHandler)
    {
        super(rawEventHandler);
    }

    @Override
    public void handleKeyEvent(@NotNull KeyEvent keyEvent, @NotNull RawKeyEventGenerator keyEventGenerator)
    {
        // The list is not synchronized; this assertion checks that every call comes in on the same
        // thread.
        assert assertThread.isFirstThread();

        switch (keyEvent.getID())
        {
            case KeyEvent.KEY_PRESSED:
                // Every press adds an entry, including repeated presses of a held key, and a
                // release removes only one entry. Entries left over stay until reset.
                pressedKeyList.add(new PressedKey(keyEvent.getKeyCode(), keyEvent.getKeyLocation()));
                break;
            case KeyEvent.KEY_RELEASED:
                boolean found = false;
                ListIterator<PressedKey> iterator = pressedKeyList.listIterator();
                while (iterator.hasNext())
                {
                    PressedKey pressedKey = iterator.next();
                    // Only the first entry with the same code and location is removed.
                    if (pressedKey.keycode == keyEvent.getKeyCode() && pressedKey.location == keyEvent.getKeyLocation())
                    {
                        iterator.remove();
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    /* Tab releases without a seen press get no synthetic press. */
                    if (keyEvent.getKeyCode() != KeyEvent.VK_TAB) {
                        // The synthetic press copies the release's source, time, modifiers,
                        // character and location. It is handled before the release, so the base
                        // class sees a press and then a release.
                        KeyEvent syntheticPress = new KeyEvent((Component)keyEvent.getSource(),
                                KeyEvent.KEY_PRESSED, keyEvent.getWhen(), keyEvent.getModifiers(),
                                keyEvent.getKeyCode(), keyEvent.getKeyChar(), keyEvent.getKeyLocation());
                        super.handleKeyEvent(syntheticPress, keyEventGenerator);
                    }
                }
                break;
        }
        // Every event reaches the base class, including key-typed events, which are never tracked.
        super.handleKeyEvent(keyEvent, keyEventGenerator);
    }

    @Override
    public void reset(@NotNull WindowEvent e, @NotNull RawKeyEventGenerator keyEventGenerator)
    {
        assert assertThread.isFirstThread();

        // The list is cleared before the base class resets, so any release that arrives after a
        // reset gets a synthetic press.
        pressedKeyList.clear();
        super.reset(e, keyEventGenerator);
    }
}
